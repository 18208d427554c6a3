// Stand-in for Minecraft's I18n: en_us translations from each loaded mod's lang file.
package net.minecraft.client.resources.language;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class I18n {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();

    private I18n() {
    }

    public static void load(String namespace) {
        try (InputStream in = I18n.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            if (in != null) JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .entrySet().forEach(entry -> TRANSLATIONS.put(entry.getKey(), entry.getValue().getAsString()));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * No format arguments are applied, unlike Minecraft's I18n.get(key, args); a missing key still
     * returns the key.
     */
    public static String get(String key) {
        return TRANSLATIONS.getOrDefault(key, key);
    }
}

// Stand-in for Cobblemon's mark registry: reads data/<namespace>/marks/<path>.json from the loaded datapacks (the classpath).
package com.cobblemon.mod.common.api.mark;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class Marks {
    private static final Map<ResourceLocation, Mark> MARKS = new HashMap<>();

    private Marks() {
    }

    public static Mark getByIdentifier(ResourceLocation id) {
        // Read lazily from the classpath, not at datapack reload as in Cobblemon.
        return MARKS.computeIfAbsent(id, Marks::read);
    }

    private static Mark read(ResourceLocation id) {
        try (InputStream in = Marks.class.getResourceAsStream("/data/" + id.namespace() + "/marks/" + id.path() + ".json")) {
            if (in == null) return null;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new Mark(id, json.get("name").getAsString(), json.get("title").getAsString());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}

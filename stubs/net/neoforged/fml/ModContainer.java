// Stand-in for FML's ModContainer: a registered server config is read from serverconfig/ under the game folder.
package net.neoforged.fml;

import java.nio.file.Path;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final Path gameDir;

    public ModContainer(Path gameDir) {
        this.gameDir = gameDir;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        spec.load(gameDir.resolve(type == ModConfig.Type.SERVER ? "serverconfig" : "config").resolve(fileName));
    }
}

// Stand-in for NeoForge's ModConfigSpec: ranged double values read from a TOML file, keeping the default when absent or out of range.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final List<DoubleValue> values;

    private ModConfigSpec(List<DoubleValue> values) {
        this.values = values;
    }

    public void load(Path file) {
        Config config = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.READ_NOTHING);
        for (DoubleValue value : values) {
            value.value = config.get(value.path) instanceof Number number && number.doubleValue() >= value.min
                    && number.doubleValue() <= value.max ? number.doubleValue() : value.defaultValue;
        }
    }

    public static class Builder {
        private final List<DoubleValue> values = new ArrayList<>();

        /**
         * The comment text is dropped here, unlike NeoForge, which attaches it to the next defined
         * value.
         */
        public Builder comment(String... comment) {
            return this;
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            DoubleValue value = new DoubleValue(path, defaultValue, min, max);
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class DoubleValue implements Supplier<Double> {
        private final String path;
        private final double defaultValue;
        private final double min;
        private final double max;
        private double value;

        private DoubleValue(String path, double defaultValue, double min, double max) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.value = defaultValue;
        }

        @Override
        public Double get() {
            // Before load this gives the default, unlike NeoForge, which throws until the config
            // is loaded.
            return value;
        }
    }
}

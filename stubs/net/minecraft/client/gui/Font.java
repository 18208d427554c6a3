// Stand-in for Minecraft's Font: every character is 5 pixels wide, about the default font's average.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public int width(String text) {
        return text.length() * 5;
    }

    public String plainSubstrByWidth(String text, int width) {
        return text.substring(0, Math.clamp(width / 5, 0, text.length()));
    }

    public List<FormattedCharSequence> split(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String line = "";
        // Wraps only at spaces, so a word wider than the limit stays whole, while Minecraft's
        // splitter breaks such a word.
        for (String word : text.getString().split(" ")) {
            if (!line.isEmpty() && width(line + " " + word) > width) {
                lines.add(new FormattedCharSequence(line));
                line = "";
            }
            line = line.isEmpty() ? word : line + " " + word;
        }
        if (!line.isEmpty()) lines.add(new FormattedCharSequence(line));
        return lines;
    }
}

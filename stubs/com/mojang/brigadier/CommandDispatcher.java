// Stand-in for Brigadier's CommandDispatcher: walks the registered nodes word by word and runs the last node's command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        ArgumentBuilder<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        for (String word : input.trim().split("\\s+")) {
            node = next(node, word, source, arguments);
        }
        if (node.command == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return node.command.run(new CommandContext<>(source, arguments));
    }

    private ArgumentBuilder<S> next(ArgumentBuilder<S> node, String word, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        for (ArgumentBuilder<S> child : node.children) {
            if (child.type == null && child.name.equals(word) && child.requirement.test(source)) return child;
        }
        // Brigadier tries every argument child and keeps the best parse, but this takes the first
        // permitted one and lets its parse failure end the command.
        for (ArgumentBuilder<S> child : node.children) {
            if (child.type != null && child.requirement.test(source)) {
                arguments.put(child.name, child.type.parse(word));
                return child;
            }
        }
        throw new CommandSyntaxException("Unknown or incomplete command");
    }
}

package gg.melravel.bookshelfcmd.argument;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.GreedyStringArgument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Greedy text whose value is the typed String, flags included. A flag is a token made of '-' and
 * one letter; a flag named in valueFlags takes the next token as its value ("griefing -d 7d").
 */
public class FlagArgument extends GreedyStringArgument {

    public FlagArgument(String nodeName, Set<Character> flags) {
        super(nodeName);
        replaceSuggestions(ArgumentSuggestions.strings(info -> flags.stream().map(flag -> "-" + flag).toArray(String[]::new)));
    }

    /**
     * True when every letter is given as a flag. A null input (argument omitted) gives false.
     */
    public static boolean hasFlags(@Nullable String input, String letters) {
        if (input == null) {
            return false;
        }
        ParsedFlags flags = parseFlags(input, Set.of());
        return letters.chars().allMatch(letter -> flags.hasFlag((char) letter));
    }

    public static ParsedFlags parseFlags(@Nullable String input, Set<Character> valueFlags) {
        ParsedFlags flags = new ParsedFlags();
        split(input, valueFlags, flags);
        return flags;
    }

    /**
     * The text with every flag and flag value removed, trimmed; never null.
     */
    public static String sanitizeInput(@Nullable String input, Set<Character> valueFlags) {
        return split(input, valueFlags, new ParsedFlags());
    }

    private static String split(@Nullable String input, Set<Character> valueFlags, ParsedFlags flags) {
        List<String> text = new ArrayList<>();
        String[] tokens = input == null ? new String[0] : input.trim().split("\\s+");
        for (int i = 0; i < tokens.length; i++) {
            if (!isFlag(tokens[i])) {
                text.add(tokens[i]);
                continue;
            }
            char flag = tokens[i].charAt(1);
            String value = null;
            if (valueFlags.contains(flag) && i + 1 < tokens.length && !isFlag(tokens[i + 1])) {
                value = tokens[++i];
            }
            flags.flags.put(flag, value);
        }
        return String.join(" ", text).trim();
    }

    private static boolean isFlag(String token) {
        return token.length() == 2 && token.charAt(0) == '-' && Character.isLetter(token.charAt(1));
    }

    public static class ParsedFlags {

        private final Map<Character, String> flags = new HashMap<>();

        public boolean hasFlag(char flag) {
            return flags.containsKey(flag);
        }

        public @Nullable String getFlagValue(char flag) {
            return flags.get(flag);
        }

    }

}

/*
 * Static text helpers for title casing, duration text in long and short forms, parsing of short
 * codes such as "1h30m", and Base64 packing of string lists. parseShortTimeStringToMillis reads
 * back the codes that getShortTimeCode writes.
 */
package gg.melravel.bookshelfapi.api.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

public class StringHelper {
    /**
     * Matches one number-and-unit pair; find() walks the pairs left to right only after the whole
     * text has passed the full-string check.
     */
    private static final Pattern SHORT_TIME = Pattern.compile("(\\d+)([smhdw])");

    /**
     * "DIAMOND_SWORD" gives "Diamond Sword"; underscores become spaces when asked.
     */
    public static String titleCase(String text, boolean replaceUnderscores) {
        if (replaceUnderscores) text = text.replace('_', ' ');
        StringBuilder builder = new StringBuilder();
        boolean upper = true;
        for (char c : text.toCharArray()) {
            builder.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
            // Uppercases the character after a space or an underscore even when underscores are
            // kept, so "DIAMOND_SWORD" without replacement gives "Diamond_Sword".
            upper = c == ' ' || c == '_';
        }
        return builder.toString();
    }

    /**
     * E.g. "1 day, 2 hours, 5 seconds"; null when no time is left.
     */
    public static @Nullable String getTimeString(long milliseconds) {
        return getTimeString(milliseconds, null);
    }

    /**
     * Like getTimeString(long), but gives the fallback when no time is left.
     */
    public static @Nullable String getTimeString(long milliseconds, @Nullable String fallback) {
        if (milliseconds <= 0) return fallback;
        // Rounds up to whole seconds, so 1 ms shows as "1 second". 93,784,000 ms is 93,784 s,
        // which gives "1 day, 2 hours, 3 minutes, 4 seconds".
        long seconds = (milliseconds + 999) / 1000;
        List<String> parts = new ArrayList<>();
        // Each unit takes only what the larger units leave, and addPart drops zero amounts, so
        // 3,600,000 ms gives just "1 hour".
        addPart(parts, seconds / 86400, "day");
        addPart(parts, seconds / 3600 % 24, "hour");
        addPart(parts, seconds / 60 % 60, "minute");
        addPart(parts, seconds % 60, "second");
        return String.join(", ", parts);
    }

    private static void addPart(List<String> parts, long amount, String unit) {
        if (amount > 0) parts.add(amount + " " + unit + (amount == 1 ? "" : "s"));
    }

    /**
     * The largest whole unit only, e.g. "5m", "2h" or "3d".
     */
    public static String getShortTimeCode(long milliseconds) {
        // Truncates to the largest whole unit: 5,400,000 ms (90 minutes) gives "1h", and anything
        // under 1000 ms gives "0s".
        long seconds = milliseconds / 1000;
        if (seconds >= 86400) return seconds / 86400 + "d";
        if (seconds >= 3600) return seconds / 3600 + "h";
        if (seconds >= 60) return seconds / 60 + "m";
        return seconds + "s";
    }

    /**
     * Parses "10s", "1h30m", "7d" or "2w"; 0 for anything else.
     */
    public static long parseShortTimeStringToMillis(@Nullable String text) {
        // The whole text must consist of pairs with lowercase units, so "1H", "1h 30m" and "" all
        // give 0. "1h30m" gives 3,600,000 + 1,800,000 = 5,400,000.
        if (text == null || !text.matches("(\\d+[smhdw])+")) return 0;
        long total = 0;
        Matcher matcher = SHORT_TIME.matcher(text);
        while (matcher.find()) {
            long unit = switch (matcher.group(2)) {
                case "s" -> 1000L;
                case "m" -> 60_000L;
                case "h" -> 3_600_000L;
                case "d" -> 86_400_000L;
                // Only "w" can reach this branch, because the full-string check admits no other
                // letter.
                default -> 604_800_000L;
            };
            total += Long.parseLong(matcher.group(1)) * unit;
        }
        return total;
    }

    /**
     * The lines joined by newlines, in Base64; "" decodes to an empty list.
     */
    public static String encodeListToBase64(List<String> list) {
        return Base64.getEncoder().encodeToString(String.join("\n", list).getBytes(StandardCharsets.UTF_8));
    }

    public static List<String> decodeBase64ToList(String encoded) {
        String text = new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
        // An empty decoded text yields an empty list rather than one empty line; the result is a
        // new ArrayList that the caller may change.
        return text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split("\n")));
    }
}

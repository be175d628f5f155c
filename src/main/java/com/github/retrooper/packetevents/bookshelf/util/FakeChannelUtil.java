package com.github.retrooper.packetevents.bookshelf.util;

/**
 * Utility class for detecting fake channels by their class name.
 */
public class FakeChannelUtil {

    public static boolean isFakeChannel(Object channel) {
        // Matches on the simple class name only, so a class with either name in any package
        // counts. A null channel throws NullPointerException.
        return channel.getClass().getSimpleName().equals("FakeChannel") || channel.getClass().getSimpleName().equals("SpoofedChannel");
    }
}

// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit;

public final class GameRule<T> {
    public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = new GameRule<>();

    private GameRule() {
    }
}

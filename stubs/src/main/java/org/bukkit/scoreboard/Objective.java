// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.scoreboard;

import net.kyori.adventure.text.Component;

public interface Objective {
    void displayName(Component displayName);

    void setDisplaySlot(DisplaySlot slot);

    Score getScore(String entry);
}

// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.scoreboard;

import net.kyori.adventure.text.Component;

public interface Scoreboard {
    Objective registerNewObjective(String name, Criteria criteria, Component displayName);

    Objective getObjective(DisplaySlot slot);

    void resetScores(String entry);
}

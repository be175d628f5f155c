// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.scoreboard;

import java.util.Set;
import net.kyori.adventure.text.Component;

public interface Scoreboard {
    Objective registerNewObjective(String name, Criteria criteria, Component displayName);

    Objective getObjective(DisplaySlot slot);

    Set<String> getEntries();

    void resetScores(String entry);
}

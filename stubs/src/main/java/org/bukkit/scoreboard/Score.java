// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.scoreboard;

import net.kyori.adventure.text.Component;

public interface Score {
    void setScore(int score);

    void customName(Component customName);
}

// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.scoreboard;

import net.kyori.adventure.text.Component;

public interface Score {
    int getScore();

    void setScore(int score);

    Component customName();

    void customName(Component customName);
}

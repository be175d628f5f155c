// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.scoreboard;

public interface Criteria {
    Criteria DUMMY = new Criteria() {
    };
}

/*
 * Scoreboard manager contract that adds nothing beyond the board manager methods it inherits.
 */
package gg.melravel.bookshelfapi.api.manager;

import gg.melravel.bookshelfapi.api.board.IBoardManager;

public interface IScoreboardManager extends IBoardManager {}

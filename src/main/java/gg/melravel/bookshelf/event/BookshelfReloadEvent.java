/*
 * Carries no data; ScoreboardManager listens for it and reconciles every online player's board.
 */
package gg.melravel.bookshelf.event;

import gg.melravel.bookshelfapi.api.event.BaseEvent;

public class BookshelfReloadEvent extends BaseEvent {}

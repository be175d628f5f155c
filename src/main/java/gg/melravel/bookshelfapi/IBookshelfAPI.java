/*
 * Lists the managers another plug-in can fetch through BookshelfAPI.getAPI(): chat, custom items,
 * game, players, vanish, scoreboard, menus and cooldowns. Each getter returns its manager under
 * the api package's type.
 */
package gg.melravel.bookshelfapi;

import gg.melravel.bookshelfapi.api.manager.IChatManager;
import gg.melravel.bookshelfapi.api.manager.ICooldownManager;
import gg.melravel.bookshelfapi.api.manager.ICustomItemManager;
import gg.melravel.bookshelfapi.api.manager.IGameManager;
import gg.melravel.bookshelfapi.api.manager.IMenuManager;
import gg.melravel.bookshelfapi.api.manager.IPlayerManager;
import gg.melravel.bookshelfapi.api.manager.IScoreboardManager;
import gg.melravel.bookshelfapi.api.manager.IVanishManager;

public interface IBookshelfAPI {
    IChatManager getChatManager();

    ICustomItemManager getItemManager();

    IGameManager getGameManager();

    IPlayerManager getPlayerManager();

    IVanishManager getVanishManager();

    IScoreboardManager getScoreboardManager();

    IMenuManager getMenuManager();

    ICooldownManager getCooldownManager();
}

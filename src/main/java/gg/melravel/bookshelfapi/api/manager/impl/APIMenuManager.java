/*
 * Empty IMenuManager implementation, built from the plug-in like the other API managers.
 */
package gg.melravel.bookshelfapi.api.manager.impl;

import gg.melravel.bookshelfapi.api.manager.IMenuManager;

import org.bukkit.plugin.java.JavaPlugin;

public class APIMenuManager implements IMenuManager {
    public APIMenuManager(JavaPlugin plugin) {}
}

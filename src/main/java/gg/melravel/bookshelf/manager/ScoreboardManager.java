/*
 * Gives each joining player a sidebar board and a tab header and footer from the scoreboard
 * config, removes the board on quit, and reconciles all online players after a
 * BookshelfReloadEvent. The title and lines are read, with placeholders filled in, once when a
 * board is built. The tab header and footer are read again from config on every update() call.
 * Board bookkeeping through addPlayer, removePlayer and hasScoreboard comes from the
 * APIScoreboardManager base class. After a reload with scoreboards disabled, removePlayer runs for
 * every online player; with them enabled, only players without a board get one.
 */
package gg.melravel.bookshelf.manager;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.event.BookshelfReloadEvent;
import gg.melravel.bookshelfapi.api.Task;
import gg.melravel.bookshelfapi.api.board.AbstractBoard;
import gg.melravel.bookshelfapi.api.compat.PlaceholderAPICompat;
import gg.melravel.bookshelfapi.api.manager.impl.APIScoreboardManager;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class ScoreboardManager extends APIScoreboardManager {

  private final BookshelfPlugin plugin;

  public ScoreboardManager(JavaPlugin plugin) {
    super(plugin);
    // The cast throws ClassCastException for any other JavaPlugin, and the config accessors below
    // depend on BookshelfPlugin.
    this.plugin = (BookshelfPlugin) plugin;
  }

  @EventHandler
  public void on(PlayerJoinEvent event) {
    final var player = event.getPlayer();
    if (!plugin.scoreboard().getBoolean("enabled")) return;
    // use_config defaults to true when the key is missing, and a false value leaves the joining
    // player without a board.
    var useConfig = plugin.scoreboard().getBoolean("use_config", true);
    if (!useConfig) return;
    final var title = plugin
      .scoreboard()
      .getString("title", null);
    // Placeholders are resolved here, at join, so the sidebar lines keep these values for as long
    // as this board exists.
    final var lines = PlaceholderAPICompat.setPlaceholders(
      player,
      plugin.scoreboard().getStringList("lines")
    );
    addPlayer(
      player,
      new AbstractBoard(player) {
        @Override
        public void update() {
          // title is null when the key is absent, and it is passed to setTitle unchanged.
          setTitle(title);
          setLineFromList(lines);
          
          // Header lines are joined with newlines and read again on each update, so edits to
          // tab.header appear without a rebuilt board.
          getTabList().setTopTabList(
            MiniMessageHelper.deserialize(
              String.join("\n",
                plugin.scoreboard().getStringList("tab.header")
              ))
          );
          getTabList().setBottomTabList(
            MiniMessageHelper.deserialize(
              String.join("\n",
                plugin.scoreboard().getStringList("tab.footer")
              ))
          );
        }
      }
    );
  }

  @EventHandler
  public void on(BookshelfReloadEvent event) {
    Task.run(
      plugin,
      () -> {
        if (plugin.scoreboard().getBoolean("enabled")) {
          plugin
            .getServer()
            .getOnlinePlayers()
            .forEach(p -> {
              // Players who already have a board keep it unchanged, so edited titles or lines
              // reach them only when their board is rebuilt. As on join, use_config false adds none.
              if (!hasScoreboard(p) && plugin.scoreboard().getBoolean("use_config", true)) {
                // The board is built the same way as on join, so its title and lines are fixed at
                // the values they have when the reload runs.
                final var title = plugin
                  .scoreboard()
                  .getString("title", null);
                final var lines = PlaceholderAPICompat.setPlaceholders(
                  p,
                  plugin.scoreboard().getStringList("lines")
                );
                addPlayer(
                  p,
                  new AbstractBoard(
                    p
                  ) {
                    @Override
                    public void update() {
                      setTitle(title);
                      setLineFromList(lines);
                      
                      getTabList().setTopTabList(
                        MiniMessageHelper.deserialize(
                          String.join(
                            "\n",
                            plugin
                              .scoreboard()
                              .getStringList(
                                "tab.header"
                              )
                          )
                        )
                      );
                      getTabList().setBottomTabList(
                        MiniMessageHelper.deserialize(
                          String.join(
                            "\n",
                            plugin
                              .scoreboard()
                              .getStringList(
                                "tab.footer"
                              )
                          )
                        )
                      );
                    }
                  }
                );
              }
            });
        } else {
          // With scoreboards disabled, removePlayer is called for each online player, whether or
          // not that player has a board.
          plugin
            .getServer()
            .getOnlinePlayers()
            .forEach(this::removePlayer);
        }
      }
    );
  }

  @EventHandler
  public void on(PlayerQuitEvent event) {
    final var player = event.getPlayer();
    // If the flag is off at quit time, the removal is skipped and a board created while it was on
    // stays registered.
    if (!plugin.scoreboard().getBoolean("enabled")) return;
    removePlayer(player);
  }

  public BookshelfPlugin getPlugin() {
    return plugin;
  }
}

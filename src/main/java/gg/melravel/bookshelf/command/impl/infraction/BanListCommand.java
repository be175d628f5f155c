/*
 * Lists every active ban, newest first, five per page, in chat with a clickable page bar
 * underneath. The constructor registers the command with an optional page argument and hands
 * execution to executeCommand. That method asks the infraction storage for all active bans
 * asynchronously and builds every chat line inside the future's callback. Each ban line carries a
 * hover card with reason, issuer and expiry. getPageBar then appends navigation whose click events
 * re-run /banlist with another page number. A failed load, or an exception thrown while building
 * the lines, is reported to the sender and logged.
 */
package gg.melravel.bookshelf.command.impl.infraction;

import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.PlayerLookupHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.command.CommandSender;

public class BanListCommand extends ToggleableCommand {
    /**
     * Kept only for its logger, which the failure handler in executeCommand writes to.
     */
    private final BookshelfPlugin plugin;
    /**
     * Queried afresh on every run; no ban data is held between calls.
     */
    private final PlayerInfractionStorage infractionStorage;

    public BanListCommand(BookshelfPlugin plugin, PlayerInfractionStorage infractionStorage) {
        super(plugin, "banlist", "moderation");

        this.plugin = plugin;
        this.infractionStorage = infractionStorage;

        // Lets the command also be run as /bans; the page-bar links always use /banlist.
        withAliases("bans", "banlist");
        withPermission("lodestone.bookshelf.commands.infractions.banlist");
        // The page argument has a lower bound of 1 set on the argument itself; values above the
        // real page count are clamped later, once the number of bans is known.
        withOptionalArguments(new IntegerArgument("page", 1));
        executes(this::executeCommand);
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        // When the page is omitted the slot holds no Integer, the pattern match fails and page 1
        // is used.
        int originalPage = args.get(0) instanceof Integer p ? p : 1;
        // The query is asynchronous, so the sender sees nothing until the future completes and the
        // callback below runs.
        this.infractionStorage.getAllActiveInfractions(PlayerInfractionStorage.InfractionType.BAN)
                .thenAccept(bans -> {
                    // Returning here keeps totalPages at 1 or more; with no bans it would be 0,
                    // and the bar would read Page 1/0 over an empty range.
                    if ( bans.isEmpty() ) {
                        sender.sendMessage(MiniMessageHelper.deserialize("<red>No active bans found"));

                        return;
                    }

                    // Sorts newest first by issue time, in place on the list the storage handed
                    // back.
                    bans.sort((a, b) -> Long.compare(b.issuedAt(), a.issuedAt()));

                    int perPage = 5;
                    // Ceiling division: 12 bans give 12 / 5 = 2.4, rounded up to 3 pages.
                    int totalPages = (int) Math.ceil((double) bans.size() / perPage);
                    // Clamps the request into 1..totalPages, so asking for page 7 of 3 shows page
                    // 3. With 12 bans on page 3, start is 10 and end is min(15, 12) = 12, so the
                    // last page holds two entries.
                    int page = Math.max(1, Math.min(originalPage, totalPages));
                    int start = (page - 1) * perPage;
                    int end = Math.min(start + perPage, bans.size());

                    sender.sendMessage(Component.empty());
                    sender.sendMessage(MiniMessageHelper.deserialize("----- <red>Active Bans <white>-----"));

                    for ( int i = start; i < end; i++ ) {
                        PlayerInfractionStorage.PlayerInfraction ban = bans.get(i);

                        // Falls back to the UUID text when no name resolves, so every line still
                        // identifies the player.
                        String playerName = PlayerLookupHelper.resolvePlayerName(ban.player());
                        if ( playerName == null ) {
                            playerName = ban.player().toString();
                        }

                        String expiresText;
                        // -1 is the sentinel for a ban with no end time.
                        if ( ban.expiresAt() == -1 ) {
                            expiresText = "Permanent";
                        } else {
                            // Remaining time is expiry minus now, which is negative once the
                            // expiry has passed; the code treats a null result from the helper as
                            // an expired ban.
                            expiresText = StringHelper.getTimeString(ban.expiresAt() - System.currentTimeMillis());

                            if ( expiresText == null ) {
                                expiresText = "Expired";
                            } else {
                                expiresText = "Expires In " + expiresText;
                            }
                        }

                        // The visible line gives the name, the ban's age (now minus issuedAt as a
                        // short time code) and the issuer. Reason and expiry only appear in the
                        // hover card.
                        sender.sendMessage(MiniMessageHelper.deserialize("<red>• <white>%s <gray>%s ago <white>- By <yellow>%s",
                                        playerName,
                                        StringHelper.getShortTimeCode(System.currentTimeMillis() - ban.issuedAt()),
                                        ban.issuer()
                                )
                                .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize("<red>%s's Ban\n<white>Reason: <yellow>%s\n<white>Issued By: <yellow>%s\n<white>%s",
                                        playerName, ban.reason(), ban.issuer(), expiresText
                                ))));
                    }

                    // Uses the clamped page, not the requested one, so the underlined number
                    // matches the entries just shown.
                    sender.sendMessage(getPageBar(page, totalPages));
                    sender.sendMessage(Component.empty());
                })
                .exceptionally(e -> {
                    // Reached if the storage future fails or the callback above throws, because
                    // exceptionally sits on the stage that thenAccept returns. Returning null
                    // completes that stage normally.
                    sender.sendMessage(MiniMessageHelper.deserialize("<red>Failed to load the active bans!"));
                    plugin.getLogger().severe("Failed to load the active bans: " + e.getMessage());
                    return null;
                });
    }

    /**
     * Builds one line of navigation: a back arrow from page 2 on, the Page x/y label, a forward
     * arrow unless on the last page, then a bracketed list of page numbers. With up to 7 pages
     * every number is listed. Beyond that, one of three five-number windows is chosen by where the
     * current page sits, anchored by page 1 and the last page. The current number is underlined
     * and has no click action; every other number runs /banlist with its page.
     */
    private Component getPageBar(int page, int totalPages) {
        TextComponent.Builder bar = Component.text();

        // No back arrow on page 1, so no link ever targets page 0.
        if ( page > 1 ) {
            bar.append(Component.text("⮜ ").color(NamedTextColor.WHITE)
                    .hoverEvent(MiniMessageHelper.deserialize("/banlist " + (page - 1)))
                    .clickEvent(ClickEvent.runCommand("/banlist " + (page - 1)))
            );
        }

        bar.append(Component.text("Page ").color(NamedTextColor.WHITE));
        bar.append(Component.text(page + "/" + totalPages + " ").color(NamedTextColor.YELLOW));

        // The forward arrow appears only when a later page exists. In that case page is below
        // totalPages, so the min always yields page + 1.
        if ( totalPages > 1 && totalPages != page ) {
            String command = "/banlist " + Math.min(page + 1, totalPages);

            bar.append(Component.text("⮞ ").color(NamedTextColor.WHITE)
                    .hoverEvent(MiniMessageHelper.deserialize(command))
                    .clickEvent(ClickEvent.runCommand(command))
            );
        }

        bar.append(Component.text("- (").color(NamedTextColor.WHITE));

        // Seven or fewer pages fit in full: 3 pages give 1 | 2 | 3.
        if ( totalPages <= 7 ) {
            for ( int i = 1; i <= totalPages; i++ ) {
                if ( i > 1 ) bar.append(Component.text(" | ").color(NamedTextColor.GRAY));

                if ( i == page ) {
                    bar.append(Component.text(String.valueOf(i))
                            .decorate(TextDecoration.UNDERLINED)
                            .color(NamedTextColor.WHITE));
                } else {
                    bar.append(Component.text(String.valueOf(i)).color(NamedTextColor.WHITE)
                            .hoverEvent(MiniMessageHelper.deserialize("/banlist " + i))
                            .clickEvent(ClickEvent.runCommand("/banlist " + i))
                    );
                }
            }
        } else if ( page <= 4 ) {
            // Start window, used with 8 or more pages when the current page is within the first
            // four. It shows pages 1 to 5, then an ellipsis and the last page; page 2 of 12 gives
            // 1 | 2 | 3 | 4 | 5 ... 12.
            for ( int i = 1; i <= 5; i++ ) {
                if ( i > 1 ) bar.append(Component.text(" | ").color(NamedTextColor.GRAY));

                if ( i == page ) {
                    bar.append(Component.text(String.valueOf(i))
                            .decorate(TextDecoration.UNDERLINED)
                            .color(NamedTextColor.WHITE));
                } else {
                    bar.append(Component.text(String.valueOf(i)).color(NamedTextColor.WHITE)
                            .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize(
                                    "/banlist " + i
                            )))
                            .clickEvent(ClickEvent.runCommand(
                                    "/banlist " + i
                            ))
                    );
                }
            }

            bar.append(Component.text(" ... ").color(NamedTextColor.WHITE));
            bar.append(Component.text(String.valueOf(totalPages)).color(NamedTextColor.WHITE)
                    .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize(
                            "/banlist " + totalPages
                    )))
                    .clickEvent(ClickEvent.runCommand(
                            "/banlist " + totalPages
                    ))
            );
        } else if ( page >= totalPages - 4 ) {
            // End window, reached only with 8 or more pages and page above 4: page 1, an ellipsis,
            // then the last five pages. Page 9 of 12 gives 1 ... 8 | 9 | 10 | 11 | 12. The window
            // start, totalPages - 4, is at least 4, so it never repeats page 1.
            bar.append(Component.text("1 ").color(NamedTextColor.WHITE)
                    .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize(
                            "/banlist 1"
                    )))
                    .clickEvent(ClickEvent.runCommand(
                            "/banlist 1"
                    ))
            );
            bar.append(Component.text("... ").color(NamedTextColor.WHITE));
            for ( int i = totalPages - 4; i <= totalPages; i++ ) {
                // A separator goes before every number except the window's first, which follows
                // the ellipsis directly.
                if ( i > totalPages - 4 ) bar.append(Component.text(" | ").color(NamedTextColor.GRAY));

                if ( i == page ) {
                    bar.append(Component.text(String.valueOf(i))
                            .decorate(TextDecoration.UNDERLINED)
                            .color(NamedTextColor.WHITE));
                } else {
                    bar.append(Component.text(String.valueOf(i)).color(NamedTextColor.WHITE)
                            .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize(
                                    "/banlist " + i
                            )))
                            .clickEvent(ClickEvent.runCommand(
                                    "/banlist " + i
                            ))
                    );
                }
            }
        } else {
            // Middle: page 1, five pages starting at the current one, then the last. Page 10 of 20
            // shows 1 ... 10 | 11 | 12 | 13 | 14 ... 20. This branch needs page above 4 and below
            // totalPages - 4, so it is only reached with at least 10 pages, and page + 4 stays
            // below totalPages.
            bar.append(Component.text("1 ").color(NamedTextColor.WHITE)
                    .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize(
                            "/banlist 1"
                    )))
                    .clickEvent(ClickEvent.runCommand(
                            "/banlist 1"
                    ))
            );
            bar.append(Component.text("... ").color(NamedTextColor.WHITE));

            // The window starts at the current page rather than centring on it. Pages just before
            // it are reached through the back arrow or the page 1 link.
            for ( int i = page; i < page + 5; i++ ) {
                if ( i > page ) bar.append(Component.text(" | ").color(NamedTextColor.GRAY));

                if ( i == page ) {
                    bar.append(Component.text(String.valueOf(i))
                            .decorate(TextDecoration.UNDERLINED)
                            .color(NamedTextColor.WHITE));
                } else {
                    bar.append(Component.text(String.valueOf(i)).color(NamedTextColor.WHITE)
                            .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize(
                                    "/banlist " + i
                            )))
                            .clickEvent(ClickEvent.runCommand(
                                    "/banlist " + i
                            ))
                    );
                }
            }

            bar.append(Component.text(" ... ").color(NamedTextColor.WHITE));
            bar.append(Component.text(String.valueOf(totalPages)).color(NamedTextColor.WHITE)
                    .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize(
                            "/banlist " + totalPages
                    )))
                    .clickEvent(ClickEvent.runCommand(
                            "/banlist " + totalPages
                    ))
            );
        }
        // Closes the bracket opened before the number list; every layout passes through here.
        bar.append(Component.text(")").color(NamedTextColor.WHITE));

        return bar.build();
    }
}

/*
 * Shows one player's infraction history, five per page, with a clickable page bar that re-runs
 * /history for the same player. executeCommand resolves the typed name to a UUID on the calling
 * thread and rejects unknown players before touching storage. It then builds the page inside the
 * callback of the asynchronous history query. Entries keep the order the storage returns them in.
 * Each line shows an active or inactive marker, the type, the age and the issuer, with reason and
 * expiry in a hover card. getPageBar uses the same windowed layout as the ban list but puts the
 * target name into every generated command.
 */
package gg.melravel.bookshelf.command.impl.infraction;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelf.storage.infraction.impl.MongoDBPlayerInfractionStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.PlayerLookupHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.command.CommandSender;

public class HistoryCommand extends ToggleableCommand {
    /**
     * Kept only for its logger, which the failure handler in executeCommand writes to.
     */
    private final BookshelfPlugin plugin;
    /**
     * Declared as the MongoDB implementation rather than the storage interface, and queried
     * through getInfractionHistory.
     */
    private final MongoDBPlayerInfractionStorage infractionStorage;

    public HistoryCommand(BookshelfPlugin plugin, MongoDBPlayerInfractionStorage infractionStorage) {
        super(plugin, "infractions", "moderation");

        this.plugin = plugin;

        this.infractionStorage = infractionStorage;

        withAliases("history");
        withPermission("lodestone.bookshelf.commands.infractions.infractions");
        // Suggestions list online players only, but at execution any name the lookup helper can
        // resolve is accepted, including offline players.
        withArguments(
                new StringArgument("target")
                        .replaceSuggestions(ArgumentSuggestions.strings(s -> PlayerLookupHelper.getOnlinePlayerNames().toArray(new String[0])))
        );
        // The page is optional with a lower bound of 1; as the second argument it is read by index
        // 1 below.
        withOptionalArguments(
                new IntegerArgument("page", 1)
        );

        executes(this::executeCommand);
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        // A missing or empty name stops here with an error, before any lookup or query.
        final String targetName = args.get(0) instanceof String s ? s : null;
        if ( targetName == null || targetName.isEmpty() ) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You must specify a player name!"));

            return;
        }

        // The name-to-UUID lookup runs before the query, and a null result ends the command.
        // Storage is therefore only ever queried with a resolved UUID.
        UUID uniqueId = PlayerLookupHelper.resolvePlayerUUID(targetName);

        if ( uniqueId == null ) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>That player does not exist"));

            return;
        }

        // Same default as the ban list: an absent page reads as 1.
        int originalPage = args.get(1) instanceof Integer p ? p : 1;

        infractionStorage.getInfractionHistory(uniqueId)
                .thenAccept(history -> {
                    // Guarding the empty case keeps totalPages at 1 or more for the clamp below.
                    if ( history.isEmpty() ) {
                        sender.sendMessage(MiniMessageHelper.deserialize("<red>No infractions found for %s", targetName));

                        return;
                    }

                    int perPage = 5;
                    int totalPages = (int) Math.ceil((double) history.size() / perPage);
                    // Same paging as the ban list: 7 entries give 2 pages, and page 2 covers
                    // indices 5 and 6. A request for page 9 is clamped to 2.
                    int page = Math.max(1, Math.min(originalPage, totalPages));
                    int start = (page - 1) * perPage;
                    int end = Math.min(start + perPage, history.size());

                    sender.sendMessage(Component.empty());
                    sender.sendMessage(MiniMessageHelper.deserialize("----- <yellow>%s's History Results <white>-----", targetName));

                    for ( int i = start; i < end; i++ ) {
                        PlayerInfractionStorage.PlayerInfraction inf = history.get(i);

                        // The switch over the five infraction types has no default. Adding a type
                        // makes this fail to compile until it gets a label and colour here.
                        String typeText = switch ( inf.type() ) {
                            case BAN -> "<red>Ban";
                            case WARN -> "<yellow>Warn";
                            case KICK -> "<yellow>Kick";
                            case MUTE -> "<gold>Mute";
                            case IP_BAN -> "<red>IP Ban";
                        };

                        // -1 marks an infraction that never expires. Otherwise remaining time is
                        // expiry minus now, and the code treats a null result from the helper as
                        // already expired.
                        String expiresText = inf.expiresAt() == -1 ? "Never" : StringHelper.getTimeString(inf.expiresAt() - System.currentTimeMillis(), null);

                        if ( expiresText == null ) {
                            expiresText = "Expired Infraction";
                        } else {
                            expiresText = "Expires In " + expiresText;
                        }

                        // An entry is marked [A] only when it has the active flag and never
                        // expires (-1) or expires in the future. An entry flagged active whose
                        // expiresAt has passed is shown as [I].
                        sender.sendMessage(MiniMessageHelper.deserialize(
                                        "%s %s <gray>%s ago <white>- By <yellow>%s",
                                        (inf.active() && (inf.expiresAt() == -1 || inf.expiresAt() > System.currentTimeMillis())) ? "<green>[A]" : "<gray>[I]",
                                        typeText,

                                        StringHelper.getShortTimeCode(System.currentTimeMillis() - inf.issuedAt()),
                                        inf.issuer()
                                )
                                .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize(
                                        "<yellow>%s's %s Infraction\n<white>Type: <yellow>%s\n<white>Reason: <yellow>%s\n<white>Issued By: <yellow>%s\n<white>%s",
                                        targetName, StringHelper.titleCase(inf.type().name(), true), StringHelper.titleCase(inf.type().name(), true), inf.reason(), inf.issuer(), expiresText
                                ))));
                    }

                    // Passes the target name so every page link re-runs the history for the same
                    // player.
                    sender.sendMessage(getPageBar(page, totalPages, targetName));
                    sender.sendMessage(Component.empty());
                })
                .exceptionally(e -> {
                    // Covers both a failed query and any exception thrown while building the
                    // lines, since exceptionally is attached to the stage that thenAccept returns.
                    sender.sendMessage(MiniMessageHelper.deserialize("<red>Failed to load the infraction history!"));
                    plugin.getLogger().severe("Failed to load the infraction history: " + e.getMessage());
                    return null;
                });
    }

    /**
     * Same layout rules as the ban list bar. Up to 7 pages every number is listed; otherwise there
     * is a start, end or middle window of five numbers with page 1 and the last page as anchors.
     * The current page is underlined and has no click action. Every click runs /history, then the
     * target name, then the page number.
     */
    private Component getPageBar(int page, int totalPages, String targetName) {
        TextComponent.Builder bar = Component.text();

        // No back arrow on page 1, so no link ever targets page 0.
        if ( page > 1 ) {
            bar.append(Component.text("⮜ ").color(NamedTextColor.WHITE)
                    .hoverEvent(MiniMessageHelper.deserialize("/history " + targetName + " " + (page -1)))
                    .clickEvent(ClickEvent.runCommand("/history " + targetName + " " + (page -1)))
            );
        }

        bar.append(Component.text("Page ").color(NamedTextColor.WHITE));
        bar.append(Component.text(page + "/" + totalPages + " ").color(NamedTextColor.YELLOW));

        // Shown only while a later page exists, so the min always yields page + 1.
        if ( totalPages > 1 && totalPages != page ) {
            String command = "/history " + targetName + " " + Math.min(page + 1, totalPages);

            bar.append(Component.text("⮞ ").color(NamedTextColor.WHITE)
                    .hoverEvent(MiniMessageHelper.deserialize(command))
                    .clickEvent(ClickEvent.runCommand(command))
            );
        }

        bar.append(Component.text("- (").color(NamedTextColor.WHITE));

        // Seven or fewer pages fit in full: 4 pages give 1 | 2 | 3 | 4.
        if ( totalPages <= 7 ) {
            for ( int i = 1; i <= totalPages; i++ ) {
                if ( i > 1 ) bar.append(Component.text(" | ").color(NamedTextColor.GRAY));

                if ( i == page ) {
                    bar.append(Component.text(String.valueOf(i))
                            .decorate(TextDecoration.UNDERLINED)
                            .color(NamedTextColor.WHITE));
                } else {
                    bar.append(Component.text(String.valueOf(i)).color(NamedTextColor.WHITE)
                            .hoverEvent(MiniMessageHelper.deserialize("/history " + targetName + " " + i))
                            .clickEvent(ClickEvent.runCommand("/history " + targetName + " " + i))
                    );
                }
            }
        } else if ( page <= 4 ) {
            // Start window, used with 8 or more pages and the current page within the first four.
            // Page 3 of 9 gives 1 | 2 | 3 | 4 | 5 ... 9.
            for ( int i = 1; i <= 5; i++ ) {
                if ( i > 1 ) bar.append(Component.text(" | ").color(NamedTextColor.GRAY));

                if ( i == page ) {
                    bar.append(Component.text(String.valueOf(i))
                            .decorate(TextDecoration.UNDERLINED)
                            .color(NamedTextColor.WHITE));
                } else {
                    bar.append(Component.text(String.valueOf(i)).color(NamedTextColor.WHITE)
                            .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize(
                                    "/history " + targetName + " " + i
                            )))
                            .clickEvent(ClickEvent.runCommand(
                                    "/history " + targetName + " " + i
                            ))
                    );
                }
            }

            bar.append(Component.text(" ... ").color(NamedTextColor.WHITE));
            bar.append(Component.text(String.valueOf(totalPages)).color(NamedTextColor.WHITE)
                    .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize(
                            "/history " + targetName + " -p " + totalPages
                    )))
                    .clickEvent(ClickEvent.runCommand(
                            "/history " + targetName + " " + totalPages
                    ))
            );
        } else if ( page >= totalPages - 4 ) {
            // End window, used with 8 or more pages and page above 4. Page 7 of 9 gives 1 ... 5 |
            // 6 | 7 | 8 | 9. The window start, totalPages - 4, is at least 4, so page 1 is never
            // listed twice.
            bar.append(Component.text("1 ").color(NamedTextColor.WHITE)
                    .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize(
                            "/history " + targetName + " -p 1"
                    )))
                    .clickEvent(ClickEvent.runCommand(
                            "/history " + targetName + " 1"
                    ))
            );
            bar.append(Component.text("... ").color(NamedTextColor.WHITE));
            for ( int i = totalPages - 4; i <= totalPages; i++ ) {
                // A separator goes before every number except the window's first, which sits right
                // after the ellipsis.
                if ( i > totalPages - 4 ) bar.append(Component.text(" | ").color(NamedTextColor.GRAY));

                if ( i == page ) {
                    bar.append(Component.text(String.valueOf(i))
                            .decorate(TextDecoration.UNDERLINED)
                            .color(NamedTextColor.WHITE));
                } else {
                    bar.append(Component.text(String.valueOf(i)).color(NamedTextColor.WHITE)
                            .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize(
                                    "/history " + targetName + " " + i
                            )))
                            .clickEvent(ClickEvent.runCommand(
                                    "/history " + targetName + " " + i
                            ))
                    );
                }
            }
        } else {
            // Middle: page 1, five pages starting at the current one, then the last. Page 10 of 20
            // shows 1 ... 10 | 11 | 12 | 13 | 14 ... 20. This branch needs page above 4 and below
            // totalPages - 4, so it only appears with at least 10 pages, and page + 4 stays below
            // totalPages.
            bar.append(Component.text("1 ").color(NamedTextColor.WHITE)
                    .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize(
                            "/history " + targetName + " 1"
                    )))
                    .clickEvent(ClickEvent.runCommand(
                            "/history " + targetName + " 1"
                    ))
            );
            bar.append(Component.text("... ").color(NamedTextColor.WHITE));

            // Five numbers starting at the current page. Earlier pages are reached through the
            // back arrow or the page 1 link.
            for ( int i = page; i < page + 5; i++ ) {
                if ( i > page ) bar.append(Component.text(" | ").color(NamedTextColor.GRAY));

                if ( i == page ) {
                    bar.append(Component.text(String.valueOf(i))
                            .decorate(TextDecoration.UNDERLINED)
                            .color(NamedTextColor.WHITE));
                } else {
                    bar.append(Component.text(String.valueOf(i)).color(NamedTextColor.WHITE)
                            .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize(
                                    "/history " + targetName + " " + i
                            )))
                            .clickEvent(ClickEvent.runCommand(
                                    "/history " + targetName + " " + i
                            ))
                    );
                }
            }

            bar.append(Component.text(" ... ").color(NamedTextColor.WHITE));
            bar.append(Component.text(String.valueOf(totalPages)).color(NamedTextColor.WHITE)
                    .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize(
                            "/history " + targetName + " " + totalPages
                    )))
                    .clickEvent(ClickEvent.runCommand(
                            "/history " + targetName + " " + totalPages
                    ))
            );
        }

        // Closes the bracket opened before the number list; every layout reaches this line.
        bar.append(Component.text(")").color(NamedTextColor.WHITE));

        return bar.build();
    }
}

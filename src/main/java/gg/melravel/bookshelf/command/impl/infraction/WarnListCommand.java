/*
 * Lists every active warning five per page, newest first, as one line each with details on hover,
 * followed by a clickable page bar. executeCommand requests the active WARN infractions from
 * storage as a future and does all sorting and rendering inside the completion callback. A failure
 * in the lookup or in the callback reaches the exceptionally handler, which tells the sender and
 * logs the error. getPageBar builds the navigation line: previous and next arrows, then a
 * page-number strip. The strip lists every page when there are seven or fewer, and otherwise shows
 * a five-number window plus links to the first and last page.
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

public class WarnListCommand extends ToggleableCommand {
    private final BookshelfPlugin plugin;
    private final PlayerInfractionStorage infractionStorage;

    public WarnListCommand(BookshelfPlugin plugin, PlayerInfractionStorage infractionStorage) {
        super(plugin, "warnlist", "moderation");
        this.plugin = plugin;
        this.infractionStorage = infractionStorage;
        withAliases("warns", "warnlist");
        withPermission("lodestone.bookshelf.commands.infractions.warnlist");
        // The second IntegerArgument parameter is the minimum, so a supplied page below 1 is
        // rejected before execution.
        withOptionalArguments(new IntegerArgument("page", 1));
        executes(this::executeCommand);
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        // When no page is given, the first page is shown.
        int originalPage = args.get(0) instanceof Integer i ? i : 1;

        infractionStorage.getAllActiveInfractions(PlayerInfractionStorage.InfractionType.WARN)
            .thenAccept(warns -> {
                // Returning on an empty list guarantees that totalPages below is at least 1, so
                // the clamp and the slice bounds stay valid.
                if (warns.isEmpty()) {
                    sender.sendMessage(MiniMessageHelper.deserialize("<red>No active warnings found"));
                    return;
                }

                // Sort warnings, newest first
                warns.sort((w1, w2) -> Long.compare(w2.issuedAt(), w1.issuedAt()));

                int perPage = 5;
                // Rounds up so that a partial last page still counts; for example, 12 warnings
                // give 12 / 5 = 2.4, rounded up to 3 pages.
                int totalPages = (int) Math.ceil((double) warns.size() / perPage);
                // Clamps the requested page into 1..totalPages. For example, asking for page 9
                // with 12 warnings gives page 3, start 10 and end min(15, 12) = 12, so only
                // entries 10 and 11 are shown.
                int page = Math.max(1, Math.min(originalPage, totalPages));
                int start = (page - 1) * perPage;
                int end = Math.min(start + perPage, warns.size());

                sender.sendMessage(Component.empty());
                sender.sendMessage(MiniMessageHelper.deserialize("----- <yellow>Active Warnings <white>-----"));

                for (int i = start; i < end; i++) {
                    PlayerInfractionStorage.PlayerInfraction warn = warns.get(i);

                    String playerNameText = PlayerLookupHelper.resolvePlayerName(warn.player());
                    // Falls back to the raw UUID string when no name can be found for the player.
                    if (playerNameText == null) playerNameText = warn.player().toString();

                    String expiresText;
                    // The value -1 is the permanent marker that WarnCommand writes for every
                    // warning it issues.
                    if (warn.expiresAt() == -1) {
                        expiresText = "Permanent";
                    } else {
                        // Converts the remaining milliseconds to text. A null result is shown as
                        // "Expired"; otherwise the text is prefixed with "Expires In".
                        expiresText = StringHelper.getTimeString(warn.expiresAt() - System.currentTimeMillis());
                        if (expiresText == null) expiresText = "Expired";
                        else expiresText = "Expires In " + expiresText;
                    }

                    // The visible line shows the player, the age of the warning and the issuer.
                    // The hover text adds the reason and the expiry text computed above.
                    Component playerComp = MiniMessageHelper.deserialize("<yellow>\u2022 <white>%s <gray>%s ago <white>- By <yellow>%s",
                        playerNameText,
                        StringHelper.getShortTimeCode(System.currentTimeMillis() - warn.issuedAt()),
                        warn.issuer())
                        .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize(
                            "<yellow>%s's Warning\n<white>Reason: <yellow>%s\n<white>Issued By: <yellow>%s\n<white>%s",
                            playerNameText,
                            warn.reason(),
                            warn.issuer(),
                            expiresText
                        )));

                    sender.sendMessage(playerComp);
                }

                // The bar is built from the clamped page, so its arrows and highlighted number
                // match the entries just printed.
                sender.sendMessage(getPageBar(page, totalPages));
                sender.sendMessage(Component.empty());
            })
            .exceptionally(e -> {
                // The handler runs for a failed storage future or an exception thrown inside
                // thenAccept. Returning null completes the resulting Void stage normally.
                sender.sendMessage(MiniMessageHelper.deserialize("<red>Failed to load the active warnings!"));
                plugin.getLogger().severe("Failed to load the active warnings: " + e.getMessage());
                return null;
            });
    }

    /**
     * Builds one line: an optional previous arrow, "Page X/Y", an optional next arrow, then a
     * parenthesised list of page numbers. The current page in that list is underlined and has no
     * click action; every other number runs /warnlist with its page.
     */
    private Component getPageBar(int page, int totalPages) {
        TextComponent.Builder builder = Component.text();

        // There is no previous arrow on page 1, so the command is never sent with page 0.
        if (page > 1) {
            builder.append(Component.text("\u2b9c ").color(NamedTextColor.WHITE)
                .hoverEvent(HoverEvent.showText(
                    MiniMessageHelper.deserialize("/warnlist " + (page - 1))
                )).clickEvent(ClickEvent.runCommand("/warnlist " + (page - 1))));
        }

        builder.append(Component.text("Page ").color(NamedTextColor.WHITE));
        builder.append(Component.text(page + "/" + totalPages + " ").color(NamedTextColor.YELLOW));

        // The next arrow is left out on the last page; with a single page there are no arrows at
        // all.
        if (totalPages > 1 && totalPages != page) {
            String nextCmd = "/warnlist " + Math.min(page + 1, totalPages);
            builder.append(Component.text("\u2b9e ").color(NamedTextColor.WHITE)
                .hoverEvent(HoverEvent.showText(
                    MiniMessageHelper.deserialize(nextCmd)
                )).clickEvent(ClickEvent.runCommand(nextCmd)));
        }

        builder.append(Component.text("- (").color(NamedTextColor.WHITE));

        // With up to seven pages every number fits; for example, page 2 of 4 gives "1 | 2 | 3 | 4"
        // with 2 underlined.
        if (totalPages <= 7) {
            for (int i = 1; i <= totalPages; i++) {
                if (i > 1) builder.append(Component.text(" | ").color(NamedTextColor.GRAY));
                if (i == page) {
                    builder.append(Component.text(String.valueOf(i)).color(NamedTextColor.WHITE)
                        .decorate(TextDecoration.UNDERLINED));
                } else {
                    builder.append(Component.text(String.valueOf(i)).color(NamedTextColor.WHITE)
                        .hoverEvent(MiniMessageHelper.deserialize("/warnlist " + i))
                        .clickEvent(ClickEvent.runCommand("/warnlist " + i)));
                }
            }
        } else {
            // Near the start the strip shows pages 1 to 5 and then the last page. For example,
            // page 3 of 10 gives "1 | 2 | 3 | 4 | 5 ... 10".
            if (page <= 4) {
                for (int i = 1; i <= 5; i++) {
                    if (i > 1) builder.append(Component.text(" | ").color(NamedTextColor.GRAY));
                    if (i == page) {
                        builder.append(Component.text(String.valueOf(i)).color(NamedTextColor.WHITE)
                            .decorate(TextDecoration.UNDERLINED));
                    } else {
                        builder.append(Component.text(String.valueOf(i)).color(NamedTextColor.WHITE)
                            .hoverEvent(MiniMessageHelper.deserialize("/warnlist " + i))
                            .clickEvent(ClickEvent.runCommand("/warnlist " + i)));
                    }
                }
                builder.append(Component.text(" ... ").color(NamedTextColor.WHITE));
                builder.append(Component.text(String.valueOf(totalPages)).color(NamedTextColor.WHITE)
                    .hoverEvent(MiniMessageHelper.deserialize("/warnlist " + totalPages))
                    .clickEvent(ClickEvent.runCommand("/warnlist " + totalPages)));
            } else if (page >= totalPages - 4) {
                // Near the end the strip shows the first page and then the last five. For example,
                // page 7 of 10 gives "1 ... 6 | 7 | 8 | 9 | 10".
                builder.append(Component.text("1 ").color(NamedTextColor.WHITE)
                    .hoverEvent(MiniMessageHelper.deserialize("/warnlist 1"))
                    .clickEvent(ClickEvent.runCommand("/warnlist 1")));
                builder.append(Component.text("... ").color(NamedTextColor.WHITE));

                for (int i = totalPages - 4; i <= totalPages; i++) {
                    // A separator goes before every number except the first in the window.
                    if (i > totalPages - 4) builder.append(Component.text(" | ").color(NamedTextColor.GRAY));
                    if (i == page) {
                        builder.append(Component.text(String.valueOf(i)).color(NamedTextColor.WHITE)
                            .decorate(TextDecoration.UNDERLINED));
                    } else {
                        builder.append(Component.text(String.valueOf(i)).color(NamedTextColor.WHITE)
                            .hoverEvent(MiniMessageHelper.deserialize("/warnlist " + i))
                            .clickEvent(ClickEvent.runCommand("/warnlist " + i)));
                    }
                }
            } else {
                // In the middle the window starts at the current page and spans five numbers. For
                // example, page 5 of 10 gives "1 ... 5 | 6 | 7 | 8 | 9 ... 10". Here page is at
                // most totalPages - 5, so the window never reaches the last page, which is
                // appended separately.
                builder.append(Component.text("1 ").color(NamedTextColor.WHITE)
                    .hoverEvent(MiniMessageHelper.deserialize("/warnlist 1"))
                    .clickEvent(ClickEvent.runCommand("/warnlist 1")));
                builder.append(Component.text("... ").color(NamedTextColor.WHITE));

                for (int i = page; i < page + 5; i++) {
                    if (i > page) builder.append(Component.text(" | ").color(NamedTextColor.GRAY));
                    if (i == page) {
                        builder.append(Component.text(String.valueOf(i)).color(NamedTextColor.WHITE)
                            .decorate(TextDecoration.UNDERLINED));
                    } else {
                        builder.append(Component.text(String.valueOf(i)).color(NamedTextColor.WHITE)
                            .hoverEvent(MiniMessageHelper.deserialize("/warnlist " + i))
                            .clickEvent(ClickEvent.runCommand("/warnlist " + i)));
                    }
                }
                builder.append(Component.text(" ... ").color(NamedTextColor.WHITE));
                builder.append(Component.text(String.valueOf(totalPages)).color(NamedTextColor.WHITE)
                    .hoverEvent(MiniMessageHelper.deserialize("/warnlist " + totalPages))
                    .clickEvent(ClickEvent.runCommand("/warnlist " + totalPages)));
            }
        }

        // Closes the page-number list opened by "- (" before the builder is turned into a single
        // component.
        builder.append(Component.text(")").color(NamedTextColor.WHITE));
        return builder.build();
    }
}

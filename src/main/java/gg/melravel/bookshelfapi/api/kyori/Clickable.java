/*
 * Attaches a hover event and a click event to a text once, in the constructor. The finished
 * component can then be sent to any number of players.
 */
package gg.melravel.bookshelfapi.api.kyori;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.entity.Player;

/**
 * A text with a hover and a click action.
 */
public class Clickable {
    private final Component component;

    public Clickable(Component text, HoverEvent<?> hover, ClickEvent click) {
        this.component = text.hoverEvent(hover).clickEvent(click);
    }

    public void sendToPlayer(Player player) {
        player.sendMessage(component);
    }
}

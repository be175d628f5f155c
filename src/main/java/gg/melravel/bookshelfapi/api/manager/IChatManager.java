/*
 * Contract for one chat-mute switch that is read and set without naming a player.
 */
package gg.melravel.bookshelfapi.api.manager;

public interface IChatManager {
    boolean isChatMuted();

    void setChatMuted(boolean muted);
}

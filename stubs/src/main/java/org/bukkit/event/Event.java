// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.event;

import org.bukkit.Bukkit;

public abstract class Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final boolean async;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }

    // The stand-in's plugin manager keeps the handlers itself, by event class.
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public final boolean isAsynchronous() {
        return async;
    }

    public boolean callEvent() {
        Bukkit.getPluginManager().callEvent(this);
        return !(this instanceof Cancellable cancellable) || !cancellable.isCancelled();
    }
}

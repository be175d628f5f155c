// Stand-in of PacketEvents (relocated) for running Bookshelf outside a game server.
package com.github.retrooper.packetevents.bookshelf;

import com.github.retrooper.packetevents.bookshelf.event.EventManager;

public class PacketEventsAPI {

    private final EventManager eventManager = new EventManager();
    private boolean initialized;
    private boolean terminated;

    /**
     * Does nothing in this stub, whereas PacketEvents' load sets up its platform.
     */
    public void load() {
    }

    public void init() {
        initialized = true;
    }

    public void terminate() {
        terminated = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isTerminated() {
        return terminated;
    }

    public EventManager getEventManager() {
        return eventManager;
    }
}

// Stand-in of the Paper API for running Bookshelf outside a game server.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {
    String getName();

    String getVersion();
}

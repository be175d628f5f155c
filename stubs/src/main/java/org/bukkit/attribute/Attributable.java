// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.attribute;

public interface Attributable {
    AttributeInstance getAttribute(Attribute attribute);
}

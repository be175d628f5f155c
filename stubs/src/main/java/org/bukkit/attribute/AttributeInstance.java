// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.attribute;

public interface AttributeInstance {
    double getBaseValue();

    void setBaseValue(double value);

    double getValue();
}

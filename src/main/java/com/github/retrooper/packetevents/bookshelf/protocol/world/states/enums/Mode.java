/*
 * Six constants with no fields or behavior, CORNER through SUBTRACT, with ordinals 0 to 5 in
 * declaration order.
 */
package com.github.retrooper.packetevents.bookshelf.protocol.world.states.enums;

public enum Mode {

    CORNER,
    COMPARE,
    DATA,
    LOAD,
    SAVE,
    SUBTRACT,

}

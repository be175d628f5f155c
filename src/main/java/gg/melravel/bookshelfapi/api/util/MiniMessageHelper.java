package gg.melravel.bookshelfapi.api.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

public class MiniMessageHelper {
    public static Component deserialize(String message) {
        return MiniMessage.miniMessage().deserialize(message);
    }

    /**
     * Fills the %s placeholders with String.format first, then parses the result.
     */
    public static Component deserialize(String format, Object... args) {
        return deserialize(String.format(format, args));
    }
}

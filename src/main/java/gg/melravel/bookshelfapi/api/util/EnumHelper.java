package gg.melravel.bookshelfapi.api.util;

import org.jetbrains.annotations.Nullable;

public class EnumHelper {
    /**
     * The constant named so, ignoring case; null when none is.
     */
    public static <E extends Enum<E>> @Nullable E fetchEnum(Class<E> type, @Nullable String name) {
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(name)) return constant;
        }
        return null;
    }
}

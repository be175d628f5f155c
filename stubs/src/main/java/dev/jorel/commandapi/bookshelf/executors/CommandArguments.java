// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf.executors;

import java.util.Map;
import java.util.Optional;

/** The parsed values of the listed arguments, in order and by node name. */
public record CommandArguments(Object[] args, Map<String, Object> argsMap) {

    public Object get(int index) {
        return index < args.length ? args[index] : null;
    }

    public Object get(String nodeName) {
        return argsMap.get(nodeName);
    }

    public <T> T getByClass(String nodeName, Class<T> argumentType) {
        Object value = get(nodeName);
        if (value == null || argumentType.isInstance(value)) return argumentType.cast(value);
        throw new IllegalArgumentException("Argument '" + nodeName + "' is defined as " + value.getClass().getSimpleName() + ", not " + argumentType);
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> getOptionalUnchecked(String nodeName) {
        return Optional.ofNullable((T) get(nodeName));
    }
}

package com.github.retrooper.packetevents.bookshelf.util.mappings;

import com.github.retrooper.packetevents.bookshelf.protocol.mapper.MappedEntity;
import com.github.retrooper.packetevents.bookshelf.protocol.player.ClientVersion;
import com.github.retrooper.packetevents.bookshelf.resources.ResourceLocation;

import java.util.Collection;
import java.util.function.BiFunction;

import org.jetbrains.annotations.Nullable;

/**
 * A registry can be used as a (version, id) -> entry function. The name lookup and the ID lookup
 * both return null when nothing matches.
 */
public interface IRegistry<T extends MappedEntity> extends BiFunction<ClientVersion, Integer, T> {

    /**
     * Gets the entity by its resource location.
     * @param name the name of the entity
     */
    default @Nullable T getByName(ResourceLocation name) {
        // Delegates to the string form, so both overloads share the key format that
        // ResourceLocation.toString produces.
        return getByName(name.toString());
    }

    /**
     * Gets the entity by its name.
     * @param name the name of the entity
     */
    @Nullable T getByName(String name);

    /**
     * Gets the entity by its ID.
     * @param version the version of the client
     * @param id the ID of the entity
     * @return the entity or null if not found.
     */
    @Nullable T getById(ClientVersion version, int id);

    /**
     * Gets the ID of the entity.
     * @param name the name of the entity
     * @param version the version of the client
     */
    default int getId(String name, ClientVersion version) {
        // A name that matches nothing passes null on to getId(MappedEntity, ClientVersion). The
        // result then depends on how that method handles null.
        return getId(getByName(name), version);
    }

    /**
     * Gets the ID of the entity.
     * @param entity the entity
     * @param version the version of the client
     */
    int getId(MappedEntity entity, ClientVersion version);

    Collection<T> getEntries();

    /**
     * Gets the resource location of the registry.
     * @return the resource location
     */
    ResourceLocation getRegistryKey();

    /**
     * Unboxing the Integer throws NullPointerException on a null id before getById runs.
     */
    @Override
    default T apply(ClientVersion clientVersion, Integer integer) {
        return getById(clientVersion, integer);
    }
}

// Stand-in server side of PacketEvents: sends a packet through the registered listeners.
package standin.packets;

import com.github.retrooper.packetevents.bookshelf.PacketEvents;
import com.github.retrooper.packetevents.bookshelf.PacketEventsAPI;
import com.github.retrooper.packetevents.bookshelf.event.PacketSendEvent;
import com.github.retrooper.packetevents.bookshelf.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.bookshelf.protocol.packettype.PacketTypeCommon;
import org.bukkit.entity.Player;

public final class PacketBridge {

    public static boolean blockAction(Player receiver, int x, int y, int z, int actionId, int param) {
        return send(receiver, PacketType.Play.Server.BLOCK_ACTION, new int[] {x, y, z, actionId, param});
    }

    public static boolean sound(Player receiver, String soundKey, double x, double y, double z) {
        return send(receiver, PacketType.Play.Server.SOUND_EFFECT, new Object[] {soundKey, x, y, z});
    }

    /** Returns false when a listener cancelled the packet, which is then not delivered. */
    private static boolean send(Player receiver, PacketTypeCommon type, Object byteBuf) {
        PacketEventsAPI api = PacketEvents.getAPI();
        if (api == null || !api.isInitialized() || api.isTerminated()) {
            return true;
        }
        // The fields travel as a plain array where PacketEvents would carry the encoded packet
        // buffer.
        PacketSendEvent event = new PacketSendEvent(receiver, type, byteBuf);
        api.getEventManager().callEvent(event);
        return !event.isCancelled();
    }
}

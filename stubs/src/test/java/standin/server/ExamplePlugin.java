// A one-class plug-in for trying the stand-in server: greets on join and answers chat.
package standin.server;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.Component;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class ExamplePlugin extends JavaPlugin implements Listener {
    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
        getLogger().info("Enabled");
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        event.getPlayer().sendMessage(Component.text("Welcome, " + event.getPlayer().getName()));
    }

    @EventHandler
    public void onChat(AsyncChatEvent event) {
        getServer().getScheduler().runTask(this, () -> event.getPlayer().sendActionBar(Component.text("You said something")));
    }
}

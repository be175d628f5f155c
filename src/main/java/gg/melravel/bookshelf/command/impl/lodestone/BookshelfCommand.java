package gg.melravel.bookshelf.command.impl.lodestone;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.event.BookshelfReloadEvent;
import static gg.melravel.bookshelfapi.api.util.MiniMessageHelper.deserialize;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class BookshelfCommand extends CommandAPICommand {
    private final BookshelfPlugin plugin;
    @SuppressWarnings("UnstableApiUsage")
    public BookshelfCommand(BookshelfPlugin plugin) {
        super("bookshelf");
        this.plugin = plugin;
        withSubcommand(new CommandAPICommand("version").executes((commandSender, args) -> {
            commandSender.sendMessage(deserialize("Running Bookshelf %s", BookshelfPlugin.VERSION));
        }));
        withPermission("lodestone.bookshelf.commands.bookshelf");
        withSubcommand(new CommandAPICommand("reload").executes((commandSender, args) -> {
            plugin.config().initialize();
            plugin.players().initialize();
            plugin.scoreboard().initialize();
            plugin.chat().initialize();

            plugin.registerCommands();

            new BookshelfReloadEvent().callEvent();
            commandSender.sendMessage(deserialize("Bookshelf has been reloaded!"));
        }));
        withSubcommand(new InstallSubCommand());
    }

    private class InstallSubCommand extends CommandAPICommand {
        public InstallSubCommand() {
            super("install");
            withSubcommand(new WorldGuardlessCommand());
            withSubcommand(new InvSeeCommand());
        }

        private class InvSeeCommand extends CommandAPICommand {
            public InvSeeCommand() {
                super("invsee");
                // The downloads block, so they run off the main thread.
                executes((sender, args) -> {
                    plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
                        downloadInvSee(plugin, sender, "https://downloads.example/files/InvSee++.jar", "InvSee++.jar");
                        downloadInvSee(plugin, sender, "https://downloads.example/files/InvSee++_Clear.jar", "InvSee++_Clear.jar");
                        downloadInvSee(plugin, sender, "https://downloads.example/files/InvSee++_Give.jar", "InvSee++_Give.jar");
                        sender.sendMessage(deserialize("<green>[InvSee++] All 3 plugins should have been successfully installed!"));
                        sender.sendMessage(deserialize("<green>[InvSee++] If so, restart the server for the changes to take affect!"));
                    });
                });
            }

            private void downloadInvSee(JavaPlugin plugin, CommandSender sender, String urlString, String outputName) {
                File outJar = new File(plugin.getDataFolder().getParentFile(), outputName);

                try {
                    URL url = new URL(urlString);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                    int contentLength = connection.getContentLength();

                    if (connection.getResponseCode() != 200 || contentLength == -1) {
                        sender.sendMessage(deserialize("<red>[InvSee++] Failed to connect or get file size from: " + urlString));
                        connection.disconnect();
                        return;
                    }

                    try (InputStream in = connection.getInputStream()) {
                        if (outJar.exists() && outJar.length() == contentLength) {
                            sender.sendMessage(deserialize("<red>[InvSee++] " + outputName + " already exists and matches size."));
                        } else {
                            Files.copy(in, outJar.toPath(), StandardCopyOption.REPLACE_EXISTING);
                            sender.sendMessage(deserialize("<green>[InvSee++] Downloaded " + outputName + " to /plugins"));
                        }
                    }

                    connection.disconnect();
                } catch (Exception e) {
                    sender.sendMessage(deserialize("<red>[InvSee++] Failed to download dependency: " + e.getMessage()));
                    e.printStackTrace();
                }
            }
        }

        private class WorldGuardlessCommand extends CommandAPICommand {
            public WorldGuardlessCommand() {
                super("worldguardless");
                executes((sender, args) -> patchWorldGuard(sender));
            }

            private File findWorldGuardJar() {
                File pluginsFolder = plugin.getDataFolder().getParentFile();
                File[] files = pluginsFolder.listFiles((dir, name) -> name.toLowerCase().startsWith("worldguard") && name.toLowerCase().endsWith(".jar"));

                if (files == null || files.length == 0) {
                    plugin.getLogger().warning("Could not find WorldGuard jar in /plugins/");
                    return null;
                }

                return files[0]; // Returns the first match
            }

            public void patchWorldGuard(CommandSender sender) {
                if (!plugin.getServer().getPluginManager().isPluginEnabled("WorldGuard")) {
                    sender.sendMessage(deserialize("<red>[WorldGuardless] WorldGuard.jar not found. Cannot patch."));
                    return;
                }

                File wgJar = findWorldGuardJar();
                if (wgJar == null) {
                    sender.sendMessage(deserialize("<red>[WorldGuardless] WorldGuard.jar not found. Cannot patch."));
                    return;
                }

                sender.sendMessage(deserialize("<yellow>[WorldGuardless] Attempting to patch WorldGuard!"));

                File tempJar = new File(wgJar.getParentFile(), "WorldGuard-patched.jar");
                try {
                    try (JarFile jarFile = new JarFile(wgJar);
                         JarOutputStream jos = new JarOutputStream(Files.newOutputStream(tempJar.toPath()))) {

                        Enumeration<JarEntry> entries = jarFile.entries();

                        while (entries.hasMoreElements()) {
                            JarEntry entry = entries.nextElement();

                            if (entry.getName().equals("com/sk89q/worldguard/commands/GeneralCommands.class")) {
                                sender.sendMessage(deserialize("<yellow>[WorldGuardless] Deleting: " + entry.getName()));
                                continue; // Skip writing this entry to the new JAR
                            }

                            jos.putNextEntry(new JarEntry(entry.getName()));
                            try (InputStream is = jarFile.getInputStream(entry)) {
                                is.transferTo(jos);
                            }
                            jos.closeEntry();
                        }

                        // Add the patched class back into the JAR
                        JarEntry newEntry = new JarEntry("com/sk89q/worldguard/commands/GeneralCommands.class");
                        jos.putNextEntry(newEntry);

                        try (InputStream is = getClass().getClassLoader().getResourceAsStream("com/sk89q/worldguard/commands/GeneralCommands.class")) {
                            if (is != null) {
                                is.transferTo(jos);
                                sender.sendMessage(deserialize("<yellow>[WorldGuardless] Patched: " + newEntry.getName()));
                            } else {
                                sender.sendMessage(deserialize("<yellow>[WorldGuardless] Replacement GeneralCommands.class not found in plugin jar!"));
                                // Without it the original jar is kept, and the patched copy removed below.
                                throw new FileNotFoundException(newEntry.getName());
                            }
                        }
                        jos.closeEntry();
                    }

                    // Replace original JAR
                    if (wgJar.delete() && tempJar.renameTo(wgJar)) {
                        sender.sendMessage(deserialize("<green>[WorldGuardless] WorldGuardless has been patched."));
                        sender.sendMessage(deserialize("<green>[WorldGuardless] If commands like \"/heal\" or \"/god\" still exists, restart the server one more time!"));
                    } else {
                        sender.sendMessage(deserialize("<red>[WorldGuardless] Failed to replace the WorldGuard jar!"));
                        sender.sendMessage(deserialize("<red>[WorldGuardless] Make sure you have WorldGuard installed or make sure your WorldGuard jar starts with \"worldguard\"."));
                    }

                } catch (IOException e) {
                    tempJar.delete();
                    e.printStackTrace();
                    sender.sendMessage(deserialize("<red>[WorldGuardless] Failed to patch WorldGuardless, please read console!"));
                }
            }
        }
    }

}

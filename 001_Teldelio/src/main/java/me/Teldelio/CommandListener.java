package me.Teldelio;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CommandListener implements Listener{

    private final Main plugin;
    private final FileConfiguration config;

    /**
     * Constructor for the listener class
     *
     * @param plugin Instance of the main plugin
     */
    public CommandListener(Main plugin) {
        this.plugin = plugin;
        // The reference is taken once. The lists and the notify flag are read from it on every
        // event, so entries set later on this configuration apply without registering the listener
        // again.
        this.config = plugin.getConfig();
    }

    /**
     * Listens to all player CommandPreProcessEvents
     * Then it checks if the command is logged/blocked and works accordingly
     *
     * @param event The command preprocess event
     */
    @EventHandler
    public void CommandPreProcessor(PlayerCommandPreprocessEvent event) {
        String command = event.getMessage();
        Player player = event.getPlayer();
        // Logged Part
        for (String s : config.getStringList("logged-commands")) {
            // The match is a case-insensitive prefix, so "/LIST all" matches the entry "/list".
            // Each matching entry logs and notifies again.
            if (command.toLowerCase().startsWith(s.toLowerCase())) {
                plugin.logger.logCommand(command, player);

                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (p.hasPermission("commandlog.notify") && config.getBoolean("notify-in-chat")) {
                        // Sends a message to all users on the server that have the permission commandlog.notify
                        p.sendMessage(String.format("%s[CL] %s%s %sused command: %s%s", ChatColor.DARK_PURPLE, ChatColor.YELLOW, player.getName(), ChatColor.WHITE, ChatColor.GOLD, command));
                    }
                }
            }
        }

        // Blocked Part
        for (String s : config.getStringList("blocked-commands")) {
            // This runs after the logged pass, so a command on both lists is logged once by each
            // pass.
            if (command.toLowerCase().startsWith(s.toLowerCase())) {
                if (player.hasPermission("commandlog.bypass")) {
                    // Logs the command, with /stop || Block Bypassed
                    String cmd = command + " || Block Bypassed";
                    plugin.logger.logCommand(cmd, player);
                } else {
                    // Logs the command, with /stop || Blocked Command, not executed
                    event.setCancelled(true);
                    String cmd = command + " || Blocked Command, Not Executed";
                    plugin.logger.logCommand(cmd, player);
                    player.sendMessage(ChatColor.RED + "That command is blocked!");
                }
            }
        }
    }
}

/*
 * Sets up the plugin's config defaults and the Logger, wires in CommandListener, and answers the
 * /commandlog command. On enable, the config is filled with default command lists before the
 * listener is built, because the listener keeps the config it is given. The clear, add and list
 * subcommands read or change that same config and the Logger, so edits made through "add" reach
 * the listener's next check.
 */
package me.Teldelio;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    /**
     * Stays null until onEnable runs; the listener calls logCommand through this field.
     */
    protected Logger logger = null;

    /**
     * Method to run on enable of the plugin
     */
    @Override
    public void onEnable() {
        loadConfig();
        saveConfig();
        logger = new Logger();
        // Registered last, so the logger already exists when the first command event arrives.
        getServer().getPluginManager().registerEvents(new CommandListener(this), this);
    }

    /**
     * Method to run on disable of the plugin
     */
    @Override
    public void onDisable() {
        saveConfig();
    }

    /**
     * Method to load the config of this plugin. Runs automatically on enable
     */
    public void loadConfig() {
        getConfig().addDefault("logged-commands", new String[]{"/list", "/kill", "//set", "/cl"});
        getConfig().addDefault("blocked-commands", new String[]{"/stop", "/reload"});
        getConfig().addDefault("notify-in-chat", true);
        // Copies the defaults into the live config so saveConfig writes them, while keeping values
        // already in the file.
        getConfig().options().copyDefaults(true);
        saveConfig();
    }

    /**
     * Method to check when the main command is run
     *
     * @param sender  Command sender
     * @param command Command used
     * @param label   Alias used
     * @param args    Array of arguments used
     * @return Boolean
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("commandlog")) {
            if (args.length == 0) {
                sender.sendMessage(ChatColor.GREEN + "Usage - /cl clear|add|list");
                // Returning false lets Bukkit also print the usage message registered for the
                // command.
                return false;
            } else {
                if (args[0].equalsIgnoreCase("clear")) {
                    // Senders that are not players, such as the console, skip the permission check
                    // and always clear.
                    if (sender instanceof Player) {
                        if (sender.hasPermission("commandlog.admin")) {
                            long size = logger.clear();
                            // Integer division drops the remainder, so a returned size of 2500 is
                            // shown as 2.
                            sender.sendMessage(String.format("%s[CL] %sLogfile cleared! Logfile was %s%d %skilobytes big.", ChatColor.DARK_PURPLE, ChatColor.WHITE, ChatColor.YELLOW, size / 1000, ChatColor.WHITE));
                        } else {
                            sender.sendMessage(ChatColor.RED + "You don't have the permission to perform this command!");
                        }
                    } else {
                        long size = logger.clear();
                        sender.sendMessage(String.format("[CL] Logfile cleared! Logfile was %d kilobytes big.", size / 1000));
                    }
                } else if (args[0].equalsIgnoreCase("add")) {
                    if (args.length < 2) {
                        sender.sendMessage(ChatColor.GREEN + "Usage - /cl clear|add|list");
                    } else if (sender.hasPermission("commandlog.admin")) {
                        String item = args[1];
                        // Adding to the config list
                        List<String> list = getConfig().getStringList("logged-commands");
                        // Duplicates are not checked; the listener matches each entry as a
                        // case-insensitive prefix of the typed command.
                        list.add(item);
                        getConfig().set("logged-commands", list);
                        saveConfig();
                        sender.sendMessage(String.format("%s[CL] %sYou %sadded %s%s %sto the list!", ChatColor.DARK_PURPLE, ChatColor.YELLOW, ChatColor.WHITE, ChatColor.GOLD, args[1], ChatColor.WHITE));
                    }
                } else if (args[0].equalsIgnoreCase("list")) {
                    // A bare "/cl list" falls through to the usage message at the end.
                    if (args.length > 1 && args[1].equalsIgnoreCase("logged")) {
                        if (sender.hasPermission("commandlog.admin")) {
                            sender.sendMessage(ChatColor.GREEN + String.valueOf(getConfig().getStringList("logged-commands")));
                        }
                    } else if (args.length > 1 && args[1].equalsIgnoreCase("blocked")) {
                        if (sender.hasPermission("commandlog.admin")) {
                            sender.sendMessage(ChatColor.GREEN + String.valueOf(getConfig().getStringList("blocked-commands")));
                        }
                    } else {
                        sender.sendMessage(ChatColor.GREEN + "Usage - /cl list <List Type> , Blocked or Logged");
                    }
                } else {
                    sender.sendMessage(ChatColor.GREEN + "Usage - /cl clear|add|list");
                }
            }
        }
        // Also returned after successful subcommands, so every path reports false.
        return false;
    }
}

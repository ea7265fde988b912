// Stand-in for the Bukkit API: the server that runs the plug-ins (ConsoleServer is the one here).
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();
}

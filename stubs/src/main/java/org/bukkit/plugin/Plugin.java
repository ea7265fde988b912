// Stand-in for the Bukkit API: the type that a real server's scheduler and plug-in manager take, so the plug-in jars link there too.
package org.bukkit.plugin;

public interface Plugin {
}

// Stand-in for the Bukkit API: a dropped item, the type World.dropItem returns on a real server.
package org.bukkit.entity;

public interface Item {
}

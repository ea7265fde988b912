// Stand-in for the Bukkit API: how a player interacts; the console server only right-clicks blocks.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}

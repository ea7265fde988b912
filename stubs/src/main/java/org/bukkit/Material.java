// Stand-in for the Bukkit API: a few common item types.
package org.bukkit;

public enum Material {
    AIR, APPLE, BREAD, COAL_ORE, COOKED_BEEF, COOKIE, DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT, POTION, STONE;

    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}

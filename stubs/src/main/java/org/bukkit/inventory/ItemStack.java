// Stand-in for the Bukkit API: an amount of one item type, with its damage value.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {

    private final Material type;
    private final int amount;
    private final short damage;

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        this.amount = amount;
        this.damage = damage;
    }

    public Material getType() {
        return type;
    }

    @Override
    public String toString() {
        // Gives "5 STONE:2" for amount 5 and damage 2, where Bukkit gives "ItemStack{STONE x 5}".
        return amount + " " + type + (damage == 0 ? "" : ":" + damage);
    }
}

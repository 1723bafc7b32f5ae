// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit's Item, there is no pickup delay.
 */
public class Item extends Entity {
    private ItemStack itemStack;
    private final UUID thrower;

    public Item(Location location, ItemStack itemStack, UUID thrower) {
        super(UUID.randomUUID(), location);
        this.itemStack = itemStack;
        this.thrower = thrower;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public void setItemStack(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public UUID getThrower() {
        return thrower;
    }
}

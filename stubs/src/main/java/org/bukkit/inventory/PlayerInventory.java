// Stand-in for the Bukkit API.
package org.bukkit.inventory;

import java.util.HashMap;

/** 36 slots of up to 64 items each. */
public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];

    public ItemStack[] getContents() {
        return slots;
    }

    /** Tops up stacks of the same material, then fills empty slots; returns what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack item) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        int amount = item.getAmount();
        for (boolean topUp : new boolean[] {true, false}) {
            for (int slot = 0; slot < slots.length && amount > 0; slot++) {
                if (topUp ? slots[slot] == null || slots[slot].getType() != item.getType() : slots[slot] != null) continue;
                if (slots[slot] == null) slots[slot] = new ItemStack(item.getType(), 0);
                int moved = Math.min(amount, 64 - slots[slot].getAmount());
                slots[slot].setAmount(slots[slot].getAmount() + moved);
                amount -= moved;
            }
        }
        if (amount > 0) leftovers.put(0, new ItemStack(item.getType(), amount));
        return leftovers;
    }
}

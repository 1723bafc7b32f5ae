// Stand-in for the Bukkit API.
package org.bukkit.event.player;

import org.bukkit.entity.*;

/**
 * Not cancellable here, unlike Bukkit's.
 */
public class PlayerDropItemEvent extends PlayerEvent {
    private final Item drop;

    public PlayerDropItemEvent(Player player, Item drop) {
        super(player);
        this.drop = drop;
    }

    public Item getItemDrop() {
        return drop;
    }
}

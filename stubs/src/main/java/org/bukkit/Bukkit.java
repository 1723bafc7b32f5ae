// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.*;

import org.bukkit.entity.*;
import org.bukkit.scheduler.BukkitScheduler;

/** Hands each call on to the running server. */
public final class Bukkit {
    static Server server;

    public static Server getServer() {
        return server;
    }

    /**
     * Bukkit offers no such static method; each World lists its entities.
     */
    public static List<Entity> getEntities() {
        return server.entities;
    }

    public static Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public static List<Player> getOnlinePlayers() {
        return server.entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }
}

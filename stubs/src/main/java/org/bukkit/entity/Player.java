// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.*;

import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

/** The id comes from the name, so a player who rejoins has the same one. */
public class Player extends Entity implements CommandSender {
    private final String name;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<String, FixedMetadataValue> metadata = new HashMap<>();

    public Player(String name, boolean op, Location location) {
        super(UUID.nameUUIDFromBytes(name.getBytes()), location);
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print(name + ": " + message);
    }

    /** An operator holds every permission, others none. */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    public void playSound(Location location, String sound, float volume, float pitch) {
        Bukkit.getServer().print(name + " hears " + sound);
    }

    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, double speed) {
        Bukkit.getServer().print(name + " sees " + count + " " + particle + " at " + location);
    }

    /**
     * One value per key, so a second plug-in overwrites the first; Bukkit keeps one value per
     * plug-in.
     */
    public void setMetadata(String key, FixedMetadataValue value) {
        metadata.put(key, value);
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    public List<FixedMetadataValue> getMetadata(String key) {
        return hasMetadata(key) ? List.of(metadata.get(key)) : List.of();
    }

    /**
     * Ignores the plug-in and drops the key, where Bukkit removes only that plug-in's value.
     */
    public void removeMetadata(String key, JavaPlugin plugin) {
        metadata.remove(key);
    }
}

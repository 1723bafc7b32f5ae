// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.*;

import org.bukkit.*;

public class Entity {
    private final UUID id;
    private Location location;

    public Entity(UUID id, Location location) {
        this.id = id;
        this.location = location;
    }

    public UUID getUniqueId() {
        return id;
    }

    /**
     * Gives the world name as text, where Bukkit gives a World.
     */
    public String getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location;
    }

    public void teleport(Location location) {
        this.location = location;
    }

    public void remove() {
        Bukkit.getEntities().remove(this);
    }

    /** The other entities of this world inside the box that reaches x, y and z blocks each way. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (Entity entity : Bukkit.getEntities()) {
            Location at = entity.location;
            if (entity != this && at.getWorld().equals(getWorld()) && Math.abs(at.getX() - location.getX()) <= x
                    && Math.abs(at.getY() - location.getY()) <= y && Math.abs(at.getZ() - location.getZ()) <= z) {
                nearby.add(entity);
            }
        }
        return nearby;
    }
}

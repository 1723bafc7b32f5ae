// Stand-in for the Bukkit API.
package org.bukkit;

public enum Material {
    BONE, COBBLESTONE, DIAMOND, DIRT, ROTTEN_FLESH, STONE
}

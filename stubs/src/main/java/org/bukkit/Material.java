// Stand-in for the Bukkit API.
package org.bukkit;

public enum Material {
    BONE, DIAMOND, DIRT, ROTTEN_FLESH, STONE
}

// Stand-in for the Bukkit API.
package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

public class FixedMetadataValue {
    private final Object value;

    public FixedMetadataValue(JavaPlugin owner, Object value) {
        this.value = value;
    }

    public long asLong() {
        // Non-numbers give 0, where Bukkit also parses numeric text.
        return value instanceof Number number ? number.longValue() : 0;
    }
}

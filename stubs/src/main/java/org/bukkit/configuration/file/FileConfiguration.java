// Stand-in for the Bukkit API.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.yaml.snakeyaml.*;

/** The top-level keys of a YAML file. */
public class FileConfiguration {
    /**
     * A dotted path such as a.b is one top-level key here, where Bukkit reads into nested
     * sections.
     */
    private Map<String, Object> values;
    private Map<String, Object> defaults;

    public FileConfiguration(File file, InputStream defaults) {
        try (defaults; InputStream in = file.exists() ? new FileInputStream(file) : null) {
            this.values = read(in);
            this.defaults = read(defaults);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, Object> read(InputStream in) {
        Map<String, Object> map = in == null ? null : new Yaml().load(in);
        return map == null ? new LinkedHashMap<>() : map;
    }

    public void save(File file) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try {
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), new Yaml(options).dump(values));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration options() {
        return this;
    }

    /** With true, every default that the file lacks is copied in, so that saving writes it. */
    public FileConfiguration copyDefaults(boolean copy) {
        if (copy) defaults.forEach(values::putIfAbsent);
        return this;
    }

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return values.get(path) instanceof Number value ? value.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return values.get(path) instanceof Number value ? value.doubleValue() : def;
    }

    public List<String> getStringList(String path) {
        // Turns every element into text, where Bukkit keeps only strings and wrapped primitives.
        return values.get(path) instanceof List<?> items ? items.stream().map(String::valueOf).toList() : List.of();
    }
}

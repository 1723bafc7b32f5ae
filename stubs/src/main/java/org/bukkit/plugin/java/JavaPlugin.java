// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.*;

import org.bukkit.*;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
    private File configFile;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the server before onEnable, with the name from plugin.yml. */
    public void init(String name, File dataFolder) {
        configFile = new File(dataFolder, "config.yml");
        logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                Bukkit.getServer().print("[" + getName() + "] " + record.getMessage());
            }
        };
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public PluginCommand getCommand(String name) {
        return getServer().getCommand(name);
    }

    public Logger getLogger() {
        return logger;
    }

    public FileConfiguration getConfig() {
        if (config == null) config = new FileConfiguration(configFile, getClass().getClassLoader().getResourceAsStream("config.yml"));
        return config;
    }

    /** The next getConfig reads config.yml again. */
    public void reloadConfig() {
        config = null;
    }

    public void saveConfig() {
        getConfig().save(configFile);
    }

    /** Writes the defaults when there is no config.yml yet. */
    public void saveDefaultConfig() {
        if (!configFile.exists()) getConfig().copyDefaults(true).save(configFile);
    }
}

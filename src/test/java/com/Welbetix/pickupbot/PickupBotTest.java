/*
 * Drives the PickupBot plug-in through the scripted Server. Each test may write a config.yml into
 * a temporary root, loads the plug-in from the test class path, then runs text actions and checks
 * what was printed, players' inventories and items on the ground. Later run calls go on with the
 * server of the latest start, and each returns only the output since the previous call.
 */
package com.Welbetix.pickupbot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PickupBotTest {

    @TempDir
    File folder;
    private Server server;

    /** Starts the stand-in server with this config.yml, if any; returns what the actions printed. */
    private String start(String config, String... actions) throws Exception {
        if (config != null) {
            new File(folder, "plugins/PickupBot").mkdirs();
            Files.writeString(configFile(), config);
        }
        // The constructor must come first: it makes this server the one Bukkit returns, which the
        // plug-in's logger and getCommand need as soon as load enables it.
        server = new Server(folder);
        server.load(getClass().getClassLoader());
        return server.run(actions);
    }

    private Path configFile() {
        return new File(folder, "plugins/PickupBot/config.yml").toPath();
    }

    @Test
    void enablesWritesMissingKeysBackAndDisables() throws Exception {
        // The file sets only collection-radius, so blacklisted-blocks: [] appearing afterwards
        // shows that missing keys were added and saved while the given value was kept.
        assertTrue(start("collection-radius: 3.0\n").contains("PickupBot has been enabled!"));
        String config = Files.readString(configFile());
        assertTrue(config.contains("collection-radius: 3.0") && config.contains("blacklisted-blocks: []"));
        assertTrue(server.run("stop").contains("PickupBot has been disabled!"));
    }

    @Test
    void toggleFlipsFromTheDefault() throws Exception {
        assertTrue(start(null, "join Alice", "Alice /pickup toggle").endsWith("now DISABLED.\n"));
        assertTrue(server.run("Alice /pickupbot toggle").endsWith("now ENABLED.\n"));
    }

    @Test
    void offCollectsNothingUntilOn() throws Exception {
        // The bone lands one block from Alice at the spawn point 0 64 0, so only her off state
        // keeps it out of her inventory.
        start(null, "join Alice", "Alice /pickup off", "kill BONE 1 1 64 0", "tick 10");
        assertTrue(server.run("inv Alice").endsWith("[]\n"));
        assertTrue(server.run("Alice /pickup on", "tick 10", "inv Alice").endsWith("[BONE x1]\n"));
    }

    @Test
    void statusShowsStateRadiusAndDefault() throws Exception {
        String printed = start("default-enabled: false\n", "join Alice", "Alice /pickup on", "Alice /pickup status");
        assertTrue(printed.contains("status: §aENABLED") && printed.contains("§b5.0 blocks") && printed.contains("Default status: §cDISABLED"));
    }

    @Test
    void helpShowsReloadToAdminsOnly() throws Exception {
        // Any third word after join makes the player an operator, and only operators hold
        // permissions.
        assertTrue(start(null, "join Alice op", "Alice /pickup").contains("/pickup reload"));
        String printed = server.run("join Bob", "Bob /pickup help");
        assertTrue(printed.contains("/pickup toggle") && !printed.contains("reload"));
    }

    @Test
    void reloadReadsTheConfigForAdminsOnly() throws Exception {
        start(null, "join Alice op", "join Bob");
        Files.writeString(configFile(), "collection-radius: 2.0\nblacklisted-items: [bone]\n");
        String printed = server.run("Bob /pickup reload", "Bob /pickup status");
        assertTrue(printed.contains("You don't have permission") && printed.contains("5.0 blocks"));
        assertTrue(server.run("Alice /pickup reload", "Alice /pickup status").contains("2.0 blocks"));
        assertTrue(server.run("kill BONE 1 1 64 0", "tick 10", "items").contains("BONE x1"));
    }

    @Test
    void mistakesAreAnswered() throws Exception {
        // A line starting with / comes from the console; STATUS in capitals is expected to act as
        // status.
        String printed = start(null, "/pickup status", "join Alice", "Alice /pickup fly", "Alice /pickup STATUS");
        assertTrue(printed.contains("console: §cOnly players can use this command."));
        assertTrue(printed.contains("Unknown command. Use /pickup help") && printed.contains("Collection status"));
    }

    @Test
    void tabCompletesTheFirstArgument() throws Exception {
        // tab with no further words passes one empty argument; Bob's typed st still gets his full
        // list, and a second argument gets none.
        String printed = start(null, "join Alice op", "join Bob", "tab Alice pickup", "tab Bob pickupbot st", "tab Bob pickup on x");
        assertTrue(printed.contains("[toggle, on, off, status, help, reload]\n") && printed.contains("[toggle, on, off, status, help]\n"));
        assertTrue(printed.endsWith("completions: []\n"));
    }

    @Test
    void joinNoticeOnlyOnTheFirstJoin() throws Exception {
        // The id comes from the name, so Alice rejoining counts as the same player.
        assertTrue(start(null, "join Alice").contains("is §aenabled"));
        assertFalse(server.run("quit Alice", "join Alice").contains("is §aenabled"));
        assertFalse(start("notify-on-join: false\n", "join Bob").contains("is §aenabled"));
    }

    @Test
    void collectsMobDropsInsideTheBoxLeavingWhatDoesNotFit() throws Exception {
        // Nothing is taken before the tenth tick. The flesh lies 4 blocks off on each axis, about
        // 6.9 away, yet is taken with radius 5, while the bone 6 blocks off along x is not: the
        // reach is a box.
        assertFalse(start(null, "join Alice", "kill ROTTEN_FLESH 2 4 68 4", "kill BONE 1 6 64 0", "tick 9").contains("hears"));
        String printed = server.run("tick 1");
        assertTrue(printed.contains("Alice hears entity.item.pickup") && printed.contains("Alice sees 5 CLOUD"));
        assertTrue(server.run("inv Alice").endsWith("[ROTTEN_FLESH x2]\n"));
        // 36 slots of 64, one holding the flesh, leave room for 35 × 64 = 2240 stone, so 2250 −
        // 2240 = 10 stay on the ground.
        assertTrue(server.run("kill STONE 2250 1 64 0", "tick 10", "items").contains("[BONE x1 at 6.0 64.0 0.0 world, STONE x10 at"));
    }

    @Test
    void blacklistedMaterialsAreNeverCollected() throws Exception {
        start("blacklisted-items: [rotten_flesh]\nblacklisted-blocks: [STONE]\n", "join Alice", "kill ROTTEN_FLESH 1 1 64 0");
        assertTrue(server.run("break Alice STONE 1 64 1", "kill BONE 1 1 64 0", "tick 10", "inv Alice").endsWith("[BONE x1]\n"));
    }

    @Test
    void thrownItemsWaitAndNeedCollectPlayerDrops() throws Exception {
        // A thrown item is not taken by default; with collect-player-drops the dirt is still out
        // after 50 ticks and taken by tick 70.
        assertTrue(start(null, "join Alice", "throw Alice DIRT 1", "tick 100", "inv Alice").endsWith("[]\n"));
        assertTrue(start("collect-player-drops: true\n", "join Alice", "throw Alice DIRT 1", "tick 50", "inv Alice").endsWith("[]\n"));
        assertTrue(server.run("tick 20", "inv Alice").endsWith("[DIRT x1]\n"));
    }

    @Test
    void deathDropsAreLeftAlone() throws Exception {
        assertTrue(start(null, "join Alice", "kill DIAMOND 1 1 64 0", "tick 10", "die Alice", "tick 100", "items").contains("DIAMOND x1"));
    }

    @Test
    void blockDropsAreKeptForTheBreakerFor200Ticks() throws Exception {
        // Bob at the spawn point is one block from the drop and Alice at 3 64 0 is two, yet the
        // stone goes to Alice, who broke it.
        start(null, "join Bob", "join Alice", "tp Alice 3 64 0", "break Alice STONE 1 64 0", "tick 10");
        assertTrue(server.run("inv Alice").endsWith("[STONE x1]\n"));
        // Alice's dirt is still withheld from Bob at tick 190 and reaches him by tick 210.
        assertTrue(server.run("break Alice DIRT 1 64 0", "Alice /pickup off", "tick 190", "inv Bob").endsWith("[]\n"));
        assertTrue(server.run("tick 20", "inv Bob").endsWith("[DIRT x1]\n"));
        start("collect-block-drops: false\n", "join Alice", "join Bob", "Bob /pickup off", "break Bob STONE 1 64 0");
        assertTrue(server.run("break Alice DIRT 1 64 0", "tick 300", "inv Alice").endsWith("[]\n"));
    }
}

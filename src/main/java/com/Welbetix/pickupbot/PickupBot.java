/*
 * Moves dropped item entities near opted-in players into their inventories on a repeating timer,
 * while event listeners tag items that should be skipped. Deaths mark nearby spawns as death
 * drops, and manual drops are shielded for a short time. Block breaks let the nearest recent
 * breaker reserve the spawned drops through the itemOwners map. collectItemsForPlayers runs every
 * collection-delay ticks and checks those sets, the blacklists and the drop-type switches before
 * calling addItem, and cleanupItemOwners prunes reservations every 6000 ticks. Settings are cached
 * in fields by loadConfiguration, which runs before the timers are scheduled.
 */
package com.Welbetix.pickupbot;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

public class PickupBot extends JavaPlugin implements Listener {

    /**
     * Per-player opt-in flags keyed by UUID, held only in memory; a missing entry means the
     * configured default applies.
     */
    private Map<UUID, Boolean> enabledPlayers = new HashMap<>();
    /**
     * UUIDs of items a player threw by hand, kept for 60 ticks (3 s) so that nearby collectors do
     * not grab them straight back.
     */
    private Set<UUID> recentDrops = new HashSet<>();
    /**
     * Item UUIDs spawned close to a fresh death; collection skips them until they are removed 6000
     * ticks later.
     */
    private Set<UUID> deathDrops = new HashSet<>();
    /**
     * Death time in milliseconds per player, removed 200 ticks after the death and read by
     * onItemSpawn.
     */
    private Map<UUID, Long> recentDeaths = new HashMap<>();
    /**
     * Maps an item UUID to the player who reserved it by breaking a block; every other player
     * skips that item.
     */
    private Map<UUID, UUID> itemOwners = new HashMap<>();
    private FileConfiguration config;
    private List<String> blacklistedItems;
    private List<String> blacklistedBlocks;
    private boolean defaultEnabled;
    private boolean collectMobDrops;
    private boolean collectPlayerDrops;
    private boolean collectBlockDrops;
    /**
     * Half-size of the box searched around each player, in blocks along each axis.
     */
    private double radius;
    /**
     * Collection timer period in server ticks; at 20 ticks per second the default of 10 runs twice
     * a second.
     */
    private int collectDelay;
    private boolean playSound;
    private boolean showParticles;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Must come before the scheduling below, because collectDelay is read from the loaded
        // configuration.
        loadConfiguration();

        getServer().getPluginManager().registerEvents(this, this);
        // The handler holds nothing but the plugin reference, so the two instances behave alike.
        getCommand("pickupbot").setExecutor(new CommandHandler(this));
        getCommand("pickup").setExecutor(new CommandHandler(this));

        Bukkit.getScheduler().runTaskTimer(this, this::collectItemsForPlayers, collectDelay, collectDelay);

        // Prunes reservations every 6000 ticks, about five minutes at 20 ticks per second.
        Bukkit.getScheduler().runTaskTimer(this, this::cleanupItemOwners, 6000L, 6000L);

        getLogger().info("PickupBot has been enabled!");
    }

    @Override
    public void onDisable() {
        getLogger().info("PickupBot has been disabled!");
    }

    private void loadConfiguration() {
        config = getConfig();
        // Copies the bundled defaults into the live config and writes it back, so missing keys
        // appear in the saved file; the fallback values below apply only if a key is still absent.
        config.options().copyDefaults(true);
        saveConfig();

        defaultEnabled = config.getBoolean("default-enabled", true);
        collectMobDrops = config.getBoolean("collect-mob-drops", true);
        collectPlayerDrops = config.getBoolean("collect-player-drops", false);
        collectBlockDrops = config.getBoolean("collect-block-drops", true);
        radius = config.getDouble("collection-radius", 5.0);
        collectDelay = config.getInt("collection-delay", 10);
        playSound = config.getBoolean("play-sound", true);
        showParticles = config.getBoolean("show-particles", true);
        blacklistedItems = config.getStringList("blacklisted-items");
        blacklistedBlocks = config.getStringList("blacklisted-blocks");
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Only the first join in this server session seeds the default and sends the notice; a
        // returning player keeps the flag set earlier.
        if (!enabledPlayers.containsKey(player.getUniqueId())) {
            enabledPlayers.put(player.getUniqueId(), defaultEnabled);

            if (defaultEnabled && config.getBoolean("notify-on-join", true)) {
                player.sendMessage("§a[PickupBot] §fAutomatic item collection is §aenabled§f. Use /pickup toggle to disable.");
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        UUID playerId = player.getUniqueId();

        // Stored in wall-clock milliseconds because onItemSpawn compares it against a 2000 ms
        // window; the entry itself is dropped after 200 ticks.
        recentDeaths.put(playerId, System.currentTimeMillis());

        Bukkit.getScheduler().runTaskLater(this, () -> recentDeaths.remove(playerId), 200L);
    }

    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();

        player.removeMetadata("deathLocation", this);
        player.removeMetadata("deathTime", this);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onItemSpawn(ItemSpawnEvent event) {
        // MONITOR runs after other handlers, so a spawn that another plugin cancelled is never
        // tagged.
        if (event.isCancelled()) return;

        Item item = event.getEntity();

        // Items spawning right next to a player who just died are treated as death drops and left alone
        for (Map.Entry<UUID, Long> entry : recentDeaths.entrySet()) {
            Player deadPlayer = Bukkit.getPlayer(entry.getKey());

            // Bukkit.getPlayer returns null for an offline player, so deaths of players who have
            // left are skipped. Distance is measured from the player's current location. Example:
            // an item 4 blocks away 800 ms after the death is tagged, while the same item at 12
            // blocks or 2.5 s later falls through to the block check.
            if (deadPlayer != null && deadPlayer.getWorld().equals(item.getWorld())) {
                double distance = deadPlayer.getLocation().distance(item.getLocation());
                long timeSinceDeath = System.currentTimeMillis() - entry.getValue();

                if (distance < 10 && timeSinceDeath < 2000) {
                    deathDrops.add(item.getUniqueId());

                    Bukkit.getScheduler().runTaskLater(this, () -> deathDrops.remove(item.getUniqueId()), 6000L);
                    // Returning here keeps a death drop from also being reserved by a nearby block
                    // breaker.
                    return;
                }
            }
        }

        // Reserve block drops for the nearest player who just broke a block
        Player closestPlayer = null;
        double closestDistance = Double.MAX_VALUE;

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!player.getWorld().equals(item.getWorld())) continue;

            if (player.hasMetadata("lastBreakLocation") && player.hasMetadata("lastBreakTime")) {
                long lastBreakTime = player.getMetadata("lastBreakTime").get(0).asLong();
                // Only breaks from the last 500 ms count. Among those players, the nearest one
                // within 10 blocks reserves the item for 200 ticks (10 s), or, while block-drop
                // collection is off, until cleanup.
                if (System.currentTimeMillis() - lastBreakTime < 500) {
                    double distance = player.getLocation().distance(item.getLocation());
                    if (distance < 10 && distance < closestDistance) {
                        closestDistance = distance;
                        closestPlayer = player;
                    }
                }
            }
        }

        if (closestPlayer != null) {
            itemOwners.put(item.getUniqueId(), closestPlayer.getUniqueId());

            if (collectBlockDrops) Bukkit.getScheduler().runTaskLater(this, () -> itemOwners.remove(item.getUniqueId()), 200L);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // While block-drop collection is on, only players with collection enabled get the break
        // metadata and reserve block drops. While it is off, every breaker does, so none is collected.
        Player player = event.getPlayer();
        if (collectBlockDrops && !isPlayerEnabled(player)) return;

        player.setMetadata("lastBreakLocation",
                new FixedMetadataValue(this, event.getBlock().getLocation()));
        player.setMetadata("lastBreakTime",
                new FixedMetadataValue(this, System.currentTimeMillis()));
    }

    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Item item = event.getItemDrop();
        recentDrops.add(item.getUniqueId());

        // 60 ticks is three seconds; after that the thrown item can be collected again, subject to
        // collect-player-drops.
        Bukkit.getScheduler().runTaskLater(this, () -> recentDrops.remove(item.getUniqueId()), 60L);
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        if (!collectMobDrops) return;
    }

    public void collectItemsForPlayers() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // isPlayerEnabled falls back to the default, so players with no join recorded by this
            // plugin still follow default-enabled.
            if (isPlayerEnabled(player)) {
                collectNearbyItems(player);
            }
        }
    }

    private void collectNearbyItems(Player player) {
        // getNearbyEntities searches a box reaching radius blocks along each axis; with 5.0 the
        // box is 10 blocks wide, and its corners reach farther than a sphere would.
        Collection<Entity> nearbyEntities = player.getNearbyEntities(radius, radius, radius);

        for (Entity entity : nearbyEntities) {
            if (!(entity instanceof Item)) continue;

            Item item = (Item) entity;

            if (deathDrops.contains(entity.getUniqueId()) || recentDrops.contains(entity.getUniqueId())) {
                continue;
            }

            UUID itemOwner = itemOwners.get(item.getUniqueId());
            // A reserved item goes only to its reserver. An unreserved item goes to whichever
            // enabled player the timer visits first.
            if (itemOwner != null && !itemOwner.equals(player.getUniqueId())) {
                continue;
            }

            ItemStack itemStack = item.getItemStack();

            if (isBlacklisted(itemStack.getType().toString())) continue;
            // Items with a recorded thrower are skipped while collect-player-drops is off, even
            // after their recentDrops entry has expired.
            if (!collectPlayerDrops && item.getThrower() != null) continue;
            if (!collectBlockDrops && itemOwner != null) continue;

            // addItem returns the leftovers keyed by argument index, so with one stack passed only
            // key 0 can appear. Example: a 64-stack with room for 40 leaves 24 under key 0.
            HashMap<Integer, ItemStack> remaining = player.getInventory().addItem(itemStack);

            if (remaining.isEmpty()) {
                if (playSound) {
                    player.playSound(player.getLocation(), "entity.item.pickup", 0.2f, 1.0f);
                }

                if (showParticles) {
                    player.spawnParticle(Particle.CLOUD, item.getLocation(), 5, 0.2, 0.2, 0.2, 0.02);
                }

                // The reservation is dropped together with the entity, so the map keeps no id of
                // an item that is gone.
                itemOwners.remove(item.getUniqueId());
                entity.remove();
            } else {
                // On a partial fit the stack on the ground shrinks, keeps any reservation, and is
                // tried again on the next timer run.
                item.setItemStack(remaining.get(0));
            }
        }
    }

    private void cleanupItemOwners() {
        // An entry survives only if its item lies within 50 blocks on each axis of some online
        // player; reservations for items farther away or gone are removed, and with nobody online
        // the map empties.
        itemOwners.entrySet().removeIf(entry -> {
            UUID itemId = entry.getKey();
            boolean exists = false;

            for (Player player : Bukkit.getOnlinePlayers()) {
                for (Entity entity : player.getNearbyEntities(50, 50, 50)) {
                    if (entity.getUniqueId().equals(itemId)) {
                        exists = true;
                        break;
                    }
                }
                if (exists) break;
            }

            return !exists;
        });
    }

    private boolean isBlacklisted(String materialName) {
        // Both lists are checked alike against the material name, ignoring case, so "diamond"
        // matches DIAMOND.
        for (String blacklisted : blacklistedItems) {
            if (materialName.equalsIgnoreCase(blacklisted)) return true;
        }

        for (String blacklisted : blacklistedBlocks) {
            if (materialName.equalsIgnoreCase(blacklisted)) return true;
        }

        return false;
    }

    public boolean isPlayerEnabled(Player player) {
        // getOrDefault keeps a player with no stored entry on the current default without creating
        // an entry.
        return enabledPlayers.getOrDefault(player.getUniqueId(), defaultEnabled);
    }

    public void setPlayerEnabled(Player player, boolean enabled) {
        enabledPlayers.put(player.getUniqueId(), enabled);
    }

    public boolean togglePlayerEnabled(Player player) {
        boolean newValue = !isPlayerEnabled(player);
        setPlayerEnabled(player, newValue);
        return newValue;
    }

    public double getRadius() {
        return radius;
    }

    public boolean isDefaultEnabled() {
        return defaultEnabled;
    }

    @Override
    public void reloadConfig() {
        // super.reloadConfig rereads the file from disk. loadConfiguration then refreshes the
        // cached fields, which the collection timer reads on its next run.
        super.reloadConfig();
        loadConfiguration();
    }
}

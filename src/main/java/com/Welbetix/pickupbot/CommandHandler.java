/*
 * Handles the /pickup and /pickupbot commands for players. The first argument picks a subcommand
 * that reads or changes the caller's collection flag through the plugin, reloads settings for
 * holders of pickupbot.admin, or prints help. Tab completion offers the same subcommand names.
 * Per-player state lives in the plugin; this class only routes input to it and reports the result
 * in chat.
 */
package com.Welbetix.pickupbot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class CommandHandler implements CommandExecutor, TabCompleter {

    /**
     * Plugin instance that holds every per-player flag and configured value; each subcommand reads
     * or writes through it.
     */
    private final PickupBot plugin;

    public CommandHandler(PickupBot plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks are refused because every subcommand acts on the sender's own
        // UUID; returning true still stops Bukkit from printing the usage text.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        Player player = (Player) sender;

        if (args.length == 0) {
            showHelp(player);
            return true;
        }

        // Matching ignores case, so "/pickup TOGGLE" behaves like "toggle", and any arguments
        // after the first are ignored.
        switch (args[0].toLowerCase()) {
            case "toggle":
                togglePickup(player);
                break;
            case "on":
                enablePickup(player);
                break;
            case "off":
                disablePickup(player);
                break;
            case "status":
                showStatus(player);
                break;
            case "help":
                showHelp(player);
                break;
            case "reload":
                if (player.hasPermission("pickupbot.admin")) {
                    // Goes through the plugin's overridden reloadConfig, which rereads the file
                    // and refreshes the cached radius, blacklists and collection switches.
                    plugin.reloadConfig();
                    player.sendMessage(ChatColor.GREEN + "[PickupBot] Configuration reloaded.");
                } else {
                    player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
                }
                break;
            default:
                player.sendMessage(ChatColor.RED + "Unknown command. Use /pickup help for available commands.");
                break;
        }
        return true;
    }

    private void togglePickup(Player player) {
        // The plugin flips whatever isPlayerEnabled reports, so a player with no stored entry
        // starts from the configured default: with the default on, the first toggle yields false
        // and stores it.
        boolean newState = plugin.togglePlayerEnabled(player);
        if (newState) {
            player.sendMessage(ChatColor.GREEN + "[PickupBot] Automatic item collection is now ENABLED.");
        } else {
            player.sendMessage(ChatColor.RED + "[PickupBot] Automatic item collection is now DISABLED.");
        }
    }

    private void enablePickup(Player player) {
        // Stores the flag explicitly, so it keeps applying even if the configured default is
        // changed and reloaded later.
        plugin.setPlayerEnabled(player, true);
        player.sendMessage(ChatColor.GREEN + "[PickupBot] Automatic item collection is now ENABLED.");
    }

    private void disablePickup(Player player) {
        plugin.setPlayerEnabled(player, false);
        player.sendMessage(ChatColor.RED + "[PickupBot] Automatic item collection is now DISABLED.");
    }

    private void showStatus(Player player) {
        boolean enabled = plugin.isPlayerEnabled(player);
        player.sendMessage(ChatColor.GOLD + "---- PickupBot Status ----");
        // Shows the caller's effective flag, which is the stored value or, when none is stored,
        // the default.
        player.sendMessage(ChatColor.YELLOW + "Collection status: " + (enabled ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
        player.sendMessage(ChatColor.YELLOW + "Collection radius: " + ChatColor.AQUA + plugin.getRadius() + " blocks");
        player.sendMessage(ChatColor.YELLOW + "Default status: " + (plugin.isDefaultEnabled() ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
    }

    private void showHelp(Player player) {
        player.sendMessage(ChatColor.GOLD + "---- PickupBot Commands ----");
        player.sendMessage(ChatColor.YELLOW + "/pickup toggle " + ChatColor.WHITE + "- Toggle automatic item collection");
        player.sendMessage(ChatColor.YELLOW + "/pickup on " + ChatColor.WHITE + "- Enable automatic item collection");
        player.sendMessage(ChatColor.YELLOW + "/pickup off " + ChatColor.WHITE + "- Disable automatic item collection");
        player.sendMessage(ChatColor.YELLOW + "/pickup status " + ChatColor.WHITE + "- Show your current settings");
        player.sendMessage(ChatColor.YELLOW + "/pickup help " + ChatColor.WHITE + "- Show this help message");

        // The reload line is listed only for players who can actually run it.
        if (player.hasPermission("pickupbot.admin")) {
            player.sendMessage(ChatColor.YELLOW + "/pickup reload " + ChatColor.WHITE + "- Reload the configuration");
        }

        player.sendMessage(ChatColor.GOLD + "----------------------------");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Completions are offered only for the first argument and are returned in full, not
        // filtered by the partial text already typed; later arguments get an empty list.
        if (args.length == 1) {
            List<String> completions = new ArrayList<>(Arrays.asList("toggle", "on", "off", "status", "help"));
            if (sender.hasPermission("pickupbot.admin")) {
                completions.add("reload");
            }
            return completions;
        }
        return new ArrayList<>();
    }
}

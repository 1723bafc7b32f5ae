// Stand-in for a Minecraft server: it loads the plug-in jars that its main is given and carries out
// one action a line from standard input (see the README), printing what players are sent.
package org.bukkit;

import java.io.*;
import java.net.*;
import java.util.*;

import org.bukkit.block.Block;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Unlike Bukkit, where Server is an interface and the console a separate sender, this class is the
 * console too, so commands it runs get it as their sender.
 */
public class Server implements CommandSender {
    private final File root;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final StringBuilder output = new StringBuilder();
    private int read;
    final List<Entity> entities = new ArrayList<>();
    final BukkitScheduler scheduler = new BukkitScheduler();

    public Server(File root) {
        this.root = root;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        for (String jar : args) {
            server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, Server.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = ""; !line.equals("stop"); ) {
            line = Objects.requireNonNullElse(in.readLine(), "stop").trim();
            try {
                server.run(line);
            } catch (RuntimeException e) {
                server.print("error: " + e);
            }
        }
    }

    /** Reads plugin.yml, creates the main class, binds the commands and enables it. */
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(name, new File(root, "plugins/" + name));
        ((Map<?, ?>) description.get("commands")).keySet().forEach(command -> commands.put((String) command, new PluginCommand()));
        plugins.add(plugin);
        // Each plug-in is enabled as soon as it is loaded, where Bukkit loads every plug-in before
        // enabling any.
        plugin.onEnable();
    }

    /** Carries out the actions and returns what was printed since the last call. */
    public String run(String... actions) {
        for (String action : actions) act(action);
        String printed = output.substring(read);
        read = output.length();
        return printed;
    }

    private void act(String action) {
        String[] w = action.trim().split("\\s+");
        switch (w[0]) {
            case "join" -> {
                Player player = new Player(w[1], w.length > 2, spawnPoint());
                entities.add(player);
                print(w[1] + " joined");
                call(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                entities.remove(player(w[1]));
                print(w[1] + " left");
            }
            case "tp" -> player(w[1]).teleport(location(w, 2, w.length > 5 ? w[5] : "world"));
            case "inv" -> print(w[1] + " has " + Arrays.stream(player(w[1]).getInventory().getContents()).filter(Objects::nonNull).toList());
            case "items" -> print("on the ground: " + entities.stream().filter(Item.class::isInstance)
                    .map(item -> ((Item) item).getItemStack() + " at " + item.getLocation()).toList());
            case "kill" -> {
                Location at = location(w, 3, "world");
                call(new EntityDeathEvent(new Entity(UUID.randomUUID(), at)));
                drop(new Item(at, stack(w[1], w[2]), null));
            }
            case "break" -> {
                Location at = location(w, 3, "world");
                if (!call(new BlockBreakEvent(new Block(at), player(w[1])))) drop(new Item(at, stack(w[2], "1"), null));
            }
            case "throw" -> {
                Item item = new Item(player(w[1]).getLocation(), stack(w[2], w[3]), player(w[1]).getUniqueId());
                call(new PlayerDropItemEvent(player(w[1]), item));
                entities.add(item);
            }
            case "die" -> {
                call(new PlayerDeathEvent(player(w[1])));
                ItemStack[] contents = player(w[1]).getInventory().getContents();
                for (ItemStack stack : contents) if (stack != null) drop(new Item(player(w[1]).getLocation(), stack, null));
                Arrays.fill(contents, null);
            }
            case "respawn" -> {
                call(new PlayerRespawnEvent(player(w[1])));
                player(w[1]).teleport(spawnPoint());
            }
            case "tick" -> {
                for (int tick = Integer.parseInt(w[1]); tick > 0; tick--) scheduler.tick();
            }
            case "tab" -> print("completions: " + command(w[2]).tabComplete(player(w[1]), w[2],
                    w.length > 3 ? Arrays.copyOfRange(w, 3, w.length) : new String[] {""}));
            case "stop" -> plugins.forEach(JavaPlugin::onDisable);
            default -> {
                int at = w[0].startsWith("/") ? 0 : 1;
                if (at == 1 && (w.length < 2 || !w[1].startsWith("/"))) throw new IllegalArgumentException("unknown action: " + action);
                String label = w[at].substring(1);
                command(label).execute(at == 0 ? this : player(w[0]), label, Arrays.copyOfRange(w, at + 1, w.length));
            }
        }
    }

    private boolean call(Event event) {
        pluginManager.callEvent(event);
        return event.isCancelled();
    }

    private void drop(Item item) {
        if (!call(new ItemSpawnEvent(item))) entities.add(item);
    }

    private Player player(String name) {
        return Bukkit.getOnlinePlayers().stream().filter(player -> player.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(name + " is not online"));
    }

    private PluginCommand command(String label) {
        return Objects.requireNonNull(commands.get(label), "unknown command: /" + label);
    }

    private static Location spawnPoint() {
        return new Location("world", 0, 64, 0);
    }

    private static Location location(String[] w, int at, String world) {
        return new Location(world, Double.parseDouble(w[at]), Double.parseDouble(w[at + 1]), Double.parseDouble(w[at + 2]));
    }

    private static ItemStack stack(String material, String amount) {
        return new ItemStack(Material.valueOf(material.toUpperCase()), Integer.parseInt(amount));
    }

    /** The console: what it is sent is printed, and it holds every permission. */
    @Override
    public void sendMessage(String message) {
        print("console: " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    /**
     * Not part of Bukkit's Server: player messages, sounds, particles and plug-in log lines all
     * come here, going both to standard output and to the buffer that run reads from.
     */
    public void print(String line) {
        System.out.println(line);
        output.append(line).append('\n');
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }
}

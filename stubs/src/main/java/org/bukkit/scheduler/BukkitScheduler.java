// Stand-in for the Bukkit API.
package org.bukkit.scheduler;

import java.util.*;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks as the server ticks: first after the delay, then every period if there is one. */
public class BukkitScheduler {
    private record Task(Runnable run, long due, long period) {
    }

    private final List<Task> tasks = new ArrayList<>();
    private long now;

    public void runTaskLater(JavaPlugin plugin, Runnable run, long delay) {
        runTaskTimer(plugin, run, delay, 0);
    }

    public void runTaskTimer(JavaPlugin plugin, Runnable run, long delay, long period) {
        tasks.add(new Task(run, now + Math.max(1, delay), period));
    }

    public void tick() {
        now++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.due() > now) continue;
            tasks.remove(task);
            task.run().run();
            if (task.period() > 0) tasks.add(new Task(task.run(), now + task.period(), task.period()));
        }
    }
}

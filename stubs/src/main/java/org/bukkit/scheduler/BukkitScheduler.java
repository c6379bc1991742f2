// Stand-in for the Paper API (not the real Bukkit): synchronous tasks run when the server is told
// to advance ticks; asynchronous ones on one background thread, in the order they were given.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private static final class Task {
        final Plugin plugin;
        final Runnable task;
        final long period;
        long next;

        Task(Plugin plugin, Runnable task, long next, long period) {
            this.plugin = plugin;
            this.task = task;
            this.next = next;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "stand-in async");
        t.setDaemon(true);
        return t;
    });
    private long tick;

    /** Runs on the next tick. */
    public void runTask(Plugin plugin, Runnable task) {
        tasks.add(new Task(plugin, task, tick + 1, -1));
    }

    /** Runs after delay ticks (at least one), then every period ticks. */
    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, tick + Math.max(1, delay), Math.max(1, period)));
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        async.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                plugin.getLogger().log(Level.WARNING, "Async task failed", e);
            }
        });
    }

    public void cancelTasks(Plugin plugin) { tasks.removeIf(t -> t.plugin == plugin); }

    /** Advances the server by n ticks, running every task that falls due. */
    public void advance(long n) {
        for (long i = 0; i < n; i++) {
            tick++;
            for (Task t : new ArrayList<>(tasks)) {
                if (t.next != tick || !tasks.contains(t)) continue;
                if (t.period > 0) t.next += t.period;
                else tasks.remove(t);
                try {
                    t.task.run();
                } catch (RuntimeException e) {
                    t.plugin.getLogger().log(Level.WARNING, "Task failed", e);
                }
            }
        }
    }

    /** Waits until every asynchronous task given so far has finished. */
    public void awaitAsync() {
        try {
            async.submit(() -> {}).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Keeps per-player creative statistics in stats.yml: the last entry time, the session count and
 * the total time spent, under keys that start with the UUID. onEnter and onExit update the
 * in-memory YAML and then schedule an asynchronous save of the whole file.
 */
package ru.garvilin.managers;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import ru.garvilin.GarviLin;
import ru.garvilin.utils.TaskUtil;

public class StatsManager {

    private final GarviLin     plugin;
    private final File            file;
    private       FileConfiguration data;

    public StatsManager(GarviLin plugin) {
        this.plugin = plugin;
        if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
        this.file = new File(plugin.getDataFolder(), "stats.yml");
        try { if (!file.exists()) file.createNewFile(); } catch (IOException ignored) {}
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public synchronized void onEnter(UUID uuid) {
        data.set(uuid + ".last-enter", System.currentTimeMillis());
        // The count starts from 0 for an unknown UUID, so the first entry stores 1.
        int s = data.getInt(uuid + ".sessions", 0);
        data.set(uuid + ".sessions", s + 1);
        saveAsync();
    }

    public synchronized void onExit(UUID uuid, long enterMs) {
        // A start time of 0 or less means no session was running, so nothing is added;
        // TimeLimitManager.stopSession returns 0 in that case.
        if (enterMs <= 0) return;
        // Example: an enter time 90,000 ms before now adds 90,000 to total-time-ms.
        long spent = System.currentTimeMillis() - enterMs;
        long total = data.getLong(uuid + ".total-time-ms", 0L) + spent;
        data.set(uuid + ".total-time-ms", total);
        saveAsync();
    }

    public long getTotalTimeMs(UUID uuid) { return data.getLong(uuid + ".total-time-ms", 0L); }
    public int  getSessions(UUID uuid)    { return data.getInt(uuid + ".sessions", 0); }
    public long getLastEnter(UUID uuid)   { return data.getLong(uuid + ".last-enter", 0L); }

    public void saveAsync() {
        TaskUtil.runTaskAsynchronously(plugin, () -> {
            // Save errors are dropped silently. The lock of onEnter and onExit keeps data still.
            synchronized (this) {
                try { data.save(file); } catch (IOException ignored) {}
            }
        });
    }
}

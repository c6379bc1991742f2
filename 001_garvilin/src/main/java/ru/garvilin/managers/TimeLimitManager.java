/*
 * Meters each player's creative play time against a limit that is renewed every cooldown period,
 * and keeps the totals in time-limits.yml under "<uuid>.used-time" and "<uuid>.last-reset", both
 * in milliseconds. startSession records a start time in memory, and stopSession adds the elapsed
 * span to used-time. Every limit check first calls tryReset. That call opens the first cooldown
 * window, and it zeroes used-time once a window has passed. The file is written by saveFile from
 * saveAll, from savePlayerAsync and from a five-minute timer, and changes to the data share one
 * lock with it.
 */
package ru.garvilin.managers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import ru.garvilin.GarviLin;

public class TimeLimitManager {

    private final GarviLin plugin;
    private final File dataFile;
    private FileConfiguration data;
    private final Map<UUID, Long> sessionStart = new HashMap<>();

    public TimeLimitManager(GarviLin plugin) {
        this.plugin = plugin;

        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }

        this.dataFile = new File(plugin.getDataFolder(), "time-limits.yml");
        try {
            if (!dataFile.exists()) dataFile.createNewFile();
        } catch (IOException e) {
            plugin.getLogger().severe("Cannot create time-limits.yml: " + e.getMessage());
        }
        // A freshly created, empty file loads as an empty configuration, so every read falls back
        // to its default of 0.
        data = YamlConfiguration.loadConfiguration(dataFile);
    }

    public void startSession(UUID uuid) {
        sessionStart.put(uuid, System.currentTimeMillis());
    }

    public synchronized void stopSession(UUID uuid) {
        // Removing the start makes a second stop a no-op, so a session is never counted twice.
        Long start = sessionStart.remove(uuid);
        if (start == null) return;
        long elapsed = System.currentTimeMillis() - start;
        // Example: 30 min already stored plus a 15 min session gives 2,700,000 ms.
        long used = data.getLong(uuid + ".used-time", 0) + elapsed;
        data.set(uuid + ".used-time", used);
    }

    public boolean canUseCreative(Player player) {
        // Если ограничение выключено — креатив всегда доступен
        if (!plugin.getConfigManager().isTimeLimitEnabled()) return true;
        // Если у игрока есть исключение — без ограничений
        if (plugin.getConfigManager().hasUnlimitedCreative(player)) return true;
        UUID uuid = player.getUniqueId();
        int cooldownHours = plugin.getConfigManager().getCooldownHoursForPlayer(player);
        tryReset(uuid, cooldownHours);
        // Example: a 2 h limit is 7,200,000 ms.
        long maxMs = plugin.getConfigManager().getMaxTimeHoursForPlayer(player) * 60L * 60L * 1000L;
        // Only time already folded in by stopSession is compared here; a running session is not
        // added.
        return data.getLong(uuid + ".used-time", 0) < maxMs;
    }

    public long getRemainingMs(Player player) {
        // Если ограничение выключено — возвращаем -1 (безгранично)
        if (!plugin.getConfigManager().isTimeLimitEnabled()) return -1;
        // Если у игрока исключение — возвращаем -1 (безгранично)
        if (plugin.getConfigManager().hasUnlimitedCreative(player)) return -1;
        UUID uuid = player.getUniqueId();
        int cooldownHours = plugin.getConfigManager().getCooldownHoursForPlayer(player);
        tryReset(uuid, cooldownHours);
        long maxMs = plugin.getConfigManager().getMaxTimeHoursForPlayer(player) * 60L * 60L * 1000L;
        long used = data.getLong(uuid + ".used-time", 0);
        Long start = sessionStart.get(uuid);
        // Unlike canUseCreative, the running session is added, so the value falls while the player
        // is in creative.
        if (start != null) used += System.currentTimeMillis() - start;
        // Clamped at zero, so overuse never shows as a negative remainder.
        return Math.max(0, maxMs - used);
    }

    public long getCooldownRemainingMs(Player player) {
        if (!plugin.getConfigManager().isTimeLimitEnabled()) return 0;
        // Uses the player's own cooldown, as tryReset does. Example: 24 h with the reset 20 h ago
        // leaves 4 h.
        long cooldownMs = plugin.getConfigManager().getCooldownHoursForPlayer(player) * 60L * 60L * 1000L;
        long lastReset = data.getLong(player.getUniqueId() + ".last-reset", 0); // 0 = сброс ещё не начинался
        // Checked before the subtraction; otherwise a zero timestamp would give a result clamped
        // to zero.
        if (lastReset == 0) return 0; // таймер ещё не запущен
        return Math.max(0, cooldownMs - (System.currentTimeMillis() - lastReset));
    }

    /**
     * The first call only stamps last-reset and leaves used-time alone. Example: with a 24 h
     * cooldown and the last reset 25 h ago, used-time goes to 0 and the new window starts now. A
     * cooldown of 0 resets on every call.
     */
    private synchronized void tryReset(UUID uuid, int cooldownHours) {
        long lastReset = data.getLong(uuid + ".last-reset", 0);
        long cooldownMs = cooldownHours * 60L * 60L * 1000L;
        long now = System.currentTimeMillis();
        if (lastReset == 0) {
            data.set(uuid + ".last-reset", now);
            return;
        }
        if (now - lastReset >= cooldownMs) {
            data.set(uuid + ".used-time", 0);
            data.set(uuid + ".last-reset", now);
        }
    }

    public void checkAndKick(Player player) {
        if (!plugin.getConfigManager().isTimeLimitEnabled()) return;
        if (plugin.getConfigManager().hasUnlimitedCreative(player)) return;
        // Only players currently in creative are switched.
        if (!plugin.isCreative(player.getUniqueId())) return;
        if (getRemainingMs(player) <= 0) {
            plugin.switchToSurvival(player);
            // Read after the switch; getRemainingMs already ran tryReset, so the timestamp is
            // current.
            long cooldown = getCooldownRemainingMs(player);
            player.sendMessage(plugin.getMessages().getWithPrefix("error.time-limit-reached",
                    "%time%", formatTime(cooldown)));
        }
    }

    public void saveAll() {
        // Iterates over a copy because stopSession removes keys from sessionStart.
        for (UUID uuid : new ArrayList<>(sessionStart.keySet())) stopSession(uuid);
        saveFile();
    }

    /**
     * Учитывает время сессии игрока в данных без записи файла на диск.
     */
    public void savePlayer(UUID uuid) {
        // The added time stays in memory until the next file save.
        stopSession(uuid);
    }

    /**
     * Учитывает время сессии игрока и асинхронно сохраняет данные на диск,
     * не блокируя главный поток.
     */
    public void savePlayerAsync(UUID uuid) {
        stopSession(uuid);
        // Сохраняем файл асинхронно
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, this::saveFile);
    }

    public void startAutoSave() {
        // 20 ticks per second × 60 × 5 = 6000 ticks, so the first save comes after five minutes
        // and then every five minutes, on the main thread.
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::saveFile, 20L * 60 * 5, 20L * 60 * 5);
    }

    // Shares the lock of stopSession and tryReset, so an asynchronous save never meets a change.
    private synchronized void saveFile() {
        try {
            data.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Cannot save time-limits.yml: " + e.getMessage());
        }
    }

    public String formatTime(long ms) {
        if (ms <= 0) return "0 мин.";
        // Integer division drops seconds: 5,400,000 ms gives 90 min, so "1 ч. 30 мин.", and 30,000
        // ms gives "0 мин.".
        long totalMin = ms / (60L * 1000L);
        long hours = totalMin / 60;
        long mins = totalMin % 60;
        if (hours > 0) return hours + " ч. " + mins + " мин.";
        return mins + " мин.";
    }
}

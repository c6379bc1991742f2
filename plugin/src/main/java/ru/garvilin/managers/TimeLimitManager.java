/*
 * Enforces a per-player creative time budget, stored in time-limits.yml as used-time and
 * last-reset under each UUID. startSession records a start time in memory, and stopSession adds
 * the elapsed time to used-time and returns that start, which callers can pass on to
 * StatsManager.onExit. The limit checks first reset used-time once the player's cooldown has
 * passed since last-reset, then compare it with the player's allowed hours. checkAndKick sends the
 * player back to survival when no time remains. The file is written by saveFile, which runs
 * directly, on an asynchronous task or from the repeating timer.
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
import ru.garvilin.utils.TaskUtil;

public class TimeLimitManager {

    private final GarviLin        plugin;
    private final File               file;
    private       FileConfiguration  data;
    // uuid → время начала сессии (мс)
    private final Map<UUID, Long>    sessionStart = new HashMap<>();

    public TimeLimitManager(GarviLin plugin) {
        this.plugin = plugin;
        if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
        this.file = new File(plugin.getDataFolder(), "time-limits.yml");
        try { if (!file.exists()) file.createNewFile(); } catch (IOException ignored) {}
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    // ── Сессии creative ──────────────────────────────────────────────────

    public void startSession(UUID uuid) {
        // Calling this while a session runs replaces the start, so the time before that call is
        // never added.
        sessionStart.put(uuid, System.currentTimeMillis());
    }

    /** Останавливает сессию и возвращает время старта */
    public synchronized long stopSession(UUID uuid) {
        // The entry is removed before the time is added, so a second stop for the same player
        // returns 0 and adds nothing.
        Long start = sessionStart.remove(uuid);
        if (start == null) return 0L;
        long spent = System.currentTimeMillis() - start;
        // Example: a session started 600,000 ms ago with a stored used-time of 1,000,000 stores
        // 1,600,000.
        long used  = data.getLong(uuid + ".used-time", 0L) + spent;
        data.set(uuid + ".used-time", used);
        return start;
    }

    // ── Проверки лимитов ─────────────────────────────────────────────────

    /**
     * Можно ли использовать Creative прямо сейчас.
     * Проверяет лимит времени игрока, сбрасывая его по истечении кулдауна.
     */
    public boolean canUseCreative(Player p) {
        if (!plugin.getConfigManager().isTimeLimitEnabled()) return true;
        if (plugin.getConfigManager().hasUnlimitedCreative(p)) return true;

        UUID uuid = p.getUniqueId();
        tryReset(uuid, plugin.getConfigManager().getCooldownHoursForPlayer(p));
        // Example: 2 allowed hours give 7,200,000 ms, and a used-time of 7,100,000 still allows
        // entry. Unlike getRemainingMs, this check leaves out the running session.
        long limitMs = plugin.getConfigManager().getMaxTimeHoursForPlayer(p) * 3_600_000L;
        return data.getLong(uuid + ".used-time", 0L) < limitMs;
    }

    /** Сколько мс до исчерпания лимита. -1 = безлимит. */
    public long getRemainingMs(Player p) {
        if (!plugin.getConfigManager().isTimeLimitEnabled()) return -1;
        if (plugin.getConfigManager().hasUnlimitedCreative(p)) return -1;

        UUID uuid = p.getUniqueId();
        tryReset(uuid, plugin.getConfigManager().getCooldownHoursForPlayer(p));
        long limitMs = plugin.getConfigManager().getMaxTimeHoursForPlayer(p) * 3_600_000L;
        long used    = data.getLong(uuid + ".used-time", 0L);

        // Учитываем текущую сессию
        Long currentStart = sessionStart.get(uuid);
        // Example: a limit of 7,200,000, a stored 7,000,000 and a session running for 300,000 give
        // max(0, -100,000) = 0.
        if (currentStart != null) {
            used += System.currentTimeMillis() - currentStart;
        }
        return Math.max(0, limitMs - used);
    }

    /** Сколько мс до конца cooldown. 0 = кулдаун не активен. */
    public long getCooldownRemainingMs(Player p) {
        // Uses the player's own cooldown hours, as tryReset does.
        long cooldownMs = plugin.getConfigManager().getCooldownHoursForPlayer(p) * 3_600_000L;
        long lastReset  = data.getLong(p.getUniqueId() + ".last-reset", 0L);
        // A player with no reset stamp has no cooldown.
        if (lastReset == 0) return 0;
        return Math.max(0, cooldownMs - (System.currentTimeMillis() - lastReset));
    }

    private long getCooldownHours() { return plugin.getConfigManager().getCooldownHours(); }

    private synchronized void tryReset(UUID uuid, int cooldownHours) {
        long lastReset = data.getLong(uuid + ".last-reset", 0L);
        long now       = System.currentTimeMillis();
        // The first check for a player only stamps the reset time, so the cooldown window starts
        // at that check.
        if (lastReset == 0) {
            data.set(uuid + ".last-reset", now);
            return;
        }
        // Example: 24 cooldown hours give 86,400,000 ms; once that much has passed, used-time goes
        // back to 0 and the window restarts from now.
        if (now - lastReset >= cooldownHours * 3_600_000L) {
            data.set(uuid + ".used-time", 0);
            data.set(uuid + ".last-reset", now);
        }
    }

    public void checkAndKick(Player p) {
        if (!plugin.getConfigManager().isTimeLimitEnabled()) return;
        if (plugin.getConfigManager().hasUnlimitedCreative(p)) return;
        if (getRemainingMs(p) <= 0) {
            plugin.switchToSurvival(p, "time-limit");
            // The cooldown is read after the switch, from the last-reset stamp kept by tryReset,
            // and shown in the message.
            long cooldown = getCooldownRemainingMs(p);
            p.sendMessage(plugin.getMessages().prefixed(p, "error.time-limit-reached",
                "%time%", formatTime(cooldown)));
        }
    }

    // ── Сохранение ───────────────────────────────────────────────────────

    public void saveAll() {
        // Сохраняем все активные сессии
        new ArrayList<>(sessionStart.keySet()).forEach(this::stopSession);
        // stopSession removes keys, so the loop above walks a copy of the key set; all stopped
        // sessions then go out in this single file write.
        saveFile();
    }

    /** Останавливает сессию игрока без записи файла */
    public void savePlayer(UUID uuid) {
        // Adds the elapsed time to the YAML in memory only; a later saveFile, for example from the
        // autosave timer, writes it.
        stopSession(uuid);
    }

    public void savePlayerAsync(UUID uuid) {
        stopSession(uuid);
        TaskUtil.runTaskAsynchronously(plugin, this::saveFile);
    }

    /**
     * 6000 ticks at the standard 20 ticks per second is 300 seconds, used as both the first delay
     * and the period.
     */
    public void startAutoSave() {
        // Каждые 5 минут
        TaskUtil.runTaskTimer(plugin, this::saveFile, 6000L, 6000L);
    }

    // Shares the lock of stopSession and tryReset, so an asynchronous save never meets a change.
    private synchronized void saveFile() {
        try { data.save(file); } catch (IOException ignored) {}
    }

    // ── Вспомогательные ──────────────────────────────────────────────────

    public String formatTime(long ms) {
        // Example: 5,430,000 ms gives 1 hour and 30 minutes, "1 ч. 30 мин.", while anything under
        // a minute, such as 59,000, gives "0 мин.".
        if (ms <= 0) return "0 мин.";
        long h = ms / 3_600_000;
        long m = (ms % 3_600_000) / 60_000;
        if (h > 0) return h + " ч. " + m + " мин.";
        return m + " мин.";
    }

    /**
     * Returns 0 when no session is running, which StatsManager.onExit treats as nothing to add.
     */
    public long getSessionStart(UUID uuid) { return sessionStart.getOrDefault(uuid, 0L); }
}

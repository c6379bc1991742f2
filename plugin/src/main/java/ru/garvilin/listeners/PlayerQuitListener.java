/*
 * On every quit, closes out a creative player's state. It stops and records the session, saves the
 * creative inventory, restores survival, resets mode and logs the exit with reason "quit". A
 * survival player only has their inventory saved. Time-limit data and the inventory file are then
 * saved asynchronously, and the player's inventory cache is cleared.
 */
package ru.garvilin.listeners;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

import ru.garvilin.GarviLin;

public class PlayerQuitListener implements Listener {

    private final GarviLin plugin;

    public PlayerQuitListener(GarviLin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        UUID uuid = p.getUniqueId();

        // The mode is read before setMode clears it, because it chooses which branch runs.
        boolean wasCreative = plugin.isCreative(uuid);

        // Same order as the kick handler: stop the session for its length, then save creative
        // before loading survival.
        if (wasCreative) {
            long sessionMs = plugin.getTimeLimitManager().stopSession(uuid);
            plugin.getStatsManager().onExit(uuid, sessionMs);
            plugin.getInventoryManager().saveCreative(p);
            plugin.getInventoryManager().loadSurvival(p);
            p.setGameMode(GameMode.SURVIVAL);
            plugin.setMode(uuid, false);
            plugin.getLogManager().logExit(p, "quit");
        } else {
            plugin.getInventoryManager().saveSurvival(p);
        }

        // Async сохранения не блокируют main thread
        plugin.getTimeLimitManager().savePlayerAsync(uuid);
        plugin.getInventoryManager().saveFileAsync();
        // The cache entry is cleared only after both async saves have been started.
        plugin.getInventoryManager().clearCache(uuid);   // освобождаем RAM
    }
}

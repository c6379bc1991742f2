/*
 * On a kick that still stands at MONITOR, ends a creative player's session and records it in the
 * stats. It swaps their creative inventory out for the survival one, forces survival and logs the
 * exit with reason "kick". Survival players just have their inventory saved. The player's
 * time-limit data is then saved on the calling thread.
 */
package ru.garvilin.listeners;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;

import ru.garvilin.GarviLin;

public class PlayerKickListener implements Listener {

    private final GarviLin plugin;

    public PlayerKickListener(GarviLin plugin) {
        this.plugin = plugin;
    }

    // MONITOR sees the final outcome: a kick that another plugin cancelled changes nothing here.
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onKick(PlayerKickEvent e) {
        Player p = e.getPlayer();
        UUID uuid = p.getUniqueId();

        boolean wasCreative = plugin.isCreative(uuid);

        // Закрываем сессию
        if (wasCreative) {
            // The session is stopped first because its length in milliseconds is what onExit
            // records.
            long sessionMs = plugin.getTimeLimitManager().stopSession(uuid);
            plugin.getStatsManager().onExit(uuid, sessionMs);

            // The creative inventory is saved before the survival one is loaded; reversing these
            // would store survival items as creative.
            plugin.getInventoryManager().saveCreative(p);
            plugin.getInventoryManager().loadSurvival(p);
            p.setGameMode(GameMode.SURVIVAL);
            // After this the player is no longer tracked as creative, so any later quit handling
            // takes its survival branch.
            plugin.setMode(uuid, false);

            plugin.getLogManager().logExit(p, "kick");
        } else {
            plugin.getInventoryManager().saveSurvival(p);
        }

        // Runs on both branches and, unlike the quit handler, is synchronous.
        plugin.getTimeLimitManager().savePlayer(uuid);
    }
}

/*
 * When a player is kicked, this listener restores survival for a player in creative. It stops the
 * time session and stores the creative items before loading the survival set back. A player
 * already in survival just has their inventory saved. In both cases the time-limit data is then
 * saved synchronously.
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

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onKick(PlayerKickEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // Если в креативе — переводим на выживание и сохраняем креативные данные
        if (plugin.isCreative(uuid)) {
            // Останавливаем сессию таймера
            plugin.getTimeLimitManager().stopSession(uuid);

            plugin.getInventoryManager().saveCreative(player);
            plugin.getInventoryManager().loadSurvival(player);
            player.setGameMode(GameMode.SURVIVAL);
            // Clearing the flag here means the quit event that follows a kick takes the survival
            // branch and saves the restored survival inventory.
            plugin.setMode(uuid, false);
        } else {
            // Если в выживании — сохраняем инвентарь выживания
            plugin.getInventoryManager().saveSurvival(player);
        }
        
        // Сохраняем данные таймера игрока
        plugin.getTimeLimitManager().savePlayer(uuid);
    }
}

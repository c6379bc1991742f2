package ru.garvilin.listeners;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

import ru.garvilin.GarviLin;

/**
 * Final per-player save when a player leaves. After it, the player's cached inventory data is
 * dropped.
 */
public class PlayerQuitListener implements Listener {

    private final GarviLin plugin;

    public PlayerQuitListener(GarviLin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // Если игрок в креативе при выходе:
        // 1. Останавливаем сессию таймера
        // 2. Сохраняем текущий (креативный) инвентарь
        // 3. Загружаем выживание и переключаем режим игры
        // 4. Снимаем режим
        if (plugin.isCreative(uuid)) {
            // Останавливаем сессию — фиксируем использованное время
            plugin.getTimeLimitManager().stopSession(uuid);

            // The creative inventory is stored before survival is loaded; swapping the two calls
            // would store survival items as creative.
            plugin.getInventoryManager().saveCreative(player);
            plugin.getInventoryManager().loadSurvival(player);
            player.setGameMode(GameMode.SURVIVAL);
            plugin.setMode(uuid, false);
        } else {
            // Если в выживании — сохраняем инвентарь выживания
            plugin.getInventoryManager().saveSurvival(player);
        }

        // Сохраняем данные таймера игрока
        plugin.getTimeLimitManager().savePlayerAsync(uuid);

        // Асинхронно записываем файл инвентарей и очищаем кэш игрока
        plugin.getInventoryManager().saveFileAsync();
        // Called after saveFileAsync, so the player's entries are still in the cache when the
        // write is requested.
        plugin.getInventoryManager().clearCache(uuid);
    }
}

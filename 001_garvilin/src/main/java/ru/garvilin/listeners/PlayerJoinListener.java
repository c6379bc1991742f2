package ru.garvilin.listeners;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

import ru.garvilin.GarviLin;

public class PlayerJoinListener implements Listener {

    private final GarviLin plugin;

    public PlayerJoinListener(GarviLin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // При заходе ВСЕГДА начинаем в режиме выживания
        plugin.setMode(uuid, false);
        // Mode and game mode are reset before inventories are touched, so each join starts in
        // survival whatever state was left before.
        player.setGameMode(GameMode.SURVIVAL);

        // Если у игрока нет сохранённого выживания — создаём его сейчас,
        // чтобы быть уверенными что инвентарь существует перед любым переключением
        if (!plugin.getInventoryManager().hasSurvival(uuid)) {
            // On a first join the current inventory becomes the stored survival inventory, so
            // later switches always have one to load.
            plugin.getInventoryManager().saveSurvival(player);
        } else {
            // Загружаем сохранённый инвентарь выживания
            plugin.getInventoryManager().loadSurvival(player);
        }
    }
}

/*
 * Stops players whom the plugin marks as creative, looked up by UUID, from right-clicking armor
 * stands: the interaction is cancelled and a prefixed error message goes to that player. Other
 * players' clicks and other entities pass untouched.
 */
package ru.garvilin.listeners;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;

import ru.garvilin.GarviLin;

public class ArmorStandListener implements Listener {

    private final GarviLin plugin;

    public ArmorStandListener(GarviLin plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST priority runs this before other handlers, and ignoreCancelled false means it still
     * runs on events already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onInteractAtEntity(PlayerInteractAtEntityEvent event) {
        Player player = event.getPlayer();

        // Проверяем, находится ли игрок в креативе
        if (!plugin.isCreative(player.getUniqueId())) {
            return;
        }

        // Проверяем, что это стойка для брони
        if (event.getRightClicked() instanceof ArmorStand || event.getRightClicked().getType() == EntityType.ARMOR_STAND) {
            // Отменяем взаимодействие
            event.setCancelled(true);

            // Сообщаем игроку
            player.sendMessage(plugin.getMessages().prefixed(player, "error.cannot-use-armor-stand"));
        }
    }
}

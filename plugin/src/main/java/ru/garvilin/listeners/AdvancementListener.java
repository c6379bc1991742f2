/*
 * Cancels advancement criterion grants for players the plugin tracks as creative, but only while
 * the config option for disabling advancements is on. HIGHEST priority makes it run after
 * lower-priority handlers.
 */
package ru.garvilin.listeners;

import com.destroystokyo.paper.event.player.PlayerAdvancementCriterionGrantEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

import ru.garvilin.GarviLin;

public class AdvancementListener implements Listener {

    private final GarviLin plugin;

    public AdvancementListener(GarviLin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onAdvancement(PlayerAdvancementCriterionGrantEvent event) {
        if (!plugin.getConfigManager().isDisableAdvancements()) return;

        Player player = event.getPlayer();
        if (!plugin.isCreative(player.getUniqueId())) return;

        // Отменяем выдачу критерия достижения
        event.setCancelled(true);
    }
}

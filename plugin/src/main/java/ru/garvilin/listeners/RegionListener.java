package ru.garvilin.listeners;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

import ru.garvilin.GarviLin;

/**
 * Keeps creative players inside their own private region: whoever walks out of it is switched
 * back to survival.
 */
public class RegionListener implements Listener {

    private final GarviLin plugin;

    public RegionListener(GarviLin plugin) {
        this.plugin = plugin;
    }

    // =========================================================
    // ВЫХОД ИЗ ПРИВАТА — ОБРАТНО В ВЫЖИВАНИЕ
    // =========================================================
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (!plugin.isCreative(player.getUniqueId())) return;
        if (!plugin.getConfigManager().isCheckPrivateRegions()) return;

        // Только смена блока — повороты головы и шаги внутри блока не проверяем
        Location from = event.getFrom();
        Location to = event.getTo();
        if (from.getWorld() == to.getWorld() && from.getBlockX() == to.getBlockX()
                && from.getBlockY() == to.getBlockY() && from.getBlockZ() == to.getBlockZ()) return;

        // While the event runs the player still stands at the old spot, and isInPrivateRegion
        // reads the player's location, so the check waits for the next tick.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (!plugin.isCreative(player.getUniqueId())) return;
            if (plugin.getRegionManager().isInPrivateRegion(player)) return;
            plugin.switchToSurvival(player, "region");
            player.sendMessage(plugin.getMessages().prefixed(player, "error.not-in-private"));
        });
    }
}

/*
 * Cancels every inventory opening by a player whom GarviLin marks as creative, but only while the
 * storage-block ban is switched on in its configuration. It runs at HIGHEST priority and tells the
 * player why, in that player's language.
 */
package ru.garvilin.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryOpenEvent;

import ru.garvilin.GarviLin;

/**
 * Stops creative players from opening container inventories while the storage ban is on.
 */
public class InventoryListener implements Listener {

    private final GarviLin plugin;

    public InventoryListener(GarviLin plugin) {
        this.plugin = plugin;
    }

    // =========================================================
    // ЗАПРЕТ ОТКРЫТИЯ КОНТЕЙНЕРОВ
    // =========================================================
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onOpen(InventoryOpenEvent event) {
        // Inventory viewers that are not players are ignored, and the cast below relies on this
        // check.
        if (!(event.getPlayer() instanceof Player)) return;
        Player player = (Player) event.getPlayer();
        if (!plugin.isCreative(player.getUniqueId())) return;
        if (!plugin.getConfigManager().isProhibitStorageBlocks()) return;

        // Cancelling before the message means the refusal holds even if sending the text fails.
        event.setCancelled(true);
        player.sendMessage(plugin.getMessages().prefixed(player, "error.cannot-use-storage"));
    }
}

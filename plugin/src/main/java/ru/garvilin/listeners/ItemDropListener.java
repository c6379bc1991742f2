/*
 * Cancels every item drop by a player flagged creative and tells them the reason.
 */
package ru.garvilin.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;

import ru.garvilin.GarviLin;

public class ItemDropListener implements Listener {

    private final GarviLin plugin;

    public ItemDropListener(GarviLin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDrop(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        // Players missing from the mode map count as survival and drop items normally.
        if (!plugin.isCreative(player.getUniqueId())) return;

        // В креативе запрещаем выбрасывать предметы
        event.setCancelled(true);
        player.sendMessage(plugin.getMessages().prefixed(player, "error.cannot-drop-items"));
    }
}

/*
 * When a player the plugin tracks as creative dies and switch-on-death is enabled, switches them
 * to survival with the reason "death" and sends the switched message.
 */
package ru.garvilin.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

import ru.garvilin.GarviLin;
import ru.garvilin.utils.TaskUtil;

public class PlayerDeathListener implements Listener {

    private final GarviLin plugin;

    public PlayerDeathListener(GarviLin plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR priority means this handler runs after every other death handler.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(PlayerDeathEvent e) {

        Player p = e.getEntity();

        if (!plugin.isCreative(p.getUniqueId()))
            return;

        if (!plugin.getConfigManager().isSwitchOnDeath())
            return;

        // The mode switch and the message are handed to TaskUtil.runTask instead of running inline
        // in the event handler.
        TaskUtil.runTask(plugin, () -> {
            plugin.switchToSurvival(p, "death");
            p.sendMessage(plugin.getMessages().prefixed(p, "mode.switched.survival"));
        });
    }
}

/*
 * Resets every joining player to the survival mode flag and survival game mode. It then records or
 * restores their survival inventory. It also tells the first joining player with garvilin.notify
 * that WorldGuard is unavailable.
 */
package ru.garvilin.listeners;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

import ru.garvilin.GarviLin;

public class PlayerJoinListener implements Listener {

    private final GarviLin plugin;
    /**
     * Static, so it is shared by all listener instances: the WorldGuard notice is sent at most
     * once while the class stays loaded.
     */
    private static boolean wgNotified = false;

    public PlayerJoinListener(GarviLin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();

        // Каждый вход = Survival, всегда в survival при входе
        plugin.setMode(p.getUniqueId(), false);
        p.setGameMode(GameMode.SURVIVAL);

        // With no stored survival inventory, the current one is saved as the baseline. Otherwise
        // the stored one is loaded over what the player is holding.
        if (!plugin.getInventoryManager().hasSurvival(p.getUniqueId())) {
            plugin.getInventoryManager().saveSurvival(p);
        } else {
            plugin.getInventoryManager().loadSurvival(p);
        }

        // The flag is set before the message, so later joins skip the notice even if this player
        // ignores it.
        if (!wgNotified && !plugin.getRegionManager().isWGAvailable()
                && p.hasPermission("garvilin.notify")) {
            wgNotified = true;
            p.sendMessage(plugin.getMessages().prefixed(p, "notify.worldguard-missing"));
        }
    }
}

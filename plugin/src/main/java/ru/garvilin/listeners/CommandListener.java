/*
 * Cancels any command typed by a player flagged creative unless its first word is on the
 * configured whitelist, then logs the blocked command and tells the player.
 */
package ru.garvilin.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

import ru.garvilin.GarviLin;

public class CommandListener implements Listener {

    private final GarviLin plugin;

    public CommandListener(GarviLin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        if (!plugin.isCreative(player.getUniqueId())) return;

        // Убираем слеш для проверки
        String cmd = event.getMessage().toLowerCase();
        if (cmd.startsWith("/")) {
            // Only one leading slash is removed. Because the message is lowercased first, "/Spawn
            // home" becomes "spawn home". A namespaced command like "/minecraft:gamemode" is
            // checked as the whole token "minecraft:gamemode".
            cmd = cmd.substring(1);
        }

        // Берём первое слово — само название команды
        // "gamemode survival" → "gamemode", "spawn" → "spawn"
        String baseCmd = cmd.split(" ")[0];

        // Проверяем по белому списку из конфига
        if (!plugin.getConfigManager().isCommandAllowed(baseCmd)) {
            event.setCancelled(true);
            // The log entry and the message name only the base command, never its arguments.
            plugin.getLogManager().logBlockedCommand(player, baseCmd);
            player.sendMessage(plugin.getMessages().prefixed(player,
                    "error.command-not-allowed",
                    "%command%", baseCmd
            ));
        }
    }
}

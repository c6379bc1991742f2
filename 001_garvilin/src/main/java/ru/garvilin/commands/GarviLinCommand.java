/*
 * Handles /garvilin and its tab completion by turning a player's arguments into calls on the
 * plugin's mode-switch and reload methods. With no arguments it toggles on the stored mode flag.
 * With arguments, the lowercased first word picks survival, creative or reload, and any other word
 * gets the usage message. Every branch returns true, so Bukkit never shows the command's own usage
 * text.
 */
package ru.garvilin.commands;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import ru.garvilin.GarviLin;

public class GarviLinCommand implements CommandExecutor, TabCompleter {

    private final GarviLin plugin;

    public GarviLinCommand(GarviLin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Только игроки могут переключать режимы
        if (!(sender instanceof Player player)) {
            // Non-player senders such as the console stop here, because every branch below acts on
            // a Player's inventory and game mode.
            sender.sendMessage(plugin.getMessages().getMessage("error.only-players"));
            return true;
        }

        // Без аргументов — toggle (переключатель)
        // /garvilin              — переключиться туда-сюда
        // /garvilin c / creat    — принудительно в креатив
        // /garvilin s / surv     — принудительно в выживание
        // /garvilin rl / reload  — перезагрузка конфигов
        if (args.length == 0) {
            // A player missing from the plugin's mode map counts as survival, so the toggle sends
            // them to creative.
            if (plugin.isCreative(player.getUniqueId())) {
                plugin.switchToSurvival(player);
            } else {
                plugin.switchToCreative(player);
            }
            return true;
        }

        // Only args[0] is read, so "/garvilin c now" still switches to creative.
        switch (args[0].toLowerCase()) {
            case "s", "surv", "survival" -> plugin.switchToSurvival(player);
            case "c", "creat", "creative" -> plugin.switchToCreative(player);
            case "rl", "reload" -> {
                // Only reload checks a permission here; the mode switches are not gated in this
                // method.
                if (!player.hasPermission("garvilin.reload")) {
                    player.sendMessage(plugin.getMessages().getWithPrefix("error.no-permission"));
                    return true;
                }
                try {
                    plugin.reloadAll();
                    player.sendMessage(plugin.getMessages().getWithPrefix("command.reload-success"));
                } catch (Exception e) {
                    // A failed reload is caught and its exception message replaces %error%.
                    player.sendMessage(plugin.getMessages().getWithPrefix(
                            "command.reload-error",
                            "%error%", e.getMessage()
                    ));
                }
            }
            default -> player.sendMessage(plugin.getMessages().getWithPrefix("command.usage"));
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) {
            // Only the full words are suggested, whatever was typed; short aliases still work.
            return Arrays.asList("survival", "creative", "reload");
        }
        return List.of();
    }
}

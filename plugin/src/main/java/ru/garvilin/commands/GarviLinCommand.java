/*
 * Handles the player-only main command and its tab completion. With no arguments it toggles
 * between creative and survival. A first argument of survival, creative, reload or stats, or one
 * of their short aliases, selects a single action. Mode changes and reloads are delegated to the
 * plugin. Stats reads the stats and time-limit managers and sends one message per line. Tab
 * completion offers the four subcommand names, and after "stats" it offers online player names.
 */
package ru.garvilin.commands;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import ru.garvilin.GarviLin;
import ru.garvilin.managers.StatsManager;
import ru.garvilin.managers.TimeLimitManager;

public class GarviLinCommand implements CommandExecutor, TabCompleter {

    private final GarviLin plugin;
    /**
     * Day.month.year and 24-hour time. SimpleDateFormat is not thread-safe, and this shared
     * instance is used only by handleStats.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    public GarviLinCommand(GarviLin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Console and command blocks only get the only-players message. Returning true stops
        // Bukkit from echoing the command's usage text.
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getMessages().get("error.only-players"));
            return true;
        }

        Player p = (Player) sender;

        if (args.length == 0) {
            toggle(p);
            return true;
        }

        // The subcommand is lowercased first, so an argument of "C" switches to creative just like
        // "c".
        switch (args[0].toLowerCase()) {

            case "s":
            case "surv":
            case "survival":
                // "command" is the reason string given to switchToSurvival, as opposed to "death"
                // from the death listener.
                plugin.switchToSurvival(p, "command");
                break;

            case "c":
            case "creat":
            case "creative":
                plugin.switchToCreative(p);
                break;

            case "rl":
            case "reload":
                // Only reload checks a permission inside this switch; switching modes here has no
                // permission check.
                if (!p.hasPermission("garvilin.reload")) {
                    p.sendMessage(plugin.getMessages().prefixed(p, "error.no-permission"));
                    return true;
                }
                try {
                    plugin.reloadAll();
                    p.sendMessage(plugin.getMessages().prefixed(p, "command.reload-success"));
                } catch (Exception e) {
                    p.sendMessage(plugin.getMessages().prefixed(p, "command.reload-error",
                            "%error%", e.getMessage()));
                }
                break;

            case "stats":
                handleStats(p, args);
                break;

            // An unknown first argument shows the usage message. Extra arguments are ignored by
            // every branch except stats.
            default:
                p.sendMessage(plugin.getMessages().prefixed(p, "command.usage"));
                break;
        }

        return true;
    }

    // ── Toggle ────────────────────────────────────────────────

    private void toggle(Player p) {
        // Decides from the plugin's stored mode flag, not from the player's current GameMode.
        if (plugin.isCreative(p.getUniqueId()))
            plugin.switchToSurvival(p, "command");
        else
            plugin.switchToCreative(p);
    }

    // ── stats [player] ────────────────────────────────────────

    private void handleStats(Player p, String[] args) {
        // Reading any stats, including your own, requires garvilin.stats.
        if (!p.hasPermission("garvilin.stats")) {
            p.sendMessage(plugin.getMessages().prefixed(p, "error.no-permission"));
            return;
        }

        // Целевой UUID
        UUID target;
        String targetName;

        // Viewing another player needs both garvilin.stats and garvilin.stats.others.
        if (args.length >= 2) {
            if (!p.hasPermission("garvilin.stats.others")) {
                p.sendMessage(plugin.getMessages().prefixed(p, "error.no-permission"));
                return;
            }
            // Bukkit returns an OfflinePlayer for any name. The check below rejects names that
            // have never joined and are not online.
            OfflinePlayer op = Bukkit.getOfflinePlayer(args[1]);
            if (!op.hasPlayedBefore() && !op.isOnline()) {
                p.sendMessage(plugin.getMessages().prefixed(p, "error.player-not-found", "%player%", args[1]));
                return;
            }
            target     = op.getUniqueId();
            // A profile can have no known name, so the typed argument is used for the header
            // instead.
            targetName = op.getName() != null ? op.getName() : args[1];
        } else {
            target     = p.getUniqueId();
            targetName = p.getName();
        }

        StatsManager     stats      = plugin.getStatsManager();
        TimeLimitManager timeLimits = plugin.getTimeLimitManager();

        long totalMs   = stats.getTotalTimeMs(target);
        int  sessions  = stats.getSessions(target);
        long lastEnter = stats.getLastEnter(target);

        // A stored value of 0 is shown as the localized "never" text. Any other value is read as
        // epoch milliseconds.
        String lastEnterStr = lastEnter == 0
                ? plugin.getMessages().get(p, "stats.never")
                : sdf.format(new Date(lastEnter));

        // Mode text is fixed, not taken from messages: gold CREATIVE or dark green SURVIVAL, using
        // section-sign colour codes.
        String modeStr = plugin.isCreative(target)
                ? "§6CREATIVE"
                : "§2SURVIVAL";

        // Отправляем строки
        p.sendMessage(plugin.getMessages().get(p, "stats.header",
                "%player%", targetName));

        p.sendMessage(plugin.getMessages().get(p, "stats.mode",
                "%mode%", modeStr));

        p.sendMessage(plugin.getMessages().get(p, "stats.total-time",
                "%time%", timeLimits.formatTime(totalMs)));

        p.sendMessage(plugin.getMessages().get(p, "stats.sessions",
                "%sessions%", String.valueOf(sessions)));

        p.sendMessage(plugin.getMessages().get(p, "stats.last-enter",
                "%date%", lastEnterStr));
    }

    // ── Tab ───────────────────────────────────────────────────

    @Override
    public List<String> onTabComplete(CommandSender s, Command c, String a, String[] args) {
        // The subcommand list is returned whole, not narrowed by what has already been typed.
        if (args.length == 1)
            return Arrays.asList("survival", "creative", "reload", "stats");
        if (args.length == 2 && args[0].equalsIgnoreCase("stats")) {
            // Предлагаем онлайн игроков
            ArrayList<String> names = new ArrayList<>();
            // Only online players are suggested, even though offline names are accepted as the
            // target.
            for (Player pl : Bukkit.getOnlinePlayers()) names.add(pl.getName());
            return names;
        }
        // Any other position gets no suggestions.
        return Collections.emptyList();
    }
}

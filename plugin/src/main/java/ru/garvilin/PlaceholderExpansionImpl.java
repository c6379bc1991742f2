/*
 * Answers PlaceholderAPI requests for online players under the "garvilin" identifier. The
 * parameter selects the player's tracked mode, remaining time, session count or total tracked
 * time, read from the plugin's time-limit and stats managers. A null or offline player gives an
 * empty string. An unknown parameter gives null, which PlaceholderAPI treats as not handled.
 */
package ru.garvilin;

import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Exposes this plugin's values to PlaceholderAPI under the "garvilin" identifier.
 */
public class PlaceholderExpansionImpl extends PlaceholderExpansion {

    private final GarviLin plugin;

    public PlaceholderExpansionImpl(GarviLin plugin) {
        this.plugin = plugin;
    }

    @Override public String getIdentifier() { return "garvilin"; }
    @Override public String getAuthor() { return "exampledev"; }
    @Override public String getVersion() { return "1.2.0"; }
    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads its expansions.
     */
    @Override public boolean persist() { return true; }
    @Override public boolean canRegister() { return true; }

    @Override
    public String onRequest(OfflinePlayer op, String params) {
        if (op == null) return "";
        Player p = op.getPlayer();
        if (p == null) return "";
        UUID uuid = p.getUniqueId();

        // Parameters are lowercased, so "Mode" and "MODE" both reach the "mode" case.
        switch (params.toLowerCase()) {
            case "mode":
                return plugin.isCreative(uuid) ? "creative" : "survival";
            case "time_left":
                long remaining = plugin.getTimeLimitManager().getRemainingMs(p);
                // A negative remaining value is shown as "∞" instead of being passed to
                // formatTime.
                return remaining < 0 ? "∞" : plugin.getTimeLimitManager().formatTime(remaining);
            case "sessions":
                return String.valueOf(plugin.getStatsManager().getSessions(uuid));
            case "total_time":
                return plugin.getTimeLimitManager().formatTime(plugin.getStatsManager().getTotalTimeMs(uuid));
            default:
                return null;
        }
    }
}

// Stand-in for PlaceholderAPI (not the real one): an expansion answers %identifier_params%.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();
    public boolean persist() { return false; }
    public boolean canRegister() { return true; }
    public abstract String onRequest(OfflinePlayer player, String params);

    /** Keeps the expansion, so its placeholders resolve; false when it may not register. */
    public boolean register() {
        if (!canRegister()) return false;
        PlaceholderAPI.add(this);
        return true;
    }
}

// Stand-in for the Paper API (not the real Bukkit).
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    UUID getUniqueId();
    String getName();
    boolean isOnline();
    boolean hasPlayedBefore();
    /** The online player, or null while offline. */
    Player getPlayer();
}

// Stand-in for the Paper API (not the real Bukkit).
package org.bukkit.event;

public interface Listener {
}

// Stand-in for the Paper API (not the real Bukkit).
package org.bukkit.entity.minecart;

public interface HopperMinecart {
}

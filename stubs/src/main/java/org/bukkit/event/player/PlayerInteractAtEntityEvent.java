// Stand-in for the Paper API (not the real Bukkit).
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/** A right click at a point on an entity; handlers of PlayerInteractEntityEvent get it too. */
public class PlayerInteractAtEntityEvent extends PlayerInteractEntityEvent {

    public PlayerInteractAtEntityEvent(Player player, Entity clicked) { super(player, clicked); }
}

// Stand-in for the Paper API (not the real Bukkit): a player hangs an item frame on a block. It is
// no creature, so no creature spawn is fired for it.
package org.bukkit.event.hanging;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class HangingPlaceEvent extends Event implements Cancellable {

    private final Entity entity;
    private final Player player;

    public HangingPlaceEvent(Entity entity, Player player) {
        this.entity = entity;
        this.player = player;
    }

    public Entity getEntity() { return entity; }
    public Player getPlayer() { return player; }
}

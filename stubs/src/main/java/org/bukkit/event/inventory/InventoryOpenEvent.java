// Stand-in for the Paper API (not the real Bukkit).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** A container inventory is about to open for a player. */
public class InventoryOpenEvent extends Event implements Cancellable {

    private final HumanEntity player;

    public InventoryOpenEvent(HumanEntity player) { this.player = player; }

    public HumanEntity getPlayer() { return player; }
}

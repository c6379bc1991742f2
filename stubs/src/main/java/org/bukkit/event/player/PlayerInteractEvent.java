// Stand-in for the Paper API (not the real Bukkit).
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

import org.bukkit.event.block.Action;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {

    private final Action action;
    private final ItemStack item;
    private final Block clicked;

    /** item is null for an empty hand, clicked null for a click in the air. */
    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block clicked) {
        super(player);
        this.action = action;
        this.item = item;
        this.clicked = clicked;
    }

    public Action getAction() { return action; }
    public ItemStack getItem() { return item; }
    public Block getClickedBlock() { return clicked; }
    // The stand-in server carries out no item or block use, so there is nothing to deny: only
    // the cancelled flag counts.
    public void setUseItemInHand(Result r) {}
    public void setUseInteractedBlock(Result r) {}
}

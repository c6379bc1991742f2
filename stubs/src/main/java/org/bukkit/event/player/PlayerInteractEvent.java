// Stand-in for the Paper API (not the real Bukkit): as on the server, "cancelled" means that the
// clicked block is not used, so a click in the air arrives cancelled; the item in hand is used
// unless its use is denied, which cancelling does too.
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
    private Result useItemInHand = Result.DEFAULT;
    private Result useInteractedBlock;

    /** item is null for an empty hand, clicked null for a click in the air. */
    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block clicked) {
        super(player);
        this.action = action;
        this.item = item;
        this.clicked = clicked;
        useInteractedBlock = clicked == null ? Result.DENY : Result.ALLOW;
    }

    public Action getAction() { return action; }
    public ItemStack getItem() { return item; }
    public Block getClickedBlock() { return clicked; }
    public Result useItemInHand() { return useItemInHand; }
    public void setUseItemInHand(Result r) { useItemInHand = r; }
    public void setUseInteractedBlock(Result r) { useInteractedBlock = r; }

    @Override
    public boolean isCancelled() { return useInteractedBlock == Result.DENY; }

    @Override
    public void setCancelled(boolean cancel) {
        useInteractedBlock = cancel ? Result.DENY : Result.DEFAULT;
        useItemInHand = useInteractedBlock;
    }
}

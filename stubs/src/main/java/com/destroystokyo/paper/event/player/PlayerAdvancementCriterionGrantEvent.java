// Stand-in for the Paper API (not the real Paper).
package com.destroystokyo.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

public class PlayerAdvancementCriterionGrantEvent extends PlayerEvent implements Cancellable {

    public PlayerAdvancementCriterionGrantEvent(Player player) { super(player); }
}

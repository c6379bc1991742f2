// Stand-in for the Paper API (not the real Bukkit): what an inventory event names as its player.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class HumanEntity extends LivingEntity {

    public HumanEntity(EntityType type, UUID uuid, Location location) {
        super(type, uuid, location);
    }
}

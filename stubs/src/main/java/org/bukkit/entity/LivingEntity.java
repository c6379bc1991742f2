// Stand-in for the Paper API (not the real Bukkit).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class LivingEntity extends Entity {

    public LivingEntity(EntityType type, UUID uuid, Location location) {
        super(type, uuid, location);
    }
}

// Stand-in for the Paper API (not the real Bukkit).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event implements Cancellable {

    private final Entity entity;

    public EntityDamageEvent(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }
}

// Stand-in for the Paper API (not the real Bukkit).
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ARMOR_STAND, ITEM_FRAME, GLOW_ITEM_FRAME, MINECART, CHEST_BOAT, ZOMBIE, COW, PIG
}

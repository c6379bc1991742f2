// Stand-in for the Paper API (not the real Bukkit): the materials that the plug-in, its config
// and its storage list name, and a few plain blocks and items to play with.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR,
    // Простые блоки и предметы
    STONE, DIRT, GRASS_BLOCK, OAK_PLANKS, GLASS, DIAMOND, DIAMOND_SWORD, BREAD, APPLE,
    IRON_HELMET, IRON_CHESTPLATE, SHIELD, TORCH,
    // Запрещённые по умолчанию
    TNT, BEDROCK, BARRIER, SPAWNER, END_PORTAL_FRAME, RESPAWN_ANCHOR,
    // Хранилища и рабочие блоки
    CHEST, TRAPPED_CHEST, ENDER_CHEST, BARREL, DISPENSER, DROPPER, HOPPER, FURNACE,
    BLAST_FURNACE, SMOKER, CRAFTING_TABLE, ANVIL, CHIPPED_ANVIL, DAMAGED_ANVIL,
    ENCHANTING_TABLE, BREWING_STAND, BEACON, LECTERN, DECORATED_POT, CHISELED_BOOKSHELF,
    CRAFTER, VAULT, LOOM, CARTOGRAPHY_TABLE, GRINDSTONE, STONECUTTER, SMITHING_TABLE,
    SHULKER_BOX, WHITE_SHULKER_BOX, ORANGE_SHULKER_BOX, MAGENTA_SHULKER_BOX,
    LIGHT_BLUE_SHULKER_BOX, YELLOW_SHULKER_BOX, LIME_SHULKER_BOX, PINK_SHULKER_BOX,
    GRAY_SHULKER_BOX, LIGHT_GRAY_SHULKER_BOX, CYAN_SHULKER_BOX, PURPLE_SHULKER_BOX,
    BLUE_SHULKER_BOX, BROWN_SHULKER_BOX, GREEN_SHULKER_BOX, RED_SHULKER_BOX, BLACK_SHULKER_BOX,
    // Головы, командные блоки, костры
    PLAYER_HEAD, PLAYER_WALL_HEAD, ZOMBIE_HEAD, CREEPER_HEAD, SKELETON_SKULL,
    WITHER_SKELETON_SKULL, WITHER_SKELETON_WALL_SKULL,
    COMMAND_BLOCK, CHAIN_COMMAND_BLOCK, REPEATING_COMMAND_BLOCK, CAMPFIRE, SOUL_CAMPFIRE,
    // Зелья и снаряды
    POTION, SPLASH_POTION, LINGERING_POTION, EXPERIENCE_BOTTLE, SNOWBALL, EGG, OMINOUS_BOTTLE,
    // Сущности в виде предметов
    ZOMBIE_SPAWN_EGG, COW_SPAWN_EGG, PIG_SPAWN_EGG, OAK_BOAT, OAK_CHEST_BOAT, BAMBOO_CHEST_RAFT,
    MINECART, CHEST_MINECART, HOPPER_MINECART, ARMOR_STAND, ITEM_FRAME;

    public boolean isAir() { return this == AIR || this == CAVE_AIR || this == VOID_AIR; }

    /** By name in any case, with or without the "minecraft:" namespace; null when unknown. */
    public static Material matchMaterial(String name) {
        String n = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (n.startsWith("MINECRAFT:")) n = n.substring("MINECRAFT:".length());
        try {
            return valueOf(n);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

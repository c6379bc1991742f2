/*
 * Keeps players marked creative from bringing spawn eggs, item frames, armor stands, chest or
 * hopper minecarts and chest boats into the world. onPlayerInteract and onHangingPlace cancel the
 * player's own action by the item in hand or the entity being hung. onEntitySpawn cancels a
 * matching creature spawn whenever any creative player stands within 10 blocks, whoever caused it.
 * Each cancellation sends a prefixed error message, with %block% filled in where given, and every
 * handler runs at LOWEST priority, even on events already cancelled.
 */
package ru.garvilin.listeners;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.minecart.HopperMinecart;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

import ru.garvilin.GarviLin;

public class EntitySpawnListener implements Listener {

    private final GarviLin plugin;

    public EntitySpawnListener(GarviLin plugin) {
        this.plugin = plugin;
    }

    /**
     * Spawn-egg spawns are checked first and regardless of entity type, so an egg is refused for
     * any creature it would make.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onEntitySpawn(CreatureSpawnEvent event) {
        // Проверяем спавн из яиц призыва
        if (event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.SPAWNER_EGG) {
            // Проверяем всех игроков вокруг
            for (Player player : event.getLocation().getWorld().getPlayers()) {
                // Distance is strict: a creative player 9.9 blocks away cancels the spawn, and one
                // at exactly 10 does not.
                if (player.getLocation().distance(event.getLocation()) < 10) {
                    if (plugin.isCreative(player.getUniqueId())) {
                        event.setCancelled(true);
                        player.sendMessage(plugin.getMessages().prefixed(player, "error.cannot-use-spawn-egg"));
                        // Only the first creative player found in range gets the message, and
                        // returning here also skips the later type checks.
                        return;
                    }
                }
            }
        }

        // Проверяем на спавн рамок и стоек для брони
        if (event.getEntity() instanceof Player) {
            return;
        }

        EntityType type = event.getEntityType();
        // Armor stands and frames are refused the same way, and %block% gets the enum name, e.g.
        // ARMOR_STAND.
        if (type == EntityType.ITEM_FRAME || type == EntityType.GLOW_ITEM_FRAME ||
                type == EntityType.ARMOR_STAND) {
            // Проверяем всех игроков вокруг
            for (Player player : event.getLocation().getWorld().getPlayers()) {
                if (player.getLocation().distance(event.getLocation()) < 10) {
                    if (plugin.isCreative(player.getUniqueId())) {
                        event.setCancelled(true);
                        player.sendMessage(plugin.getMessages().prefixed(player, "error.cannot-place-block",
                                "%block%", type.name()));
                        return;
                    }
                }
            }
        }

        // Проверяем вагонетки с сундуками/воронками
        if (type == EntityType.MINECART) {
            LivingEntity entity = event.getEntity();
            if (entity instanceof StorageMinecart ||
                    entity instanceof HopperMinecart) {
                // Проверяем всех игроков вокруг
                for (Player player : event.getLocation().getWorld().getPlayers()) {
                    if (player.getLocation().distance(event.getLocation()) < 10) {
                        if (plugin.isCreative(player.getUniqueId())) {
                            event.setCancelled(true);
                            // Chest and hopper minecarts both report the same fixed name,
                            // MINECART_CHEST.
                            player.sendMessage(plugin.getMessages().prefixed(player, "error.cannot-place-block",
                                    "%block%", "MINECART_CHEST"));
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * An item frame is no creature, so hanging one fires no creature spawn; its placement is
     * stopped here instead.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onHangingPlace(HangingPlaceEvent event) {
        Player player = event.getPlayer();

        // Рамку может повесить и не игрок
        if (player == null || !plugin.isCreative(player.getUniqueId())) {
            return;
        }

        // Only item frames and glow item frames are cancelled; paintings and other hanging
        // entities are placed as normal.
        EntityType type = event.getEntity().getType();
        if (type == EntityType.ITEM_FRAME || type == EntityType.GLOW_ITEM_FRAME) {
            event.setCancelled(true);
            player.sendMessage(plugin.getMessages().prefixed(player, "error.cannot-place-block",
                    "%block%", type.name()));
        }
    }

    /**
     * Refuses the creative player's own use of an item before anything spawns, judged only by the
     * item's material name.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();

        // Проверяем, находится ли игрок в креативе
        if (!plugin.isCreative(player.getUniqueId())) {
            return;
        }

        // Проверяем предмет в руке
        ItemStack item = event.getItem();
        // A use with an empty hand carries no item, so there is nothing to check.
        if (item == null) {
            return;
        }

        String itemName = item.getType().name();

        // Проверяем яйца спавна
        if (itemName.endsWith("_SPAWN_EGG")) {
            event.setCancelled(true);
            player.sendMessage(plugin.getMessages().prefixed(player, "error.cannot-use-spawn-egg"));
            return;
        }

        // Проверяем предметы, которые могут создавать сущности
        if (itemName.contains("CHEST_BOAT") || itemName.contains("CHEST_RAFT")) {
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK ||
                    event.getAction() == Action.RIGHT_CLICK_AIR) {
                event.setCancelled(true);
                player.sendMessage(plugin.getMessages().prefixed(player, "error.cannot-place-block",
                        "%block%", itemName));
            }
        }

        // Проверяем вагонетки
        if (itemName.equals("CHEST_MINECART") || itemName.equals("HOPPER_MINECART")) {
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK ||
                    event.getAction() == Action.RIGHT_CLICK_AIR) {
                event.setCancelled(true);
                player.sendMessage(plugin.getMessages().prefixed(player, "error.cannot-place-block",
                        "%block%", itemName));
            }
        }
    }
}

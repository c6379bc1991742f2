package ru.garvilin.listeners;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;

import ru.garvilin.GarviLin;

public class EntityInteractionListener implements Listener {

    private final GarviLin plugin;

    public EntityInteractionListener(GarviLin plugin) {
        this.plugin = plugin;
    }

    /**
     * Item frames are checked first, so a frame never reaches the armor-stand branch. Players not
     * in creative are left alone.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onEntityInteract(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();

        // Проверяем, находится ли игрок в креативе
        if (!plugin.isCreative(player.getUniqueId())) {
            return;
        }

        Entity entity = event.getRightClicked();
        EntityType type = entity.getType();

        // Проверяем рамки для предметов
        if (type == EntityType.ITEM_FRAME || type == EntityType.GLOW_ITEM_FRAME) {
            event.setCancelled(true);
            player.sendMessage(plugin.getMessages().prefixed(player, "error.cannot-use-item-frame"));
            return;
        }

        // Проверяем стойки для брони
        if (entity instanceof ArmorStand || type == EntityType.ARMOR_STAND) {
            event.setCancelled(true);

            // Синхронизируем инвентарь клиента после отмены взаимодействия
            if (player.getInventory().getItemInMainHand() != null) {
                // runTask defers the resync to the next tick, after the cancelled interaction has
                // been handled, so the client drops any item change it already showed.
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    player.updateInventory();
                });
            }

            player.sendMessage(plugin.getMessages().prefixed(player, "error.cannot-use-armor-stand"));
            return;
        }
    }

    /**
     * Only a Player as the direct damager counts. A hit from a projectile has the projectile as
     * damager and is not blocked here. This hit also reaches onEntityDamageGeneral: whichever runs
     * first cancels it and sends the message, and the other skips the cancelled event.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Проверяем, кто атакует
        if (!(event.getDamager() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getDamager();

        // Проверяем, находится ли игрок в креативе
        if (!plugin.isCreative(player.getUniqueId())) {
            return;
        }

        Entity damagedEntity = event.getEntity();

        // Проверяем удаление стоек для брони
        if (damagedEntity instanceof ArmorStand || damagedEntity.getType() == EntityType.ARMOR_STAND) {
            event.setCancelled(true);
            player.sendMessage(plugin.getMessages().prefixed(player, "error.cannot-use-armor-stand"));
            return;
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onEntityDamageGeneral(EntityDamageEvent event) {
        // Проверяем урон по стойкам для брони
        Entity entity = event.getEntity();
        if (!(entity instanceof ArmorStand || entity.getType() == EntityType.ARMOR_STAND)) {
            return;
        }

        // Отменяем только урон, нанесённый игроком в креативе
        if (event instanceof EntityDamageByEntityEvent) {
            EntityDamageByEntityEvent damageEvent = (EntityDamageByEntityEvent) event;
            if (damageEvent.getDamager() instanceof Player) {
                Player player = (Player) damageEvent.getDamager();
                if (plugin.isCreative(player.getUniqueId())) {
                    event.setCancelled(true);
                    player.sendMessage(plugin.getMessages().prefixed(player, "error.cannot-use-armor-stand"));
                }
            }
        }
    }
}

package ru.garvilin.listeners;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

import ru.garvilin.GarviLin;

/**
 * Limits what creative players may place and touch. Every handler runs at HIGHEST priority and
 * acts only on players flagged creative.
 */
public class BlockListener implements Listener {

    private final GarviLin plugin;

    public BlockListener(GarviLin plugin) {
        this.plugin = plugin;
    }

    // =========================================================
    // ЗАПРЕТ УСТАНОВКИ ЗАПРЕЩЁННЫХ БЛОКОВ — HIGHEST = последний авторитетный источник
    // =========================================================
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        if (!plugin.isCreative(player.getUniqueId())) return;

        Material blockType = event.getBlock().getType();
        if (plugin.getConfigManager().isProhibitedPlaceBlock(blockType)) {
            event.setCancelled(true);
            plugin.getLogManager().logBlockedBlock(player, blockType.name(), "place");
            // %block% в формате "STONE"
            player.sendMessage(plugin.getMessages().prefixed(player,
                    "error.cannot-place-block", "%block%", blockType.name()));
        }
    }

    // =========================================================
    // ЗАПРЕТ ЗАБОРА БЛОКОВ + ИСПОЛЬЗОВАНИЯ СУНДУКОВ
    // =========================================================
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (!plugin.isCreative(player.getUniqueId())) return;

        Action action = event.getAction();
        // Clicks in the air have no block and are ignored before its type is read.
        if (event.getClickedBlock() == null) return;
        Material blockType = event.getClickedBlock().getType();

        // ЛЕВЫЙ клик по запрещённому блоку — отменяем
        if (action == Action.LEFT_CLICK_BLOCK) {
            // Left click uses the same prohibited-place list as onPlace, so a listed block can be
            // neither placed nor left-clicked.
            if (plugin.getConfigManager().isProhibitedPlaceBlock(blockType)) {
                event.setCancelled(true);
                plugin.getLogManager().logBlockedBlock(player, blockType.name(), "get");
                player.sendMessage(plugin.getMessages().prefixed(player,
                        "error.cannot-get-block", "%block%", blockType.name()));
            }
            return;
        }

        // ДАЛЬШЕ — только ПРАВЫЙ клик по блоку
        if (action != Action.RIGHT_CLICK_BLOCK) return;

        // Головы и черепа в руке: *_HEAD, *_SKULL
        // The event's item is the one in the hand that clicks, main or off hand; null when empty.
        ItemStack handItem = event.getItem();
        // Checked before the clicked block, so holding a head blocks any right click on a block,
        // even on a storage block, and shows the place message.
        if (handItem != null && handItem.getType() != Material.AIR && isHead(handItem.getType())) {
            event.setCancelled(true);
            plugin.getLogManager().logBlockedBlock(player, handItem.getType().name(), "place");
            player.sendMessage(plugin.getMessages().prefixed(player,
                    "error.cannot-place-block", "%block%", handItem.getType().name()));
            return;
        }

        // Блоки-хранилища из конфига
        if (plugin.getConfigManager().isStorageBlock(blockType)) {
            // Cancelling plus both DENY results stops both the item use and the block interaction.
            event.setCancelled(true);
            // Запрещаем и использование предмета в руке, и взаимодействие с блоком
            event.setUseItemInHand(Event.Result.DENY);
            event.setUseInteractedBlock(Event.Result.DENY);
            plugin.getLogManager().logBlockedBlock(player, blockType.name(), "use");
            player.sendMessage(plugin.getMessages().prefixed(player, "error.cannot-use-storage"));
            return;
        }

        // Блоки с командами — весь тип COMMAND_BLOCK включая CHAIN и REPEATING
        if (isCommandBlock(blockType)) {
            event.setCancelled(true);
            event.setUseItemInHand(Event.Result.DENY);
            event.setUseInteractedBlock(Event.Result.DENY);
            // Закрываем инвентарь на следующем тике
            plugin.getServer().getScheduler().runTask(plugin, player::closeInventory);
            plugin.getLogManager().logBlockedBlock(player, blockType.name(), "use");
            // Reuses the storage-block message.
            player.sendMessage(plugin.getMessages().prefixed(player, "error.cannot-use-storage"));
            return;
        }

        // Обычный и душевой костёр
        if (isCampfire(blockType)) {
            event.setCancelled(true);
            event.setUseItemInHand(Event.Result.DENY);
            event.setUseInteractedBlock(Event.Result.DENY);
            plugin.getLogManager().logBlockedBlock(player, blockType.name(), "use");
            player.sendMessage(plugin.getMessages().prefixed(player, "error.cannot-use-storage"));
        }
    }

    /**
     * Проверка на голову — по суффиксам _HEAD и _SKULL в названии материала.
     */
    private boolean isHead(Material mat) {
        // Suffix match: PLAYER_HEAD, PLAYER_WALL_HEAD and WITHER_SKELETON_SKULL all match.
        String n = mat.name();
        return n.endsWith("_HEAD") || n.endsWith("_SKULL")
                || n.endsWith("_WALL_HEAD") || n.endsWith("_WALL_SKULL");
    }

    /**
     * Все варианты командных блоков.
     */
    private boolean isCommandBlock(Material mat) {
        // Substring match: COMMAND_BLOCK, CHAIN_COMMAND_BLOCK and REPEATING_COMMAND_BLOCK all
        // match.
        return mat.name().contains("COMMAND_BLOCK");
    }

    /**
     * Обычный костер и душевой костёр.
     */
    private boolean isCampfire(Material mat) {
        // SOUL_CAMPFIRE is matched by name, so no compile-time reference to that constant is
        // needed.
        return mat == Material.CAMPFIRE || mat.name().equals("SOUL_CAMPFIRE");
    }
}

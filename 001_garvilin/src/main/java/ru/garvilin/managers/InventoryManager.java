/*
 * Keeps a per-player snapshot of the main contents, armor and off-hand item for survival and
 * creative modes, held in six in-memory maps keyed by UUID and mirrored to InventoryStorage on
 * every save. Loading prefers the in-memory snapshot and otherwise asks storage, so a snapshot
 * survives clearCache and only then costs a storage read. Each mode has its own three maps, so
 * saving one mode never overwrites the other. Disk writes are delegated to storage, either
 * synchronously or asynchronously.
 */
package ru.garvilin.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import ru.garvilin.GarviLin;
import ru.garvilin.utils.InventoryStorage;

public class InventoryManager {

    private final GarviLin plugin;
    private final InventoryStorage storage;
    private final Map<UUID, ItemStack[]> survContents  = new HashMap<>();
    private final Map<UUID, ItemStack[]> survArmor     = new HashMap<>();
    private final Map<UUID, ItemStack>   survOffHand   = new HashMap<>();
    private final Map<UUID, ItemStack[]> creatContents = new HashMap<>();
    private final Map<UUID, ItemStack[]> creatArmor    = new HashMap<>();
    private final Map<UUID, ItemStack>   creatOffHand  = new HashMap<>();

    public InventoryManager(GarviLin plugin) {
        this.plugin  = plugin;
        this.storage = new InventoryStorage(plugin);
    }

    // ==================== Выживание ====================

    public void saveSurvival(Player player) {
        UUID uuid = player.getUniqueId();
        // Array clone is shallow: it gives the snapshot its own array, while the ItemStack
        // elements are the same references.
        ItemStack[] contents = player.getInventory().getContents().clone();
        ItemStack[] armor    = player.getInventory().getArmorContents().clone();
        ItemStack   offHand  = player.getInventory().getItemInOffHand().clone();

        survContents.put(uuid, contents);
        survArmor.put(uuid, armor);
        survOffHand.put(uuid, offHand);
        // The same arrays go into the cache and to storage, so both hold an identical snapshot.
        storage.saveSurvival(uuid, contents, armor, offHand);
    }

    public void loadSurvival(Player player) {
        UUID uuid = player.getUniqueId();
        // Each part is looked up on its own, so a part cached in memory is used even when another
        // part has to come from storage.
        ItemStack[] contents = survContents.containsKey(uuid)
                ? survContents.get(uuid) : storage.loadSurvivalContents(uuid);
        ItemStack[] armor    = survArmor.containsKey(uuid)
                ? survArmor.get(uuid)    : storage.loadSurvivalArmor(uuid);
        ItemStack   offHand  = survOffHand.containsKey(uuid)
                ? survOffHand.get(uuid)  : storage.loadSurvivalOffHand(uuid);

        // With no survival snapshot anywhere, the player's inventory is left untouched and no
        // update is sent.
        if (contents != null) {
            player.getInventory().setContents(contents);
            // A four-slot array of nulls empties the armor slots when no armor was stored.
            player.getInventory().setArmorContents(armor != null ? armor : new ItemStack[4]);
            player.getInventory().setItemInOffHand(offHand);
            player.updateInventory();
        }
    }

    public boolean hasSurvival(UUID uuid) {
        return survContents.containsKey(uuid) || storage.hasSurvival(uuid);
    }

    // ==================== Креатив ====================

    public void saveCreative(Player player) {
        UUID uuid = player.getUniqueId();
        ItemStack[] contents = player.getInventory().getContents().clone();
        ItemStack[] armor    = player.getInventory().getArmorContents().clone();
        ItemStack   offHand  = player.getInventory().getItemInOffHand().clone();

        creatContents.put(uuid, contents);
        creatArmor.put(uuid, armor);
        creatOffHand.put(uuid, offHand);
        storage.saveCreative(uuid, contents, armor, offHand);
    }

    public void loadCreative(Player player) {
        UUID uuid = player.getUniqueId();
        ItemStack[] contents = creatContents.containsKey(uuid)
                ? creatContents.get(uuid) : storage.loadCreativeContents(uuid);
        ItemStack[] armor    = creatArmor.containsKey(uuid)
                ? creatArmor.get(uuid)    : storage.loadCreativeArmor(uuid);
        ItemStack   offHand  = creatOffHand.containsKey(uuid)
                ? creatOffHand.get(uuid)  : storage.loadCreativeOffHand(uuid);

        // Unlike the survival path, a missing creative snapshot empties the inventory instead of
        // leaving survival items in place.
        if (contents != null) {
            player.getInventory().setContents(contents);
            player.getInventory().setArmorContents(armor != null ? armor : new ItemStack[4]);
            player.getInventory().setItemInOffHand(offHand);
        } else {
            player.getInventory().clear();
        }
        // Sent on both branches, so the client is refreshed after a restore or a clear.
        player.updateInventory();
    }

    // ==================== Закрытие открытого инвентаря ====================

    /**
     * Закрывает открытый инвентарь (сундук, верстак и т.д.) у игрока.
     */
    public void closeOpenInventory(Player player) {
        // Closing again on the next server tick also catches a view that is opened later in the
        // current tick.
        player.closeInventory();
        // Дублируем отложенно на следующий тик
        plugin.getServer().getScheduler().runTask(plugin, player::closeInventory);
    }

    // ==================== Очистка кэша ====================

    public void clearCache(UUID uuid) {
        // After removal, loads and hasSurvival fall back to storage for this player.
        survContents.remove(uuid);
        survArmor.remove(uuid);
        survOffHand.remove(uuid);
        creatContents.remove(uuid);
        creatArmor.remove(uuid);
        creatOffHand.remove(uuid);
    }

    // ==================== Сохранение ====================

    /**
     * Синхронно сохраняет файл.
     */
    public void saveAllAndFlush() {
        storage.saveFile();
    }

    /**
     * Асинхронно сохраняет кэш на диск.
     */
    public void saveFileAsync() {
        storage.saveFileAsync();
    }
}

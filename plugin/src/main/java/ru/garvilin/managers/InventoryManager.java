package ru.garvilin.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import ru.garvilin.GarviLin;
import ru.garvilin.utils.InventoryStorage;
import ru.garvilin.utils.TaskUtil;

/**
 * Keeps separate survival and creative snapshots per player in memory and writes each save through
 * to storage. On load the in-memory copy is used first, and storage only when the map has no key
 * for the player.
 */
public class InventoryManager {

    private final GarviLin    plugin;
    private final InventoryStorage storage;

    private final Map<UUID, ItemStack[]> survC = new HashMap<>();
    private final Map<UUID, ItemStack[]> creatC = new HashMap<>();
    private final Map<UUID, ItemStack[]> survA  = new HashMap<>();
    private final Map<UUID, ItemStack[]> creatA = new HashMap<>();
    private final Map<UUID, ItemStack>   survO  = new HashMap<>(); // offhand survival
    private final Map<UUID, ItemStack>   creatO = new HashMap<>(); // offhand creative

    public InventoryManager(GarviLin plugin) {
        this.plugin  = plugin;
        this.storage = new InventoryStorage(plugin);
    }

    // ── Surv save/load ────────────────────────────────────────────────────

    public void saveSurvival(Player p) {
        UUID uuid = p.getUniqueId();
        // The arrays are cloned so the cached snapshot does not share an array with the caller or
        // the inventory.
        ItemStack[] c = p.getInventory().getContents().clone();
        ItemStack[] a = p.getInventory().getArmorContents().clone();
        ItemStack   o = p.getInventory().getItemInOffHand().clone();
        survC.put(uuid, c);
        survA.put(uuid, a);
        survO.put(uuid, o);
        storage.saveSurvival(uuid, c, a, o);
    }

    public void loadSurvival(Player p) {
        UUID uuid = p.getUniqueId();
        // The cache is checked with containsKey, so a cached entry is used even when storage holds
        // other data.
        ItemStack[] c = survC.containsKey(uuid) ? survC.get(uuid) : storage.loadSurvivalContents(uuid);
        ItemStack[] a = survA.containsKey(uuid) ? survA.get(uuid) : storage.loadSurvivalArmor(uuid);
        ItemStack   o = survO.containsKey(uuid) ? survO.get(uuid) : storage.loadSurvivalOffHand(uuid);

        // With no saved survival data, the player gets an empty 36-slot inventory and empty armor.
        p.getInventory().setContents(c != null ? c : new ItemStack[36]);
        p.getInventory().setArmorContents(a != null ? a : new ItemStack[4]);
        // A missing offhand leaves the current offhand item where it is rather than clearing it.
        if (o != null) p.getInventory().setItemInOffHand(o);
        p.updateInventory();
    }

    // ── Creative save/load ────────────────────────────────────────────────

    public void saveCreative(Player p) {
        UUID uuid = p.getUniqueId();
        ItemStack[] c = p.getInventory().getContents().clone();
        ItemStack[] a = p.getInventory().getArmorContents().clone();
        ItemStack   o = p.getInventory().getItemInOffHand().clone();
        creatC.put(uuid, c);
        creatA.put(uuid, a);
        creatO.put(uuid, o);
        storage.saveCreative(uuid, c, a, o);
    }

    public void loadCreative(Player p) {
        UUID uuid = p.getUniqueId();
        ItemStack[] c = creatC.containsKey(uuid) ? creatC.get(uuid) : storage.loadCreativeContents(uuid);
        ItemStack[] a = creatA.containsKey(uuid) ? creatA.get(uuid) : storage.loadCreativeArmor(uuid);
        ItemStack   o = creatO.containsKey(uuid) ? creatO.get(uuid) : storage.loadCreativeOffHand(uuid);

        // Unlike survival, missing creative contents clear the whole inventory, armor and offhand
        // included. Armor and offhand are only applied when contents exist.
        if (c != null) {
            p.getInventory().setContents(c);
            p.getInventory().setArmorContents(a != null ? a : new ItemStack[4]);
            if (o != null) p.getInventory().setItemInOffHand(o);
        } else {
            p.getInventory().clear();
        }
        p.updateInventory();
    }

    public boolean hasSurvival(UUID uuid) {
        // Only the contents are checked; cached armor or offhand alone does not count.
        return survC.containsKey(uuid) || storage.hasSurvival(uuid);
    }

    /**
     * Закрывает открытый инвентарь сразу и ещё раз на следующем тике.
     */
    public void closeOpenInventory(Player p) {
        p.closeInventory();
        TaskUtil.runTask(plugin, p::closeInventory);
    }

    /**
     * Only the memory copies are dropped, so the next load for this player reads from storage.
     */
    public void clearCache(UUID uuid) {
        survC.remove(uuid); survA.remove(uuid); survO.remove(uuid);
        creatC.remove(uuid); creatA.remove(uuid); creatO.remove(uuid);
    }

    /**
     * Writes on the calling thread, unlike saveFileAsync.
     */
    public void saveAllAndFlush() { storage.saveFile(); }

    public void saveFileAsync() { storage.saveFileAsync(); }
}

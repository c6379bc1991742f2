/*
 * Keeps two inventory snapshots per player, one for survival and one for creative, each made of
 * main contents, armor and the off-hand item. A save copies the player's current inventory into
 * the in-memory maps and passes the same arrays to InventoryStorage. A load uses the in-memory
 * copy and asks storage only when the map has no entry for that UUID. clearCache drops the
 * in-memory copies so later loads read from storage, and the last two methods hand file writes to
 * storage.
 */
package ru.garvilin.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import ru.garvilin.GarviLin;
import ru.garvilin.utils.InventoryStorage;
import ru.garvilin.utils.TaskUtil;

public class InventoryManager {

    private final GarviLin    plugin;
    private final InventoryStorage storage;

    /**
     * Six maps keyed by player UUID: a save fills all three maps of its mode together, and
     * clearCache empties all six together.
     */
    private final Map<UUID, ItemStack[]> survContents  = new HashMap<>();
    private final Map<UUID, ItemStack[]> creatContents = new HashMap<>();
    private final Map<UUID, ItemStack[]> survArmor     = new HashMap<>();
    private final Map<UUID, ItemStack[]> creatArmor    = new HashMap<>();
    private final Map<UUID, ItemStack>   survOffHand   = new HashMap<>();
    private final Map<UUID, ItemStack>   creatOffHand  = new HashMap<>();

    public InventoryManager(GarviLin plugin) {
        this.plugin  = plugin;
        this.storage = new InventoryStorage(plugin);
    }

    // ── Surv save/load ────────────────────────────────────────────────────

    public void saveSurvival(Player p) {
        UUID uuid = p.getUniqueId();
        // The arrays are cloned so later changes to the live inventory arrays do not alter the
        // saved snapshot; the cache and the storage call then share these cloned arrays.
        ItemStack[] c = p.getInventory().getContents().clone();
        ItemStack[] a = p.getInventory().getArmorContents().clone();
        ItemStack   o = p.getInventory().getItemInOffHand().clone();
        survContents.put(uuid, c);
        survArmor.put(uuid, a);
        survOffHand.put(uuid, o);
        storage.saveSurvival(uuid, c, a, o);
    }

    public void loadSurvival(Player p) {
        UUID uuid = p.getUniqueId();
        // A cached entry wins over storage, and storage is read only when the UUID has no key in
        // the map.
        ItemStack[] c = survContents.containsKey(uuid) ? survContents.get(uuid) : storage.loadSurvivalContents(uuid);
        ItemStack[] a = survArmor.containsKey(uuid) ? survArmor.get(uuid) : storage.loadSurvivalArmor(uuid);
        ItemStack   o = survOffHand.containsKey(uuid) ? survOffHand.get(uuid) : storage.loadSurvivalOffHand(uuid);

        // With no saved survival data the player gets an empty 36-slot inventory and empty armor,
        // while the off-hand is left as it was because a null off-hand is skipped.
        p.getInventory().setContents(c != null ? c : new ItemStack[36]);
        p.getInventory().setArmorContents(a != null ? a : new ItemStack[4]);
        if (o != null) p.getInventory().setItemInOffHand(o);
        p.updateInventory();
    }

    // ── Creative save/load ────────────────────────────────────────────────

    public void saveCreative(Player p) {
        UUID uuid = p.getUniqueId();
        ItemStack[] c = p.getInventory().getContents().clone();
        ItemStack[] a = p.getInventory().getArmorContents().clone();
        ItemStack   o = p.getInventory().getItemInOffHand().clone();
        creatContents.put(uuid, c);
        creatArmor.put(uuid, a);
        creatOffHand.put(uuid, o);
        storage.saveCreative(uuid, c, a, o);
    }

    public void loadCreative(Player p) {
        UUID uuid = p.getUniqueId();
        ItemStack[] c = creatContents.containsKey(uuid) ? creatContents.get(uuid) : storage.loadCreativeContents(uuid);
        ItemStack[] a = creatArmor.containsKey(uuid) ? creatArmor.get(uuid) : storage.loadCreativeArmor(uuid);
        ItemStack   o = creatOffHand.containsKey(uuid) ? creatOffHand.get(uuid) : storage.loadCreativeOffHand(uuid);

        // Missing creative contents clear the whole inventory, including armor and off-hand; armor
        // and off-hand are restored only when contents exist.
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
        // True if either the cache or storage holds a survival snapshot for this UUID.
        return survContents.containsKey(uuid) || storage.hasSurvival(uuid);
    }

    /**
     * Закрывает открытый инвентарь сразу и ещё раз на следующем тике.
     */
    public void closeOpenInventory(Player p) {
        p.closeInventory();
        TaskUtil.runTask(plugin, p::closeInventory);
    }

    public void clearCache(UUID uuid) {
        // Every save also went to storage, so after this the loads for this UUID read their
        // snapshot from storage instead of the maps.
        survContents.remove(uuid); survArmor.remove(uuid); survOffHand.remove(uuid);
        creatContents.remove(uuid); creatArmor.remove(uuid); creatOffHand.remove(uuid);
    }

    public void saveAllAndFlush() { storage.saveFile(); }

    public void saveFileAsync() { storage.saveFileAsync(); }
}

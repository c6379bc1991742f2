/*
 * Keeps each player's survival and creative inventories in inventories.yml in the plugin data
 * folder, under "<uuid>.survival" and "<uuid>.creative", each with contents, armor and offhand
 * entries. The constructor creates the folder and file and loads the file into an in-memory YAML
 * tree; the save methods change only that tree, and saveFile or saveFileAsync must be called to
 * write it to disk. The load methods rebuild fixed-size arrays, with 36 slots for contents and 4
 * for armor, and null where a slot was empty.
 */
package ru.garvilin.utils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

import ru.garvilin.GarviLin;

public class InventoryStorage {

    private final GarviLin plugin;
    private final File file;
    private FileConfiguration data;

    public InventoryStorage(GarviLin plugin) {
        this.plugin = plugin;
        if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
        this.file = new File(plugin.getDataFolder(), "inventories.yml");
        try {
            if (!file.exists()) file.createNewFile();
        } catch (IOException e) {
            // A failure is only logged; the object is still built and works on whatever
            // loadConfiguration returns.
            plugin.getLogger().severe("Cannot create inventories.yml");
        }
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public void saveSurvival(UUID uuid, ItemStack[] contents, ItemStack[] armor, ItemStack offHand) {
        save(uuid + ".survival", contents, armor, offHand);
    }

    public void saveCreative(UUID uuid, ItemStack[] contents, ItemStack[] armor, ItemStack offHand) {
        save(uuid + ".creative", contents, armor, offHand);
    }

    /**
     * Shares the instance lock with saveFile, so a write to disk never sees a half-updated player
     * entry.
     */
    private synchronized void save(String path, ItemStack[] contents, ItemStack[] armor, ItemStack offHand) {
        saveArray(path + ".contents", contents);
        saveArray(path + ".armor", armor);
        // A null or air offhand clears the key, so loadOffHand later returns null for it.
        if (offHand != null && !offHand.getType().isAir()) data.set(path + ".offhand", offHand);
        else data.set(path + ".offhand", null);
    }

    private void saveArray(String path, ItemStack[] items) {
        // Clearing first stops items from an earlier save from staying in slots that are now
        // empty; only non-air slots are written, keyed by index, such as "contents.0" and
        // "contents.7".
        data.set(path, null);
        if (items == null) return;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && !items[i].getType().isAir()) data.set(path + "." + i, items[i]);
        }
    }

    public ItemStack[] loadSurvivalContents(UUID uuid) { return loadArray(uuid + ".survival.contents", 36); }
    public ItemStack[] loadSurvivalArmor(UUID uuid) { return loadArray(uuid + ".survival.armor", 4); }
    public ItemStack loadSurvivalOffHand(UUID uuid) { return loadOffHand(uuid + ".survival.offhand"); }
    public ItemStack[] loadCreativeContents(UUID uuid) { return loadArray(uuid + ".creative.contents", 36); }
    public ItemStack[] loadCreativeArmor(UUID uuid) { return loadArray(uuid + ".creative.armor", 4); }
    public ItemStack loadCreativeOffHand(UUID uuid) { return loadOffHand(uuid + ".creative.offhand"); }
    /**
     * Checks only the contents key, which exists only if at least one non-air item was saved
     * there.
     */
    public boolean hasSurvival(UUID uuid) { return data.contains(uuid + ".survival.contents"); }

    private ItemStack[] loadArray(String path, int size) {
        // If every slot was empty when saved, nothing was written under the path, so this returns
        // null just as when the player was never saved.
        if (!data.contains(path)) return null;
        ItemStack[] items = new ItemStack[size];
        // Missing indexes read as null, and saved indexes at or above size are never read.
        for (int i = 0; i < size; i++) items[i] = data.getItemStack(path + "." + i);
        return items;
    }

    private ItemStack loadOffHand(String path) { return data.contains(path) ? data.getItemStack(path) : null; }

    /**
     * Holds the same lock as save, so an asynchronous write never serialises data mid-change.
     */
    public synchronized void saveFile() {
        try { data.save(file); } catch (IOException e) { plugin.getLogger().severe("Cannot save inventories.yml"); }
    }

    public void saveFileAsync() {
        // The write runs off the main thread, and ordering with save comes only from the shared
        // lock.
        TaskUtil.runTaskAsynchronously(plugin, this::saveFile);
    }
}

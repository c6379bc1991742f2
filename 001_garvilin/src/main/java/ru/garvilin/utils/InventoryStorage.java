package ru.garvilin.utils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

import ru.garvilin.GarviLin;

/**
 * Хранилище инвентарей в YAML-формате.
 *
 * <p>Хранит инвентарь каждого игрока в двух вариантах:</p>
 * <ul>
 *   <li>{@code survival} — выживательный инвентарь (для возврата)</li>
 *   <li>{@code creative} — креативный инвентарь (для сохранения)</li>
 * </ul>
 *
 * <p>Файл {@code inventories.yml} находится в папке данных плагина и переживает рестарты.</p>
 */
public class InventoryStorage {

    private final GarviLin plugin;

    // Файл и конфигурация для хранения инвентарей в YAML
    private final File storageFile;
    private FileConfiguration data;

    public InventoryStorage(GarviLin plugin) {
        this.plugin = plugin;

        // Создаём папку плагина, если ещё не существует
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }

        // All players share this one file. Entries are keyed "<uuid>.survival" and
        // "<uuid>.creative", each with contents, armor and offhand beneath.
        storageFile = new File(plugin.getDataFolder(), "inventories.yml");

        // Создаём пустой файл если не существует
        try {
            if (!storageFile.exists()) {
                storageFile.createNewFile();
            }
        } catch (IOException e) {
            // A failure is only logged. Loading below still runs, and the store then starts empty.
            plugin.getLogger().severe("Cannot create inventories.yml: " + e.getMessage());
        }

        // Loaded once here. Later reads and writes use this in-memory copy until saveFile writes
        // it back.
        data = YamlConfiguration.loadConfiguration(storageFile);
    }

    // =========================================================
    //  ЗАПИСЬ ИНВЕНТАРЯ
    // =========================================================

    /**
     * Сохраняет выживательный инвентарь игрока.
     *
     * @param uuid   UUID игрока
     * @param items  содержимое главного инвентаря (0-35)
     * @param armor  броня (0-3)
     * @param offHand предмет в левой руке
     */
    public void saveSurvival(UUID uuid, ItemStack[] items, ItemStack[] armor, ItemStack offHand) {
        save(uuid + ".survival", items, armor, offHand);
    }

    /**
     * Сохраняет креативный инвентарь игрока.
     *
     * @param uuid   UUID игрока
     * @param items  содержимое главного инвентаря (0-35)
     * @param armor  броня (0-3)
     * @param offHand предмет в левой руке
     */
    public void saveCreative(UUID uuid, ItemStack[] items, ItemStack[] armor, ItemStack offHand) {
        save(uuid + ".creative", items, armor, offHand);
    }

    /**
     * Внутренний метод сохранения инвентаря по указанному пути.
     * Предметы записываются в YAML через data.set().
     *
     * @param path  ключ в YAML (например {@code uuid.survival} или {@code uuid.creative})
     * @param items содержимое инвентаря
     * @param armor броня
     * @param offHand левая рука
     */
    private synchronized void save(String path, ItemStack[] items, ItemStack[] armor, ItemStack offHand) {
        saveArray(path + ".contents", items);
        saveArray(path + ".armor", armor);
        // Левая рука сохраняется как одиночный предмет
        if (offHand != null && !offHand.getType().isAir()) {
            data.set(path + ".offhand", offHand);
        } else {
            data.set(path + ".offhand", null);
        }
    }

    /**
     * Сохраняет массив предметов в YAML, пропуская пустые слоты.
     * Перед записью удаляет предыдущее значение по этому пути.
     *
     * @param path  ключ в YAML
     * @param stacks массив предметов (может содержать null)
     */
    private void saveArray(String path, ItemStack[] stacks) {
        // Clearing first matters because empty slots are not written below. Without it, slots
        // emptied since the last save would keep their old items.
        data.set(path, null); // сбрасываем старое значение
        if (stacks == null) return;
        for (int i = 0; i < stacks.length; i++) {
            if (stacks[i] != null && !stacks[i].getType().isAir()) {
                // Each item is stored under its slot index, e.g. slot 5 of the main inventory goes
                // to "<uuid>.survival.contents.5".
                data.set(path + "." + i, stacks[i]);
            }
        }
    }

    // =========================================================
    //  ЗАГРУЗКА ИНВЕНТАРЯ
    // =========================================================

    /**
     * Загружает сохранённый выживательный инвентарь игрока.
     *
     * @param uuid UUID игрока
     * @return массив ItemStack[36] или null если данных нет
     */
    public ItemStack[] loadSurvivalContents(UUID uuid) {
        return loadArray(uuid + ".survival.contents", 36);
    }

    /**
     * Загружает сохранённую броню выживательного инвентаря.
     *
     * @param uuid UUID игрока
     * @return массив ItemStack[4] или null
     */
    public ItemStack[] loadSurvivalArmor(UUID uuid) {
        return loadArray(uuid + ".survival.armor", 4);
    }

    /**
     * Загружает сохранённый предмет в левой руке выживательного инвентаря.
     *
     * @param uuid UUID игрока
     * @return ItemStack или null
     */
    public ItemStack loadSurvivalOffHand(UUID uuid) {
        return loadOffHand(uuid + ".survival.offhand");
    }

    /**
     * Загружает креативный инвентарь игрока.
     *
     * @param uuid UUID игрока
     * @return массив ItemStack[36] или null
     */
    public ItemStack[] loadCreativeContents(UUID uuid) {
        return loadArray(uuid + ".creative.contents", 36);
    }

    /**
     * Загружает броню креативного инвентаря.
     *
     * @param uuid UUID игрока
     * @return массив ItemStack[4] или null
     */
    public ItemStack[] loadCreativeArmor(UUID uuid) {
        return loadArray(uuid + ".creative.armor", 4);
    }

    /**
     * Загружает предмет в левой руке креативного инвентаря.
     *
     * @param uuid UUID игрока
     * @return ItemStack или null
     */
    public ItemStack loadCreativeOffHand(UUID uuid) {
        return loadOffHand(uuid + ".creative.offhand");
    }

    /**
     * Проверяет, есть ли сохранённый выживательный инвентарь у игрока.
     *
     * @param uuid UUID игрока
     * @return true если есть выживательные предметы на хранении
     */
    public boolean hasSurvival(UUID uuid) {
        // An inventory with every slot empty writes no contents key at all. This then reports
        // false, and loadSurvivalContents returns null for it.
        return data.contains(uuid + ".survival.contents");
    }

    /**
     * Загружает массив предметов из YAML.
     * Возвращает null если путь не существует (данные ещё не сохранялись).
     *
     * @param path ключ в YAML
     * @param size ожидаемый размер массива (36 или 4)
     * @return массив ItemStack[] или null
     */
    private ItemStack[] loadArray(String path, int size) {
        // Indices at or above size are never read, so the result is always exactly size long, 36
        // or 4, even if the file holds more.
        if (!data.contains(path)) return null;
        ItemStack[] stacks = new ItemStack[size];
        for (int i = 0; i < size; i++) {
            // getItemStack возвращает null если слот пустой
            stacks[i] = data.getItemStack(path + "." + i);
        }
        return stacks;
    }

    /**
     * Загружает предмет из слота offhand в YAML.
     *
     * @param path ключ в YAML
     * @return ItemStack или null
     */
    private ItemStack loadOffHand(String path) {
        return data.contains(path) ? data.getItemStack(path) : null;
    }

    // =========================================================
    //  УТИЛИТЫ
    // =========================================================

    /**
     * Сохраняет YAML-файл на диск. Holds the same lock as save, so an asynchronous write never
     * serialises data while the main thread changes it.
     */
    public synchronized void saveFile() {
        try {
            // Errors are logged, not rethrown, so callers cannot tell whether the write succeeded.
            data.save(storageFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Cannot save inventories.yml: " + e.getMessage());
        }
    }

    /**
     * Асинхронно сохраняет файл — не блокирует главный поток.
     */
    public void saveFileAsync() {
        // Runs saveFile on a scheduler thread, so this returns before the file is written.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, this::saveFile);
    }
}

package ru.garvilin.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

import ru.garvilin.GarviLin;

/**
 * Менеджер конфигурации — загружает и кеширует все значения из config.yml.
 *
 * <p>Основные возможности:</p>
 * <ul>
 *   <li>Кеширование запрещённых блоков и контейнеров в {@link java.util.Set}</li>
 *   <li>Получение лимита/времени перезарядки для игрока с учётом приоритета групп LuckPerms</li>
 *   <li>Поддержка неограниченного креатива (max-time-hours &lt; 0)</li>
 *   <li>Все геттеры для каждого параметра config.yml</li>
 * </ul>
 */
public class ConfigManager {

    private final GarviLin plugin;
    private FileConfiguration config;

    // Кеш запрещённых блоков для быстрого O(1) поиска
    private Set<Material> prohibitedBlocks;
    // Кеш блоков-контейнеров, которые блокируются при creative.prohibit-storage-blocks
    private Set<Material> storageBlocks;

    // Кеш разрешённых креативных команд (lowercase)
    private List<String> allowedCommands;

    public ConfigManager(GarviLin plugin) {
        this.plugin = plugin;
    }

    /**
     * Загружает config.yml и пересоздаёт все кеши.
     */
    public void loadConfig() {
        // Writes the bundled config.yml only when none exists on disk. reloadConfig then rereads
        // the file, so edits made while the server runs take effect before the caches are rebuilt.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        this.config = plugin.getConfig();
        // Must come after the assignment above because the caches are built from this config. Each
        // call replaces the old sets and list entirely.
        buildCaches();
    }

    /**
     * Строит кеши запрещённых/хранилищных блоков и списка команд для быстрого доступа.
     * Использует Material.matchMaterial() для безопасной валидации имён блоков из конфига.
     */
    private void buildCaches() {
        // Парсим список запрещённых блоков из YAML-списка строк
        prohibitedBlocks = new HashSet<>();
        for (String name : config.getStringList("creative.prohibited-place-blocks")) {
            // matchMaterial ignores case, so "stone" and "STONE" both resolve. Names it cannot
            // resolve are dropped without a warning.
            Material mat = Material.matchMaterial(name);
            if (mat != null) {
                prohibitedBlocks.add(mat);
            }
        }

        // Блоки-контейнеры и рабочие блоки
        storageBlocks = new HashSet<>(Arrays.asList(
                // Сундуки и бочки
                safeMaterial("CHEST"),
                safeMaterial("TRAPPED_CHEST"),
                safeMaterial("ENDER_CHEST"),
                safeMaterial("BARREL"),
                // Диспенсеры и раздатчики
                safeMaterial("DISPENSER"),
                safeMaterial("DROPPER"),
                safeMaterial("HOPPER"),
                // Плавильное оборудование
                safeMaterial("FURNACE"),
                safeMaterial("BLAST_FURNACE"),
                safeMaterial("SMOKER"),
                // Рабочие блоки
                safeMaterial("CRAFTING_TABLE"),
                safeMaterial("ANVIL"),
                safeMaterial("CHIPPED_ANVIL"),
                safeMaterial("DAMAGED_ANVIL"),
                // Зачарование и алхимия
                safeMaterial("ENCHANTING_TABLE"),
                safeMaterial("BREWING_STAND"),
                safeMaterial("BEACON"),
                // Прочие блоки
                safeMaterial("LECTERN"),
                safeMaterial("DECORATED_POT"),
                safeMaterial("CHISELED_BOOKSHELF"),
                safeMaterial("CRAFTER"),
                safeMaterial("VAULT"),
                // Другие рабочие блоки
                safeMaterial("LOOM"),
                safeMaterial("CARTOGRAPHY_TABLE"),
                safeMaterial("GRINDSTONE"),
                safeMaterial("STONECUTTER"),
                safeMaterial("SMITHING_TABLE")
        ));

        // Шалкеры всех цветов — через перебор значений Material
        for (Material mat : Material.values()) {
            // Adds SHULKER_BOX and every material whose name ends in _SHULKER_BOX, so colours need
            // not be listed by hand.
            if (mat.name().endsWith("SHULKER_BOX")) {
                storageBlocks.add(mat);
            }
        }
        // safeMaterial returns null for names the running server does not know. Arrays.asList and
        // HashSet both accept null, so it is removed here to keep the set to real materials.
        storageBlocks.remove(null); // safeMaterial() может вернуть null для старых версий

        // Список разрешённых команд в креативе (lowercase для чистоты сравнения)
        allowedCommands = config.getStringList("creative.allowed-commands")
                .stream()
                .map(String::toLowerCase)
                .collect(Collectors.toList());
    }

    /** Возвращает Material по имени или null — безопасно для версий без блока. */
    private Material safeMaterial(String name) {
        return Material.matchMaterial(name);
    }

    // =========================================================
    //  ГЕТТЕРЫ ДЛЯ ЗАПРЕТОВ
    // =========================================================

    /**
     * Проверяет, запрещено ли ставить данный блок.
     * Сверяется с кешированным Set для O(1) скорости.
     *
     * @param material тип блока
     * @return true — разместить блок нельзя
     */
    public boolean isProhibitedPlaceBlock(Material material) {
        // A material absent from the config list, or unknown to the server, is never in the set
        // and is therefore allowed.
        return prohibitedBlocks.contains(material);
    }

    /**
     * Проверяет, является ли блок контейнером/хранилищем.
     * Работает только если {@code creative.prohibit-storage-blocks: true}.
     *
     * @param material тип блока
     * @return true — блок относится к заблокированным контейнерам
     */
    public boolean isStorageBlock(Material material) {
        // The flag is read from the config on every call rather than cached. With it off, no block
        // counts as storage even if it is in the set.
        if (!isProhibitStorageBlocks()) return false;
        return storageBlocks.contains(material);
    }

    /**
     * Проверяет, начинается ли переданная строка с разрешённой команды.
     * Сравнение регистронезависимое.
     *
     * @param message полный текст команды
     * @return true — команда разрешена
     */
    public boolean isCommandAllowed(String message) {
        // Entries were lowercased when cached and the message is lowercased here, so "/SPAWN"
        // matches an entry "/spawn".
        String lower = message.toLowerCase();
        // This is a prefix match, so an entry allows every message that begins with it, e.g.
        // "/spawn" also allows "/spawn home".
        return allowedCommands.stream().anyMatch(lower::startsWith);
    }

    /** @return true — вредные зелья разрешены для выбрасывания */
    public boolean isAllowThrowHarmfulPotions() {
        return config.getBoolean("creative.potions.allow-throw-harmful-potions", false);
    }

    /** @return true — зелья разрешены для питья */
    public boolean isAllowDrinkPotions() {
        return config.getBoolean("creative.potions.allow-drink-potions", false);
    }

    /** @return true — контейнеры запрещены */
    public boolean isProhibitStorageBlocks() {
        return config.getBoolean("creative.prohibit-storage-blocks", true);
    }

    /** @return true — нужно ли проверять приватные регионы */
    public boolean isCheckPrivateRegions() {
        return config.getBoolean("private.check-private-regions", true);
    }

    /** @return true — система лимитов времени активирована */
    public boolean isTimeLimitEnabled() {
        return config.getBoolean("creative.time-limit.enabled", true);
    }

    /** @return код языка */
    public String getLanguage() {
        return config.getString("language", "ru");
    }

    /** @return префикс перед сообщениями с цветовыми кодами (§ уже подставлены) */
    public String getPrefix() {
        // Every '&' becomes '§'. The result is inserted into messages after their own conversion,
        // so it has to be converted here.
        return config.getString("prefix", "&8[&6GarviLin&8] &r")
                .replace('&', '§');
    }

    // =========================================================
    //  ГЕТТЕРЫ ДЛЯ ЛИМИТОВ ВРЕМЕНИ
    // =========================================================

    /** @return дефолтный лимит в часах (если нет совпадения по группе) */
    public int getMaxTimeHours() {
        return config.getInt("creative.time-limit.default.max-time-hours", 2);
    }

    /** @return дефолтный кулдаун в часах (если нет совпадения по группе) */
    public int getCooldownHours() {
        return config.getInt("creative.time-limit.default.cooldown-hours", 24);
    }

    /**
     * Возвращает лимит времени в часах для конкретного игрока.
     * Учитывает группы из LuckPerms по полю priority.
     * Если max-time-hours &lt; 0 — игрок получает неограниченный креатив.
     *
     * @param player игрок
     * @return лимит в часах или отрицательное значение для неограниченного режима
     */
    public int getMaxTimeHoursForPlayer(Player player) {
        GroupConfig bestGroup = getBestGroupConfig(player);
        // The default keys apply when there is no groups section, the player has no LuckPerms
        // group, or no configured entry matches.
        return bestGroup != null ? bestGroup.maxTimeHours : getMaxTimeHours();
    }

    /**
     * Возвращает кулдаун в часах для конкретного игрока.
     * Учитывает группы из LuckPerms по полю priority.
     *
     * @param player игрок
     * @return кулдаун в часах
     */
    public int getCooldownHoursForPlayer(Player player) {
        GroupConfig bestGroup = getBestGroupConfig(player);
        return bestGroup != null ? bestGroup.cooldownHours : getCooldownHours();
    }

    /**
     * Проверяет, имеет ли игрок неограниченный креатив.
     * Условие: max-time-hours &lt; 0 у соответствующей группы.
     *
     * @param player игрок
     * @return true — игрок в неограниченном креативе
     */
    public boolean hasUnlimitedCreative(Player player) {
        // Zero is not unlimited; only a negative limit is. A matching group entry that omits
        // max-time-hours gets -1 and is unlimited.
        return getMaxTimeHoursForPlayer(player) < 0;
    }

    /**
     * Находит группу с наибольшим приоритетом, в которую входит игрок.
     * Читает секцию {@code creative.time-limit.groups} из config.yml.
     *
     * @param player игрок
     * @return конфигурация найденной группы или null если игрок не входит ни в одну
     */
    private GroupConfig getBestGroupConfig(Player player) {
        // Each child key is an arbitrary label, with the entry's group, priority, max-time-hours
        // and cooldown-hours beneath it.
        ConfigurationSection groupsSection = config.getConfigurationSection("creative.time-limit.groups");
        if (groupsSection == null) return null;

        List<String> playerGroups = plugin.getLuckPermsManager().getPlayerGroups(player);
        if (playerGroups.isEmpty()) return null;

        GroupConfig best = null;

        // Перебираем все настроенные группы
        for (String key : groupsSection.getKeys(false)) {
            // Entries without a group field are skipped. Comparison with the player's groups is an
            // exact, case-sensitive string match.
            String groupName = groupsSection.getString(key + ".group");
            if (groupName == null) continue;

            // Пропускаем группы, в которые игрок не входит
            if (!playerGroups.contains(groupName)) continue;

            // Defaults for omitted fields: priority 0, max-time-hours -1 (unlimited),
            // cooldown-hours 24.
            int priority  = groupsSection.getInt(key + ".priority", 0);
            int maxTime   = groupsSection.getInt(key + ".max-time-hours", -1);
            int cooldown  = groupsSection.getInt(key + ".cooldown-hours", 24);

            // Берём группу с максимальным приоритетом
            if (best == null || priority > best.priority) {
                // The comparison is strictly greater, so on equal priority the first matching
                // entry in section order wins. Example: vip (priority 10, 4 h) and admin (priority
                // 20, -1) for a player in both gives admin, i.e. unlimited.
                best = new GroupConfig(priority, maxTime, cooldown);
            }
        }

        return best;
    }

    /**
     * Внутренний класс — хранит параметры лимита для одной группы.
     * Используется как value при подборе лучшей группы для игрока.
     */
    private static class GroupConfig {
        /**
         * Holds the values of one group entry, read fresh from the config on each lookup.
         */
        final int priority;       // Приоритет — выше = важнее
        final int maxTimeHours;   // Лимит времени; < 0 = неограниченно
        final int cooldownHours;  // Время восстановления в часах

        GroupConfig(int priority, int maxTimeHours, int cooldownHours) {
            this.priority     = priority;
            this.maxTimeHours = maxTimeHours;
            this.cooldownHours = cooldownHours;
        }
    }
}

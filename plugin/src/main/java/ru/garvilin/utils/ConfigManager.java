/*
 * Reads the plugin's YAML configuration and answers creative-mode policy questions from it.
 * loadConfig must run before any other method: it writes the default file if none exists, reloads
 * it from disk, keeps the resulting FileConfiguration and rebuilds three caches (prohibited
 * placement materials, storage materials and lowercased allowed command prefixes) that the
 * matching methods read. The simple getters read the live configuration on every call and fall
 * back to built-in defaults. The per-player time limits use the highest-priority configured group
 * that contains the player, or the default section when no group matches.
 */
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

public class ConfigManager {

    private final GarviLin plugin;
    /**
     * Null until loadConfig runs, so any getter called before that throws a NullPointerException.
     */
    private FileConfiguration config;

    private Set<Material> prohibitedBlocks;
    private Set<Material> storageBlocks;
    private List<String> allowedCommands;

    public ConfigManager(GarviLin plugin) {
        this.plugin = plugin;
    }

    public void loadConfig() {
        // saveDefaultConfig leaves an existing file alone, and reloadConfig then re-reads the file
        // from disk, so edits made while the server runs are picked up by a later call to this
        // method.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        this.config = plugin.getConfig();
        // The caches are built only here, so changes to the prohibited or allowed lists take
        // effect only on the next loadConfig.
        buildCaches();
    }

    private void buildCaches() {
        prohibitedBlocks = new HashSet<>();
        for (String name : config.getStringList("creative.prohibited-place-blocks")) {
            Material m = Material.matchMaterial(name);
            // Names that matchMaterial does not recognise are dropped silently, so a misspelt
            // entry blocks nothing and raises no error.
            if (m != null) prohibitedBlocks.add(m);
        }

        storageBlocks = new HashSet<>();
        // This list is hard-coded rather than read from the config; names that do not exist on the
        // running server give null and are skipped, so newer block names cause no failure on older
        // servers.
        List<String> defaultStorage = Arrays.asList(
            "CHEST", "TRAPPED_CHEST", "ENDER_CHEST", "BARREL", "DISPENSER",
            "DROPPER", "HOPPER", "FURNACE", "BLAST_FURNACE", "SMOKER",
            "CRAFTING_TABLE", "ANVIL", "CHIPPED_ANVIL", "DAMAGED_ANVIL",
            "ENCHANTING_TABLE", "BREWING_STAND", "BEACON", "LECTERN",
            "DECORATED_POT", "CHISELED_BOOKSHELF", "CRAFTER", "VAULT",
            "LOOM", "CARTOGRAPHY_TABLE", "GRINDSTONE", "STONECUTTER",
            "SMITHING_TABLE"
        );
        for (String name : defaultStorage) {
            Material m = Material.matchMaterial(name);
            if (m != null) storageBlocks.add(m);
        }
        // The suffix covers the undyed SHULKER_BOX and every dyed shulker box.
        for (Material mat : Material.values()) {
            if (mat.name().endsWith("SHULKER_BOX")) {
                storageBlocks.add(mat);
            }
        }

        // Lowercased once here, so isCommandAllowed only has to lowercase its argument.
        allowedCommands = config.getStringList("creative.allowed-commands")
                .stream()
                .map(String::toLowerCase)
                .collect(Collectors.toList());
    }

    public boolean isProhibitedPlaceBlock(Material material) {
        return prohibitedBlocks.contains(material);
    }

    public boolean isStorageBlock(Material material) {
        // When prohibit-storage-blocks is false, this returns false for every material, including
        // chests, even though the cache is still filled.
        if (!isProhibitStorageBlocks()) return false;
        return storageBlocks.contains(material);
    }

    public boolean isCommandAllowed(String command) {
        String lower = command.toLowerCase();
        // Uses a prefix match against every allowed entry, so an entry "msg" accepts "msg hello"
        // and also "msgall"; with an empty list, nothing is allowed.
        return allowedCommands.stream().anyMatch(lower::startsWith);
    }

    /**
     * Each getter reads the in-memory configuration on every call, so a value changed through
     * config.set is seen at once, while file edits need loadConfig.
     */
    public int getSwitchCooldownSeconds() { return config.getInt("creative.switch-cooldown-seconds", 5); }
    public boolean isSoundsEnabled() { return config.getBoolean("creative.sounds.enabled", true); }
    public String getEnterSound() { return config.getString("creative.sounds.enter-creative", "BLOCK_ENCHANTMENT_TABLE_USE"); }
    public String getExitSound() { return config.getString("creative.sounds.exit-creative", "ENTITY_PLAYER_LEVELUP"); }
    public boolean isParticlesEnabled() { return config.getBoolean("creative.particles.enabled", true); }
    public boolean isNotifyAdmins() { return config.getBoolean("creative.notify-admins", true); }
    public boolean isProhibitStorageBlocks() { return config.getBoolean("creative.prohibit-storage-blocks", true); }
    public boolean isSwitchOnDeath() { return config.getBoolean("creative.switch-to-survival-on-death", true); }
    public boolean isAllowThrowHarmfulPotions() { return config.getBoolean("creative.potions.allow-throw-harmful-potions", false); }
    public boolean isAllowDrinkPotions() { return config.getBoolean("creative.potions.allow-drink-potions", false); }
    public boolean isCheckPrivateRegions() { return config.getBoolean("private.check-private-regions", true); }
    /**
     * Changes only the in-memory configuration; this class never saves it, and the reloadConfig in
     * the next loadConfig replaces it with the value on disk.
     */
    public void setCheckPrivateRegions(boolean v) { config.set("private.check-private-regions", v); }
    public boolean isAllowMobDamage() { return config.getBoolean("creative.allow-mob-damage", false); }
    public boolean isDisableAdvancements() { return config.getBoolean("creative.disable-advancements", true); }
    public boolean isTimeLimitEnabled() { return config.getBoolean("creative.time-limit.enabled", true); }
    public boolean isLoggingEnabled() { return config.getBoolean("logging.enabled", true); }
    public boolean isLogEnterExit() { return config.getBoolean("logging.log-enter-exit", true); }
    public boolean isLogBlockedBlocks() { return config.getBoolean("logging.log-blocked-blocks", true); }
    public boolean isLogBlockedCommands() { return config.getBoolean("logging.log-blocked-commands", true); }
    public String getLanguage() { return config.getString("language", "ru"); }
    /**
     * Every '&' becomes the section sign that starts a colour code, including any '&' meant
     * literally.
     */
    public String getPrefix() { return config.getString("prefix", "&8[&6GarviLin&8] &r").replace('&', '§'); }

    public int getMaxTimeHoursForPlayer(Player player) {
        GroupConfig best = getBestGroup(player);
        // A matching group wins even when its value is lower than the default of 2 hours.
        return best != null ? best.maxTime : config.getInt("creative.time-limit.default.max-time-hours", 2);
    }

    public int getCooldownHoursForPlayer(Player player) {
        GroupConfig best = getBestGroup(player);
        return best != null ? best.cooldown : config.getInt("creative.time-limit.default.cooldown-hours", 24);
    }

    /**
     * Ignores groups and always returns the default-section value.
     */
    public int getCooldownHours() {
        return config.getInt("creative.time-limit.default.cooldown-hours", 24);
    }

    public boolean hasUnlimitedCreative(Player player) {
        // A negative maximum means no time limit; a matched group entry without max-time-hours
        // gets -1 and so grants unlimited creative.
        return getMaxTimeHoursForPlayer(player) < 0;
    }

    /**
     * Visits only the direct children of the groups section; each child names a group and a
     * priority, and the strictly higher priority wins, so on a tie the first key visited stays.
     * For example, with a child for group "vip" at priority 10 and one for "admin" at 20, a player
     * in both gets the admin limits. Returns null when the section is missing or no group matches.
     * The group list is queried on every call, with no caching.
     */
    private GroupConfig getBestGroup(Player player) {
        ConfigurationSection groups = config.getConfigurationSection("creative.time-limit.groups");
        if (groups == null) return null;
        List<String> playerGroups = plugin.getLuckPermsManager().getPlayerGroups(player);
        GroupConfig best = null;
        for (String key : groups.getKeys(false)) {
            String group = groups.getString(key + ".group");
            if (group == null || !playerGroups.contains(group)) continue;
            int priority = groups.getInt(key + ".priority", 0);
            if (best == null || priority > best.priority) {
                best = new GroupConfig(
                        priority,
                        groups.getInt(key + ".max-time-hours", -1),
                        groups.getInt(key + ".cooldown-hours", 24)
                );
            }
        }
        return best;
    }

    /**
     * Immutable holder for one matched group's priority, maximum hours and cooldown hours.
     */
    private static class GroupConfig {
        final int priority;
        final int maxTime;
        final int cooldown;
        GroupConfig(int p, int m, int c) { priority=p; maxTime=m; cooldown=c; }
    }
}

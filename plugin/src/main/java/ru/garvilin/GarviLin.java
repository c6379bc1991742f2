/*
 * Main plugin class: it builds the managers, registers /garvilin and every listener, and holds the
 * per-player mode map that the listeners read through isCreative. Switching to creative first runs
 * the cooldown and private-region checks, then swaps the survival inventory for the creative one
 * and starts a time session. Switching back stops the session and reverses the swap. A repeating
 * task checks creative players against the time limit once a minute. On disable, creative players
 * are forced back to survival, and the inventory cache and time data are saved.
 */
package ru.garvilin;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import ru.garvilin.commands.GarviLinCommand;
import ru.garvilin.listeners.AdvancementListener;
import ru.garvilin.listeners.ArmorStandListener;
import ru.garvilin.listeners.BlockListener;
import ru.garvilin.listeners.CommandListener;
import ru.garvilin.listeners.EntityInteractionListener;
import ru.garvilin.listeners.EntitySpawnListener;
import ru.garvilin.listeners.InventoryListener;
import ru.garvilin.listeners.ItemDropListener;
import ru.garvilin.listeners.PlayerDeathListener;
import ru.garvilin.listeners.PlayerJoinListener;
import ru.garvilin.listeners.PlayerKickListener;
import ru.garvilin.listeners.PlayerQuitListener;
import ru.garvilin.listeners.PotionListener;
import ru.garvilin.listeners.RegionListener;
import ru.garvilin.managers.InventoryManager;
import ru.garvilin.managers.LogManager;
import ru.garvilin.managers.LuckPermsManager;
import ru.garvilin.managers.PrivateRegionManager;
import ru.garvilin.managers.StatsManager;
import ru.garvilin.managers.TimeLimitManager;
import ru.garvilin.utils.ConfigManager;
import ru.garvilin.utils.MessageManager;

public class GarviLin extends JavaPlugin {

    private static GarviLin instance;    // Статик для быстрого доступа к менеджерам

    private ConfigManager configManager;
    private MessageManager messageManager;
    private InventoryManager inventoryManager;
    private PrivateRegionManager regionManager;
    private LuckPermsManager luckPermsManager;
    private TimeLimitManager timeLimitManager;      // Лимит времени + кулдаун
    private StatsManager statsManager;
    private LogManager logManager;

    // UUID → карта режимов (true = креатив, false = выживание)
    private final Map<UUID, Boolean> modes = new HashMap<>();

    @Override
    public void onEnable() {
        // Set before any manager is built, so getInstance already works while they are being
        // constructed.
        instance = this;

        // Any exception from here on is caught below and disables the plugin instead of leaving it
        // half-started.
        try {
            // Порядок инициализации важен: конфиг нужен всем остальным
            configManager = new ConfigManager(this);
            configManager.loadConfig();

            // Messages are loaded before the command is registered, because every command reply
            // reads them.
            messageManager = new MessageManager(this);
            messageManager.loadMessages();

            inventoryManager = new InventoryManager(this);

            luckPermsManager = new LuckPermsManager(this);

            regionManager = new PrivateRegionManager(this);

            timeLimitManager = new TimeLimitManager(this);

            statsManager = new StatsManager(this);

            logManager = new LogManager(this);

            // Регистрируем команду с гарантией null-check
            var command = getCommand("garvilin");
            // getCommand returns null when the command is not declared in plugin.yml; the plugin
            // then disables itself.
            if (command != null) {
                var executor = new GarviLinCommand(this);
                command.setExecutor(executor);
                command.setTabCompleter(executor);
            } else {
                getLogger().severe("Failed to register /garvilin command!");
                getServer().getPluginManager().disablePlugin(this);
                // Returning here skips listener registration, the timer and autosave, so nothing
                // acts on the mode map.
                return;
            }

            // Регистрация всех слушателей — каждый отвечает за свой аспект
            var pm = getServer().getPluginManager();
            // Join, quit and kick keep the mode flag and stored inventories in step with the
            // player's connection; the other listeners only restrict players flagged creative.
            pm.registerEvents(new PlayerJoinListener(this), this);
            pm.registerEvents(new PlayerQuitListener(this), this);
            pm.registerEvents(new PlayerKickListener(this), this);
            pm.registerEvents(new BlockListener(this), this);
            pm.registerEvents(new InventoryListener(this), this);
            pm.registerEvents(new CommandListener(this), this);
            pm.registerEvents(new RegionListener(this), this);
            pm.registerEvents(new ItemDropListener(this), this);
            pm.registerEvents(new EntityInteractionListener(this), this);
            pm.registerEvents(new PotionListener(this), this);
            pm.registerEvents(new ArmorStandListener(this), this);
            pm.registerEvents(new EntitySpawnListener(this), this);
            pm.registerEvents(new PlayerDeathListener(this), this);
            pm.registerEvents(new AdvancementListener(this), this);

            // Плейсхолдеры — только если PlaceholderAPI установлен
            if (pm.getPlugin("PlaceholderAPI") != null) {
                // Placeholders are registered only when PlaceholderAPI is present; otherwise this
                // step is skipped.
                new PlaceholderHook(this).register();
            }

            // При запуске все онлайн-игроки в выживании (безопасно по умолчанию)
            for (Player p : Bukkit.getOnlinePlayers()) {
                // Players already online, for example after a plugin reload, get an explicit
                // survival entry; isCreative would report false for them anyway.
                modes.put(p.getUniqueId(), false);
            }

            // Проверка лимита времени каждую минуту для всех в креативе
            getServer().getScheduler().runTaskTimer(this, () -> {
                // The config flag is read on every run, so turning the limit on or off by reload
                // takes effect without restarting the task. The period of 20 × 60 = 1200 ticks is
                // one minute at 20 ticks per second, and the first check comes one minute after
                // enable.
                if (configManager.isTimeLimitEnabled()) {
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        if (isCreative(p.getUniqueId())) {
                            // Only players flagged creative are passed to checkAndKick; survival
                            // players are never checked.
                            timeLimitManager.checkAndKick(p);
                        }
                    }
                }
            }, 20L * 60, 20L * 60);

            // Автосохранение сессий времени
            timeLimitManager.startAutoSave();

            getLogger().info("[GarviLin] v1.1.0 enabled successfully.");

        } catch (Exception e) {
            getLogger().severe("[GarviLin] Failed to enable: " + e.getMessage());
            e.printStackTrace();
            // Disabling here also triggers onDisable, where managers that were never created are
            // still null.
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    /**
     * The null guard covers a startup that failed before the inventory or time manager existed, so
     * shutdown then only logs.
     */
    @Override
    public void onDisable() {
        // При выключении сохраняем состояния всех, кто в креативе, и скидываем кэш
        if (inventoryManager != null && timeLimitManager != null) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (isCreative(p.getUniqueId())) {
                    // forceToSurvival skips the checks and message of switchToSurvival and logs
                    // the reason "disable".
                    forceToSurvival(p);
                } else {
                    // Для выживающих сохраняем инвентарь; запись на диск — ниже
                    inventoryManager.saveSurvival(p);
                }
            }
            // Runs after the loop, so the cache already holds each player's inventory when it is
            // written out.
            inventoryManager.saveAllAndFlush();  // Единый flush всего кэша на диск
            // Time data is saved after every creative session has been stopped above, so that
            // session time is included.
            timeLimitManager.saveAll();
        }
        getLogger().info("[GarviLin] Disabled.");
    }

    // =========================================================
    // ПЕРЕКЛЮЧЕНИЕ РЕЖИМОВ — ЯДРО ПЛАГИНА
    // =========================================================

    public void switchToCreative(Player player) {
        // Every refusal (already creative, cooldown, outside a private region) returns before the
        // inventory is touched, so a refused switch changes nothing.
        UUID uuid = player.getUniqueId();

        // Защита от двойного переключения
        if (isCreative(uuid)) return;

        // Проверяем кулдаун времени
        if (!timeLimitManager.canUseCreative(player)) {
            long remaining = timeLimitManager.getCooldownRemainingMs(player);
            // The remaining cooldown in milliseconds is formatted by the time manager into %time%.
            player.sendMessage(messageManager.prefixed(player,
                    "error.time-cooldown-active",
                    "%time%", timeLimitManager.formatTime(remaining)));
            return;
        }

        // Проверяем приватную зону если настроено
        if (configManager.isCheckPrivateRegions() && !regionManager.isInPrivateRegion(player)) {
            // The region check runs only when the config enables it.
            player.sendMessage(messageManager.prefixed(player, "error.not-in-private"));
            return;
        }

        // !!! КРИТИЧЕСКИЙ ПОРЯДОК ОПЕРАЦИЙ !!!
        // 1. Закрываем инвентарь ДО сохранения
        // 2. Сохраняем выживание
        // 3. Загружаем креатив
        // 4. Включаем режим креатив
        // 5. Запускаем сессию таймера
        inventoryManager.closeOpenInventory(player);
        inventoryManager.saveSurvival(player);
        inventoryManager.loadCreative(player);

        player.setGameMode(GameMode.CREATIVE);
        // From this point every listener treats the player as creative and applies its
        // restrictions.
        modes.put(uuid, true);
        // The session started here is what stopSession ends when the player leaves creative, and
        // its return value is handed to the stats manager.
        timeLimitManager.startSession(uuid);
        statsManager.onEnter(uuid);
        // The region name is taken at the moment of entry and written to the enter log.
        logManager.logEnter(player, regionManager.getRegionName(player));

        player.sendMessage(messageManager.prefixed(player, "mode.switched.creative"));

        // Сообщаем остаток лимита (только если лимит активен и остаток положительный)
        if (configManager.isTimeLimitEnabled()) {
            long remainingMs = timeLimitManager.getRemainingMs(player);
            if (remainingMs > 0) {
                player.sendMessage(messageManager.prefixed(player,
                        "error.time-remaining",
                        "%time%", timeLimitManager.formatTime(remainingMs)));
            }
        }
    }

    /**
     * The reason string goes only to the exit log. A player who is not creative returns at once,
     * so repeated calls do nothing.
     */
    public void switchToSurvival(Player player, String reason) {
        UUID uuid = player.getUniqueId();
        if (!isCreative(uuid)) return;

        // !!! ПОРЯДОК КРИТИЧЕН !!!
        // 1. Останавливаем сессию таймера
        // 2. Закрываем инвентарь ДО сохранения
        // 3. Сохраняем креатив
        // 4. Загружаем выживание
        // 5. Выключаем режим
        long start = timeLimitManager.stopSession(uuid);
        inventoryManager.closeOpenInventory(player);
        inventoryManager.saveCreative(player);
        inventoryManager.loadSurvival(player);

        player.setGameMode(GameMode.SURVIVAL);
        modes.put(uuid, false);
        // The value returned by stopSession is passed to onExit together with the player's id.
        statsManager.onExit(uuid, start);
        logManager.logExit(player, reason);

        player.sendMessage(messageManager.prefixed(player, "mode.switched.survival"));
    }

    // Принудительный перевод игрока в выживание при выключении плагина
    private void forceToSurvival(Player player) {
        // Runs only from onDisable, for players already known to be creative, so it needs no mode
        // check of its own.
        UUID uuid = player.getUniqueId();
        long start = timeLimitManager.stopSession(uuid);
        inventoryManager.closeOpenInventory(player);
        inventoryManager.saveCreative(player);
        inventoryManager.loadSurvival(player);
        player.setGameMode(GameMode.SURVIVAL);
        modes.put(uuid, false);
        statsManager.onExit(uuid, start);
        logManager.logExit(player, "disable");
    }

    // Перезагрузка конфига, сообщений и регион-менеджера
    public void reloadAll() {
        // reloadConfig re-reads config.yml from disk before ConfigManager loads its values from
        // it.
        super.reloadConfig();
        configManager.loadConfig();
        messageManager.loadMessages();
        // Пересоздаём регион-менеджер
        regionManager = new PrivateRegionManager(this);
    }

    // =========================================================
    // ГЕТТЕРЫ — публичный доступ к менеджерам
    // =========================================================

    public static GarviLin getInstance() { return instance; }
    /**
     * Players with no entry count as survival (false).
     */
    public boolean isCreative(UUID uuid) { return modes.getOrDefault(uuid, false); }
    /**
     * Only the flag changes here; the caller must set the game mode and inventory itself, as the
     * join and kick listeners do.
     */
    public void setMode(UUID uuid, boolean creative) { modes.put(uuid, creative); }
    public ConfigManager getConfigManager() { return configManager; }
    public MessageManager getMessages() { return messageManager; }
    public InventoryManager getInventoryManager() { return inventoryManager; }
    public PrivateRegionManager getRegionManager() { return regionManager; }
    public LuckPermsManager getLuckPermsManager() { return luckPermsManager; }
    public TimeLimitManager getTimeLimitManager() { return timeLimitManager; }
    public StatsManager getStatsManager() { return statsManager; }
    public LogManager getLogManager() { return logManager; }
}

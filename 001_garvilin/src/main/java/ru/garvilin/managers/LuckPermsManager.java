/*
 * Reports a player's LuckPerms group names, using reflection so the plugin runs without LuckPerms
 * on the classpath. Availability is checked once, in the constructor; when LuckPerms is absent,
 * lookups return an empty list straight away. A lookup goes provider, then user manager, then the
 * player's user, then the inherited groups, and falls back to the primary group alone. Any failure
 * is logged and yields whatever names were collected, which may be none.
 */
package ru.garvilin.managers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import ru.garvilin.GarviLin;

public class LuckPermsManager {

    private final GarviLin plugin;
    private boolean available = false;

    public LuckPermsManager(GarviLin plugin) {
        this.plugin = plugin;
        // Fixed at construction, so LuckPerms being registered later is not noticed.
        this.available = Bukkit.getPluginManager().getPlugin("LuckPerms") != null;
        plugin.getLogger().info(available
                ? "LuckPerms found — group-based time limits enabled."
                : "LuckPerms not found — using default time limits.");
    }

    /**
     * Возвращает список групп игрока из LuckPerms.
     * Если LuckPerms недоступен — возвращает пустой список.
     */
    public List<String> getPlayerGroups(Player player) {
        // Each call builds a new list, so callers can modify it freely.
        List<String> groups = new ArrayList<>();
        if (!available) return groups;

        try {
            // Получаем API через рефлексию чтобы не требовать LuckPerms как зависимость
            Class<?> providerClass = Class.forName("net.luckperms.api.LuckPermsProvider");
            Object provider = providerClass.getMethod("get").invoke(null);
            Object userManager = provider.getClass().getMethod("getUserManager").invoke(provider);

            // Получаем пользователя
            Object user = null;
            try {
                user = userManager.getClass()
                        .getMethod("getUser", UUID.class)
                        .invoke(userManager, player.getUniqueId());
            } catch (Exception ignored) {}

            // A user that could not be fetched gives an empty list.
            if (user == null) return groups;

            // Получаем группы через API
            try {
                // If the no-argument method is not found or the call fails, the catch falls back
                // to the primary group alone. Names added before a failure stay in the list.
                Object inheritedGroups = user.getClass().getMethod("getInheritedGroups").invoke(user);
                if (inheritedGroups instanceof Iterable<?>) {
                    for (Object group : (Iterable<?>) inheritedGroups) {
                        // A non-String name throws ClassCastException, which also lands in the
                        // primary-group fallback.
                        String groupName = (String) group.getClass().getMethod("getName").invoke(group);
                        if (groupName != null) groups.add(groupName);
                    }
                }
            } catch (Exception e) {
                // Пробуем через getPrimaryGroup
                String primaryGroup = (String) user.getClass().getMethod("getPrimaryGroup").invoke(user);
                if (primaryGroup != null) groups.add(primaryGroup);
            }

        } catch (Exception e) {
            // Failures in the fallback also end here, so the caller still gets a list and never an
            // exception.
            plugin.getLogger().warning("LuckPerms error: " + e.getMessage());
        }

        return groups;
    }
}

/*
 * Reads a player's LuckPerms group names through reflection, so no LuckPerms types are referenced
 * at compile time. Whether LuckPerms is installed is decided once in the constructor. When it is
 * absent, or the user is not loaded, getPlayerGroups returns an empty list.
 */
package ru.garvilin.managers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import ru.garvilin.GarviLin;

public class LuckPermsManager {

    private final GarviLin plugin;
    private boolean available;

    public LuckPermsManager(GarviLin plugin) {
        this.plugin    = plugin;
        // Checked only once, so LuckPerms being added or removed later is not noticed.
        this.available = Bukkit.getPluginManager().getPlugin("LuckPerms") != null;
        plugin.getLogger().info(available ? "LuckPerms found." : "LuckPerms not found — default limits.");
    }

    /** Все группы игрока (включая наследуемые) */
    public List<String> getPlayerGroups(Player p) {
        List<String> result = new ArrayList<>();
        if (!available) return result;
        try {
            Class<?> apiClass = Class.forName("net.luckperms.api.LuckPermsProvider");
            Object api         = apiClass.getMethod("get").invoke(null);
            Object userManager = api.getClass().getMethod("getUserManager").invoke(api);

            // A failing getUser call is swallowed and handled like a user that is not loaded,
            // which returns an empty list.
            Object user = null;
            try {
                Method m = userManager.getClass().getMethod("getUser", UUID.class);
                user = m.invoke(userManager, p.getUniqueId());
            } catch (Exception ignored) {}
            if (user == null) return result;

            // Все унаследованные группы
            try {
                Method getInheritedGroups = user.getClass().getMethod("getInheritedGroups");
                Object inheritedGroups = getInheritedGroups.invoke(user);
                if (inheritedGroups instanceof Iterable) {
                    for (Object group : (Iterable<?>) inheritedGroups) {
                        Method getName = group.getClass().getMethod("getName");
                        String name = (String) getName.invoke(group);
                        if (name != null) result.add(name);
                    }
                }
            } catch (Exception e) {
                // Фолбэк: только primary group
                Method getPrimary = user.getClass().getMethod("getPrimaryGroup");
                String primaryGroup = (String) getPrimary.invoke(user);
                if (primaryGroup != null) result.add(primaryGroup);
            }

        } catch (Exception e) {
            plugin.getLogger().warning("LuckPerms error: " + e.getMessage());
        }
        return result;
    }
}

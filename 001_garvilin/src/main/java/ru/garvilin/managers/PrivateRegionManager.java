/*
 * Answers whether a player stands inside a WorldGuard region that they own or belong to. All
 * WorldGuard and WorldEdit access is reflective. The chain runs from the WorldGuard singleton
 * through the platform and region container to the world's region manager, then to the regions
 * that apply at the player's block. Each non-global region is checked for the player's UUID and
 * then for their name. Without WorldGuard, or on any reflective failure, the answer is false.
 */
package ru.garvilin.managers;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

import ru.garvilin.GarviLin;

public class PrivateRegionManager {

    private final GarviLin plugin;
    private boolean worldGuardAvailable = false;

    public PrivateRegionManager(GarviLin plugin) {
        this.plugin = plugin;
        // Decided once, at construction.
        this.worldGuardAvailable = Bukkit.getPluginManager().getPlugin("WorldGuard") != null;
        plugin.getLogger().info(worldGuardAvailable
                ? "WorldGuard found — region support enabled."
                : "WorldGuard not found — region check disabled.");
    }

    public boolean isInPrivateRegion(Player player) {
        if (!worldGuardAvailable) return false;
        try {
            return checkWG7(player);
        } catch (Exception e) {
            plugin.getLogger().warning("WorldGuard region check error: " + e.getMessage());
            return false;
        }
    }

    private boolean checkWG7(Player player) throws Exception {
        Class<?> wgClass       = Class.forName("com.sk89q.worldguard.WorldGuard");
        Object wgInstance      = wgClass.getMethod("getInstance").invoke(null);
        Object wgPlatform      = wgInstance.getClass().getMethod("getPlatform").invoke(wgInstance);
        Object regionContainer = wgPlatform.getClass().getMethod("getRegionContainer").invoke(wgPlatform);

        Class<?> bukkitAdapterClass = Class.forName("com.sk89q.worldedit.bukkit.BukkitAdapter");
        // Converts the Bukkit world into the WorldEdit world type that the region container is
        // keyed by.
        Object weWorld = bukkitAdapterClass.getMethod("adapt", World.class)
                .invoke(null, player.getWorld());

        Object regionManager = null;
        // Перебираем варианты сигнатуры get(Object)
        for (Method m : regionContainer.getClass().getMethods()) {
            if (m.getName().equals("get") && m.getParameterCount() == 1) {
                try {
                    regionManager = m.invoke(regionContainer, weWorld);
                    if (regionManager != null) break;
                } catch (Exception ignored) {}
            }
        }

        // A world with no region manager has no regions, so the answer is false.
        if (regionManager == null) return false;

        Location loc = player.getLocation();
        Class<?> bv3Class = Class.forName("com.sk89q.worldedit.math.BlockVector3");
        // Block coordinates are used, so the position is the block the player occupies.
        Object vec = bv3Class.getMethod("at", int.class, int.class, int.class)
                .invoke(null, loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());

        Object applicable = regionManager.getClass()
                .getMethod("getApplicableRegions", bv3Class)
                .invoke(regionManager, vec);

        Collection<?> regions = (Collection<?>) applicable.getClass()
                .getMethod("getRegions").invoke(applicable);

        // No applicable regions means the player is not in any region.
        if (regions == null || regions.isEmpty()) return false;

        Class<?> wgpClass = Class.forName("com.sk89q.worldguard.bukkit.WorldGuardPlugin");
        Object wgp = wgpClass.getMethod("inst").invoke(null);
        Object localPlayer = wgp.getClass().getMethod("wrapPlayer", Player.class)
                .invoke(wgp, player);

        for (Object region : regions) {
            String id = (String) region.getClass().getMethod("getId").invoke(region);
            // The global region covers the whole world, so it is skipped and cannot make every
            // location count as private.
            if ("__global__".equals(id)) continue;
            // One matching region is enough, and the loop stops there.
            if (isPlayerOwnerOrMember(player, region, localPlayer)) return true;
        }
        return false;
    }

    /**
     * Owners and members count the same. A reflective failure here rejects only this region, and
     * the caller's loop goes on to the next one.
     */
    private boolean isPlayerOwnerOrMember(Player player, Object region, Object localPlayer) {
        try {
            Object owners  = region.getClass().getMethod("getOwners").invoke(region);
            Object members = region.getClass().getMethod("getMembers").invoke(region);
            return containsPlayer(player, owners) || containsPlayer(player, members);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks membership by UUID first and then by name. A false result from the UUID check still
     * falls through to the name check. A missing name method, or any other exception, gives false.
     */
    private boolean containsPlayer(Player player, Object domain) {
        if (domain == null) return false;
        try {
            // WG7: contains(UUID)
            try {
                Boolean r = (Boolean) domain.getClass().getMethod("contains", UUID.class)
                        .invoke(domain, player.getUniqueId());
                if (Boolean.TRUE.equals(r)) return true;
            } catch (NoSuchMethodException ignored) {}
            // WG7: contains(String name)
            try {
                Boolean r = (Boolean) domain.getClass().getMethod("contains", String.class)
                        .invoke(domain, player.getName());
                return Boolean.TRUE.equals(r);
            } catch (NoSuchMethodException ignored) {}
        } catch (Exception ignored) {}
        return false;
    }
}

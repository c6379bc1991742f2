/*
 * Asks WorldGuard, through reflection, which regions cover a player's block position and whether
 * the player owns or belongs to any of them. getRegionSet walks from the WorldGuard instance to
 * the region container, picks a region manager for the player's world and queries the regions that
 * apply at that block. checkWG and getRegionName then go through that set, skipping the __global__
 * region. Without WorldGuard the constructor turns off the private-region check in the config, and
 * every query answers false or "unknown".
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
    private final boolean     wgAvailable;

    public PrivateRegionManager(GarviLin plugin) {
        this.plugin      = plugin;
        this.wgAvailable = Bukkit.getPluginManager().getPlugin("WorldGuard") != null;
        if (wgAvailable) {
            plugin.getLogger().info("WorldGuard found. Region check enabled.");
        } else {
            plugin.getLogger().warning("WorldGuard not found — disabling region check.");
            // The config flag is turned off here, so the config shows that region checks cannot
            // run.
            plugin.getConfigManager().setCheckPrivateRegions(false);
        }
    }

    public boolean isWGAvailable() { return wgAvailable; }

    public boolean isInPrivateRegion(Player p) {
        if (!wgAvailable) return false;
        // Any reflection or WorldGuard error is treated as not being in a private region.
        try { return checkWG(p); }
        catch (Exception e) { return false; }
    }

    /** Возвращает имя первого региона (не __global__) или "unknown" */
    public String getRegionName(Player p) {
        if (!wgAvailable) return "unknown";
        try {
            Object regions = getRegionSet(p);
            if (regions == null) return "unknown";
            Method getRegions = regions.getClass().getMethod("getRegions");
            Collection<?> list = (Collection<?>) getRegions.invoke(regions);
            // Returns the first non-global id in the set's iteration order, so with overlapping
            // regions the name depends on that order; an empty set, or one holding only
            // __global__, gives "unknown".
            for (Object r : list) {
                Method getId = r.getClass().getMethod("getId");
                String id = (String) getId.invoke(r);
                if (!"__global__".equals(id)) return id;
            }
        } catch (Exception ignored) {}
        return "unknown";
    }

    private boolean checkWG(Player p) throws Exception {
        Object regions = getRegionSet(p);
        if (regions == null) return false;

        Method getRegions = regions.getClass().getMethod("getRegions");
        Collection<?> list = (Collection<?>) getRegions.invoke(regions);
        if (list == null || list.isEmpty()) return false;

        // One region where the player is owner or member is enough, and regions the player only
        // stands in do not count.
        for (Object r : list) {
            Method getId = r.getClass().getMethod("getId");
            String id = (String) getId.invoke(r);
            if ("__global__".equals(id)) continue;
            if (isOwnerOrMember(p, r)) return true;
        }
        return false;
    }

    private Object getRegionSet(Player p) throws Exception {
        Class<?> wgClass = Class.forName("com.sk89q.worldguard.WorldGuard");
        Object wg        = wgClass.getMethod("getInstance").invoke(null);
        Object platform  = wg.getClass().getMethod("getPlatform").invoke(wg);
        Object container = platform.getClass().getMethod("getRegionContainer").invoke(platform);

        Class<?> adapterClass = Class.forName("com.sk89q.worldedit.bukkit.BukkitAdapter");
        Object   weWorld      = adapterClass.getMethod("adapt", World.class).invoke(null, p.getWorld());

        // Try every one-argument get(...) until one returns a region manager
        Object manager = null;
        // Every public one-argument get is tried in turn; one that throws on the world argument or
        // returns null is skipped, and the first non-null result is used.
        for (Method m : container.getClass().getMethods()) {
            if (!m.getName().equals("get")) continue;
            if (m.getParameterCount() == 1) {
                try { manager = m.invoke(container, weWorld); if (manager != null) break; }
                catch (Exception ignored) {}
            }
        }
        // No manager for this world means no region data, and both callers treat null as no
        // regions.
        if (manager == null) return null;

        Location loc = p.getLocation();
        Class<?> bv3Class = Class.forName("com.sk89q.worldedit.math.BlockVector3");
        // Uses block coordinates, so a player standing at x 10.7 is checked at block 10.
        Object vec = bv3Class.getMethod("at", int.class, int.class, int.class)
                        .invoke(null, loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());

        return manager.getClass().getMethod("getApplicableRegions", bv3Class).invoke(manager, vec);
    }

    private boolean isOwnerOrMember(Player p, Object region) {
        try {
            Method getOwners  = region.getClass().getMethod("getOwners");
            Method getMembers = region.getClass().getMethod("getMembers");
            Object owners     = getOwners.invoke(region);
            Object members    = getMembers.invoke(region);
            // Owners are checked before members, and a match in either makes the region count.
            return containsPlayer(p, owners) || containsPlayer(p, members);
        } catch (Exception e) { return false; }
    }

    private boolean containsPlayer(Player p, Object domain) {
        if (domain == null) return false;
        try {
            try {
                Method containsUuid = domain.getClass().getMethod("contains", UUID.class);
                // The UUID form is tried first. If it answers false or does not exist, the name
                // form decides; any other error gives false.
                if (Boolean.TRUE.equals(containsUuid.invoke(domain, p.getUniqueId()))) return true;
            } catch (NoSuchMethodException ignored) {}
            try {
                Method containsName = domain.getClass().getMethod("contains", String.class);
                return Boolean.TRUE.equals(containsName.invoke(domain, p.getName()));
            } catch (NoSuchMethodException ignored) {}
        } catch (Exception ignored) {}
        return false;
    }
}

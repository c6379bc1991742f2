// Stand-in for WorldGuard (not the real one): cuboid regions per world, each with an id, owners
// and members, and a __global__ region that covers every world. Only what GarviLin's
// PrivateRegionManager reaches by reflection: getInstance().getPlatform().getRegionContainer()
// .get(world).getApplicableRegions(vector).getRegions(), and a region's getId, getOwners,
// getMembers and their contains(UUID) / contains(String).
package com.sk89q.worldguard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.sk89q.worldedit.math.BlockVector3;

import org.bukkit.World;

public final class WorldGuard {

    private static WorldGuard instance = new WorldGuard();

    private final Map<String, RegionManager> managers = new HashMap<>();

    public static WorldGuard getInstance() { return instance; }

    /** Forgets every region; the stand-in server calls it when it starts. */
    public static void reset() { instance = new WorldGuard(); }

    public WorldGuard getPlatform() { return this; }
    public WorldGuard getRegionContainer() { return this; }

    public RegionManager get(World world) {
        return managers.computeIfAbsent(world.getName(), n -> new RegionManager());
    }

    public static final class RegionManager {

        private final List<ProtectedRegion> regions = new ArrayList<>(List.of(new ProtectedRegion("__global__", null, null)));

        public void addRegion(ProtectedRegion region) { regions.add(region); }

        public ApplicableRegionSet getApplicableRegions(BlockVector3 at) {
            List<ProtectedRegion> hits = new ArrayList<>();
            for (ProtectedRegion r : regions) if (r.contains(at)) hits.add(r);
            return new ApplicableRegionSet(hits);
        }
    }

    public static final class ApplicableRegionSet {

        private final List<ProtectedRegion> regions;

        ApplicableRegionSet(List<ProtectedRegion> regions) { this.regions = regions; }

        public Collection<ProtectedRegion> getRegions() { return regions; }
    }

    /** A cuboid between two corners, both inclusive; without corners it covers everything. */
    public static final class ProtectedRegion {

        private final String id;
        private final BlockVector3 min, max;
        private final DefaultDomain owners = new DefaultDomain();
        private final DefaultDomain members = new DefaultDomain();

        public ProtectedRegion(String id, BlockVector3 a, BlockVector3 b) {
            this.id = id;
            this.min = a == null ? null : BlockVector3.at(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
            this.max = a == null ? null : BlockVector3.at(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
        }

        public String getId() { return id; }
        public DefaultDomain getOwners() { return owners; }
        public DefaultDomain getMembers() { return members; }

        public boolean contains(BlockVector3 v) {
            return min == null || (v.getX() >= min.getX() && v.getX() <= max.getX()
                    && v.getY() >= min.getY() && v.getY() <= max.getY()
                    && v.getZ() >= min.getZ() && v.getZ() <= max.getZ());
        }
    }

    /** Players by UUID and by name. */
    public static final class DefaultDomain {

        private final Set<UUID> uuids = new HashSet<>();
        private final Set<String> names = new HashSet<>();

        public void addPlayer(UUID uuid) { uuids.add(uuid); }
        public void addPlayer(String name) { names.add(name.toLowerCase()); }
        public boolean contains(UUID uuid) { return uuids.contains(uuid); }
        public boolean contains(String name) { return names.contains(name.toLowerCase()); }
    }
}

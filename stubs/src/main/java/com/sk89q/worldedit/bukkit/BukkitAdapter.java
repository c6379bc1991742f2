// Stand-in for WorldEdit (not the real one): the WorldGuard stand-in keys its regions by the
// server's own World, so adapting hands that world on.
package com.sk89q.worldedit.bukkit;

import org.bukkit.World;

public final class BukkitAdapter {

    private BukkitAdapter() {}

    public static World adapt(World world) { return world; }
}

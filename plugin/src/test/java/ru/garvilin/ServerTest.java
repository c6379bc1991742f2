package ru.garvilin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server with GarviLin loaded from its own plugin.yml, as a server loads the
 * jar, and plays through it what players do.
 */
abstract class ServerTest {

    @TempDir
    File plugins;

    Server server;
    final List<String> output = new ArrayList<>();

    /** Enables GarviLin beside the named stand-ins (WorldGuard, LuckPerms, PlaceholderAPI). */
    void start(String... standIns) throws Exception {
        server = new Server(plugins);
        server.setOutput(output::add);
        for (String name : standIns) server.addStandInPlugin(name);
        server.loadAndEnable(List.of(new File("target/classes")));
    }

    @AfterEach
    void stop() {
        if (server != null) server.shutdown();
        server = null;
    }

    /** Shuts the server down and starts a new one on the same data folder. */
    void restart(String... standIns) throws Exception {
        stop();
        start(standIns);
    }

    /** The UUID the stand-in server gives a name, for data files written before start. */
    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Adds one player's used time (and window start, when above 0) to time-limits.yml before start. */
    void usedTime(String name, long usedMs, long lastReset) throws IOException {
        data("").mkdirs();
        Files.writeString(data("time-limits.yml").toPath(), uuid(name) + ":\n  used-time: " + usedMs
                + (lastReset > 0 ? "\n  last-reset: " + lastReset : "") + "\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** Writes the bundled config.yml into the data folder with one text replaced, before start. */
    void config(String from, String to) throws IOException {
        File cfg = data("config.yml");
        String text = Files.exists(cfg.toPath()) ? read(cfg) : read(new File("target/classes/config.yml"));
        if (!text.contains(from)) throw new IllegalArgumentException(from);
        cfg.getParentFile().mkdirs();
        Files.writeString(cfg.toPath(), text.replace(from, to), StandardCharsets.UTF_8);
    }

    File data(String name) { return new File(plugins, "GarviLin/" + name); }

    static String read(File f) throws IOException { return Files.readString(f.toPath(), StandardCharsets.UTF_8); }

    /** The last message the player got, colour codes removed. */
    static String last(Player p) {
        List<String> m = p.getMessages();
        return m.isEmpty() ? "" : m.get(m.size() - 1).replaceAll("§.", "");
    }

    static String all(Player p) { return String.join("\n", p.getMessages()).replaceAll("§.", ""); }

    /** Adds the WorldGuard region "home" from -10 0 -10 to 10 100 10 around the spawn, owned by owner. */
    static WorldGuard.ProtectedRegion home(Player near, UUID owner) {
        WorldGuard.ProtectedRegion home = new WorldGuard.ProtectedRegion("home",
                BlockVector3.at(-10, 0, -10), BlockVector3.at(10, 100, 10));
        home.getOwners().addPlayer(owner);
        WorldGuard.getInstance().get(near.getWorld()).addRegion(home);
        return home;
    }

    static Player hold(Player p, Material m) {
        p.getInventory().setItemInMainHand(new ItemStack(m));
        return p;
    }
}

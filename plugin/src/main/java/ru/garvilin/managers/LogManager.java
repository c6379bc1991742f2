/*
 * Appends timestamped audit lines for creative-mode events to logs/creative-log.txt in the plugin
 * data folder. Each public log method first checks the master logging switch and then its own
 * category switch in the config. It then builds a tagged line and passes it to write, which
 * appends to the file on an asynchronous task.
 */
package ru.garvilin.managers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.entity.Player;

import ru.garvilin.GarviLin;
import ru.garvilin.utils.TaskUtil;

public class LogManager {

    private final GarviLin plugin;
    private final File        logFile;
    private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public LogManager(GarviLin plugin) {
        this.plugin  = plugin;
        File dir = new File(plugin.getDataFolder(), "logs");
        // The logs directory is created once here, and write relies on it existing.
        if (!dir.exists()) dir.mkdirs();
        this.logFile = new File(dir, "creative-log.txt");
    }

    public void logEnter(Player p, String region) {
        if (!plugin.getConfigManager().isLoggingEnabled()) return;
        if (!plugin.getConfigManager().isLogEnterExit()) return;
        write("[ENTER] " + p.getName() + " (" + p.getUniqueId() + ") -> CREATIVE | region: " + region);
    }

    public void logExit(Player p, String reason) {
        if (!plugin.getConfigManager().isLoggingEnabled()) return;
        if (!plugin.getConfigManager().isLogEnterExit()) return;
        // The two spaces after EXIT keep every tag, with its padding, eight characters wide so the
        // columns line up.
        write("[EXIT]  " + p.getName() + " (" + p.getUniqueId() + ") -> SURVIVAL | reason: " + reason);
    }

    public void logBlockedBlock(Player p, String item, String action) {
        if (!plugin.getConfigManager().isLoggingEnabled()) return;
        if (!plugin.getConfigManager().isLogBlockedBlocks()) return;
        write("[BLOCK] " + p.getName() + " tried to " + action + " " + item + " at " + locStr(p));
    }

    public void logBlockedCommand(Player p, String cmd) {
        if (!plugin.getConfigManager().isLoggingEnabled()) return;
        if (!plugin.getConfigManager().isLogBlockedCommands()) return;
        write("[CMD]   " + p.getName() + " tried command: /" + cmd);
    }

    private String locStr(Player p) {
        // Gives the world name and block coordinates, for example "world 10,64,-3".
        return p.getWorld().getName() + " "
            + p.getLocation().getBlockX() + "," + p.getLocation().getBlockY() + "," + p.getLocation().getBlockZ();
    }

    private void write(String line) {
        // The timestamp is taken on the calling thread, so it records when the event happened
        // rather than when the background task runs.
        String entry = "[" + fmt.format(new Date()) + "] " + line;
        TaskUtil.runTaskAsynchronously(plugin, () -> {
            // Each entry opens the file in append mode and closes it again. A failed write is only
            // reported as a warning, and that entry is lost.
            try (FileWriter fw = new FileWriter(logFile, true);
                 BufferedWriter bw = new BufferedWriter(fw)) {
                bw.write(entry); bw.newLine();
            } catch (IOException e) {
                plugin.getLogger().warning("Cannot write to creative-log.txt: " + e.getMessage());
            }
        });
    }
}

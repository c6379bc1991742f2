package ru.garvilin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class StatsAndLogTest extends ServerTest {

    @Test
    void statsCountSessionsLastEntryAndTime() throws Exception {
        start();
        Player steve = server.join("Steve", "en_us", true);
        for (int i = 0; i < 2; i++) {
            server.chat(steve, "/garvilin creative");
            server.chat(steve, "/garvilin survival");
        }
        steve.getMessages().clear();
        server.chat(steve, "/garvilin stats");
        String stats = all(steve);
        assertTrue(stats.contains("--- Stats of Steve ---"), stats);
        assertTrue(stats.contains("Mode: SURVIVAL"), stats);
        assertTrue(stats.contains("Sessions: 2"), stats);
        assertTrue(stats.contains("Total creative time: 0 мин."), stats);
        assertTrue(stats.matches("(?s).*Last entry: \\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d.*"), stats);
    }

    @Test
    void logHoldsEnterExitBlockAndCommandLines() throws Exception {
        start("WorldGuard");
        Player steve = server.join("Steve", "en_us", false);
        home(steve, steve.getUniqueId());

        server.chat(steve, "/garvilin creative");
        server.placeBlock(steve, Material.TNT);
        server.chat(steve, "/gamemode survival");
        server.chat(steve, "/garvilin survival");
        server.getScheduler().awaitAsync();

        List<String> log = List.of(read(data("logs/creative-log.txt")).split("\n"));
        assertTrue(log.get(0).contains("[ENTER] Steve (" + steve.getUniqueId() + ") -> CREATIVE | region: home"), log.get(0));
        assertTrue(log.get(1).contains("[BLOCK] Steve tried to place TNT at world 0,64,0"), log.get(1));
        assertTrue(log.get(2).contains("[CMD]   Steve tried command: /gamemode"), log.get(2));
        assertTrue(log.get(3).contains("[EXIT]  Steve (" + steve.getUniqueId() + ") -> SURVIVAL | reason: command"), log.get(3));
    }

    @Test
    void nothingIsLoggedWhenLoggingIsOff() throws Exception {
        config("logging:\n  enabled: true", "logging:\n  enabled: false");
        start();
        Player steve = server.join("Steve", "en_us", false);
        server.chat(steve, "/garvilin creative");
        server.placeBlock(steve, Material.TNT);
        server.chat(steve, "/gamemode survival");
        server.chat(steve, "/garvilin survival");
        server.getScheduler().awaitAsync();
        assertFalse(data("logs/creative-log.txt").exists());
    }
}

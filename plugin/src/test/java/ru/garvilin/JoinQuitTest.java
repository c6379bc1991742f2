/*
 * Checks what happens when players join and leave. The WorldGuard notice reaches notify holders
 * only once per server run, and a first join keeps the carried items as the survival inventory. A
 * quit or kick in creative saves the creative items, restores survival, and writes inventories,
 * stats, time limits and the log. The next creative entry gives the saved creative items back.
 */
package ru.garvilin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class JoinQuitTest extends ServerTest {

    @Test
    void worldGuardNoticeGoesOnceToANotifyHolderInHisLanguage() throws Exception {
        start();
        Player plain = server.join("Plain", "ru_ru", false);
        // A player joined with false gets no notice at all.
        assertEquals(0, plain.getMessages().size());
        Player anna = server.join("Anna", "ru_ru", true);
        // WorldGuard was not started, so region checks are off, and the notice is in Anna's
        // Russian.
        assertEquals("[GarviLin] WorldGuard не найден — проверка регионов отключена.", last(anna));
        Player bob = server.join("Bob", "en_us", true);
        server.quit(anna);
        server.join("Anna", "ru_ru", true);
        // Bob joins after the notice has gone out, and Anna's rejoin adds nothing: the notice is
        // sent once per run, not once per player.
        assertEquals(0, bob.getMessages().size());
        assertEquals(1, anna.getMessages().size());
        assertFalse(all(anna).contains("Missing"));
    }

    @Test
    void firstJoinKeepsTheInventoryAsSurvivalAndLaterJoinsRestoreIt() throws Exception {
        start();
        Player steve = server.join("Steve", "en_us", false);
        server.quit(steve);
        // Items the player carried before the plug-in knew him.
        steve.getInventory().setItem(0, new ItemStack(Material.DIAMOND));
        server.join("Steve", "en_us", false);
        assertEquals(new ItemStack(Material.DIAMOND), steve.getInventory().getItem(0));

        server.quit(steve);
        steve.getInventory().setItem(0, new ItemStack(Material.TNT));
        // Offline edits after the first join are overwritten: the next join forces survival and
        // restores the inventory saved earlier.
        steve.setGameMode(GameMode.CREATIVE);
        server.join("Steve", "en_us", false);
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
        assertEquals(new ItemStack(Material.DIAMOND), steve.getInventory().getItem(0));
    }

    @Test
    void quitAndKickInCreativeStoreCreativeRestoreSurvivalAndRecordTime() throws Exception {
        start();
        // The player name doubles as the expected exit reason in the log line.
        for (String name : List.of("quit", "kick")) {
            Player p = server.join(name, "en_us", true);
            p.getInventory().setItem(0, new ItemStack(Material.DIAMOND));
            server.chat(p, "/garvilin creative");
            p.getInventory().setItem(3, new ItemStack(Material.TNT));
            if (name.equals("quit")) server.quit(p);
            else server.kick(p);
            assertEquals(GameMode.SURVIVAL, p.getGameMode());
            assertEquals(new ItemStack(Material.DIAMOND), p.getInventory().getItem(0));
            assertNull(p.getInventory().getItem(3));

            // The data files are written asynchronously, so the test waits for those tasks before
            // reading them.
            server.getScheduler().awaitAsync();
            assertTrue(read(data("inventories.yml")).contains(p.getUniqueId() + ":\n  survival:"));
            assertTrue(read(data("stats.yml")).contains(p.getUniqueId() + ":\n  last-enter:"));
            assertTrue(read(data("time-limits.yml")).contains(p.getUniqueId() + ":\n  last-reset:"));
            // The log line has two spaces after [EXIT], and then the name, the UUID, the new mode
            // and the reason.
            assertTrue(read(data("logs/creative-log.txt")).contains("[EXIT]  " + name + " (" + p.getUniqueId() + ") -> SURVIVAL | reason: " + name));

            server.join(name, "en_us", true);
            server.chat(p, "/garvilin creative");
            // The TNT set in creative slot 3 before leaving comes back on the next creative entry.
            assertEquals(new ItemStack(Material.TNT), p.getInventory().getItem(3));
            p.getMessages().clear();
            server.chat(p, "/garvilin stats");
            // Two sessions: one before the quit or kick and one after the rejoin.
            assertTrue(all(p).contains("Sessions: 2"), all(p));
        }
    }
}

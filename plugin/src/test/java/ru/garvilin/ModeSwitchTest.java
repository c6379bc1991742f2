/*
 * Checks the toggle between survival and creative, with its two separate inventories. The first
 * test covers the files written on enable, the empty creative start, the full restore of survival
 * items including armor and off-hand, and the five-minute autosave of time limits. The second
 * covers shutdown and restart: players in creative are returned to survival and their creative
 * items saved. Used time, session count and both inventories carry over to the next start on the
 * same data folder.
 */
package ru.garvilin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ModeSwitchTest extends ServerTest {

    @Test
    void enableWritesFilesAndToggleSwapsInventories() throws Exception {
        start();
        // Enabling writes the default config and both language files into the data folder.
        assertTrue(data("config.yml").isFile());
        assertTrue(data("languages/ru_message.yml").isFile());
        assertTrue(data("languages/en_message.yml").isFile());

        Player steve = server.join("Steve", "en_us", false);
        steve.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 3));
        steve.getInventory().setItem(5, new ItemStack(Material.BREAD, 10));
        // Index 2 of the armor array is the chest slot.
        steve.getInventory().setArmorContents(new ItemStack[] {null, null, new ItemStack(Material.IRON_CHESTPLATE), null});
        steve.getInventory().setItemInOffHand(new ItemStack(Material.SHIELD));

        server.chat(steve, "/garvilin");
        assertEquals(GameMode.CREATIVE, steve.getGameMode());
        // Creative starts empty, including the armor and the off hand.
        assertNull(steve.getInventory().getItem(0));
        assertNull(steve.getInventory().getItem(5));
        assertNull(steve.getInventory().getArmorContents()[2]);
        assertEquals(Material.AIR, steve.getInventory().getItemInOffHand().getType());
        assertTrue(all(steve).contains("You are now in creative."));

        // Items gained in creative stay in the creative inventory and do not reach survival.
        steve.getInventory().setItem(1, new ItemStack(Material.TNT));
        server.chat(steve, "/garvilin");
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
        assertEquals(new ItemStack(Material.DIAMOND, 3), steve.getInventory().getItem(0));
        assertEquals(new ItemStack(Material.BREAD, 10), steve.getInventory().getItem(5));
        assertNull(steve.getInventory().getItem(1));
        assertEquals(new ItemStack(Material.IRON_CHESTPLATE), steve.getInventory().getArmorContents()[2]);
        assertEquals(new ItemStack(Material.SHIELD), steve.getInventory().getItemInOffHand());
        assertEquals("[GarviLin] You are back in survival.", last(steve));

        // Автосохранение раз в 5 минут
        assertFalse(read(data("time-limits.yml")).contains("used-time"));
        // 6000 ticks at 20 per second are 5 minutes, so this is when the autosave first writes
        // used-time.
        server.tick(6000);
        assertTrue(read(data("time-limits.yml")).contains(steve.getUniqueId() + ":\n  last-reset:"));
        assertTrue(read(data("time-limits.yml")).contains("used-time"));
    }

    @Test
    void disableReturnsCreativePlayersAndARestartKeepsInventoriesTimeAndStats() throws Exception {
        // 1 800 000 ms is 30 minutes already used, in the current window.
        usedTime("Steve", 1_800_000, System.currentTimeMillis());
        start("PlaceholderAPI");
        Player steve = server.join("Steve", "en_us", true);
        steve.getInventory().setItem(0, new ItemStack(Material.DIAMOND));
        server.chat(steve, "/garvilin creative");
        steve.getInventory().setItem(2, new ItemStack(Material.GLASS, 64));

        // Shutting down with Steve in creative returns him to survival and saves the glass from
        // his creative inventory.
        server.shutdown();
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
        assertEquals(new ItemStack(Material.DIAMOND), steve.getInventory().getItem(0));
        assertTrue(read(data("inventories.yml")).contains("type: GLASS"));
        assertTrue(read(data("logs/creative-log.txt")).contains("reason: disable"));

        restart("PlaceholderAPI");
        Player again = server.join("Steve", "en_us", true);
        assertEquals(new ItemStack(Material.DIAMOND), again.getInventory().getItem(0));
        // The 2-hour default minus 30 minutes gives 1 h 30 min. The brief creative session before
        // shutdown can round this down to 29 minutes.
        assertTrue(me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(again, "%garvilin_time_left%").matches("1 ч\\. (29|30) мин\\."));
        // The one creative session before shutdown is kept across the restart.
        assertEquals("1", me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(again, "%garvilin_sessions%"));
        server.chat(again, "/garvilin creative");
        // The creative inventory from before the shutdown returns, and survival's diamond is not
        // in it.
        assertEquals(new ItemStack(Material.GLASS, 64), again.getInventory().getItem(2));
        assertNull(again.getInventory().getItem(0));
    }
}

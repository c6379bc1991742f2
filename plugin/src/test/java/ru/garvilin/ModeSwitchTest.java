package ru.garvilin;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
        assertTrue(data("config.yml").isFile());
        assertTrue(data("languages/ru_message.yml").isFile());
        assertTrue(data("languages/en_message.yml").isFile());

        Player steve = server.join("Steve", "en_us", false);
        steve.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 3));
        steve.getInventory().setItem(5, new ItemStack(Material.BREAD, 10));

        server.chat(steve, "/garvilin");
        assertEquals(GameMode.CREATIVE, steve.getGameMode());
        assertNull(steve.getInventory().getItem(0));
        assertNull(steve.getInventory().getItem(5));
        assertTrue(all(steve).contains("You are now in creative."));

        steve.getInventory().setItem(1, new ItemStack(Material.TNT));
        server.chat(steve, "/garvilin");
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
        assertEquals(new ItemStack(Material.DIAMOND, 3), steve.getInventory().getItem(0));
        assertEquals(new ItemStack(Material.BREAD, 10), steve.getInventory().getItem(5));
        assertNull(steve.getInventory().getItem(1));
        assertEquals("[GarviLin] You are back in survival.", last(steve));
    }
}

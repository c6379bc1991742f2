/*
 * Checks the restrictions GarviLin puts on a creative player. These include the death switch back
 * to survival and cancelled advancement criteria. They also cover banned entities, blocks, items
 * and storage, the command whitelist, and drops, throws and drinking. Each test starts a fresh
 * server with Steve already in creative, then checks that survival lifts the rules. A last test
 * edits config.yml before start to show which rules the configuration can turn off.
 */
package ru.garvilin;

import static org.bukkit.event.Event.Result.DENY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CreativeRulesTest extends ServerTest {

    /**
     * This starts the server, so any config() edit must come before calling it, as the last test
     * does.
     */
    Player creative() throws Exception {
        start();
        Player steve = server.join("Steve", "en_us", false);
        server.chat(steve, "/garvilin creative");
        return steve;
    }

    @Test
    void deathInCreativeSwitchesToSurvivalNextTick() throws Exception {
        Player steve = creative();
        // The switch is scheduled for later: right after the death Steve is still creative, and
        // one tick later he is back in survival.
        server.die(steve);
        assertEquals(GameMode.CREATIVE, steve.getGameMode());
        server.tick(1);
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
        assertEquals("[GarviLin] You are back in survival.", last(steve));
    }

    @Test
    void advancementCriteriaAreCancelledOnlyInCreative() throws Exception {
        Player steve = creative();
        // Advancement progress is blocked in creative and allowed again in survival.
        assertTrue(server.grantCriterion(steve).isCancelled());
        server.chat(steve, "/garvilin survival");
        assertFalse(server.grantCriterion(steve).isCancelled());
    }

    @Test
    void armorStandsItemFramesAndSpawnEggsAreRefused() throws Exception {
        Player steve = creative();
        assertTrue(server.interactEntity(steve, EntityType.ARMOR_STAND, true).isCancelled());
        assertEquals("[GarviLin] You can't use armor stands in creative.", last(steve));
        // Hitting an armor stand is refused as well as interacting with it.
        assertTrue(server.hitEntity(steve, EntityType.ARMOR_STAND).isCancelled());
        assertTrue(server.interactEntity(steve, EntityType.ITEM_FRAME, false).isCancelled());
        assertEquals("[GarviLin] You can't use item frames in creative.", last(steve));
        // An item frame placed as a block gets the generic "can't place" text with the material
        // name.
        assertTrue(server.placeBlock(steve, Material.ITEM_FRAME).isCancelled());
        assertEquals("[GarviLin] You can't place ITEM_FRAME in creative.", last(steve));
        assertTrue(server.click(hold(steve, Material.ZOMBIE_SPAWN_EGG), Action.RIGHT_CLICK_BLOCK, Material.STONE).isCancelled());
        assertEquals("[GarviLin] You can't use spawn eggs in creative.", last(steve));
        // For a chest boat clicked at the air, only the item use is denied; the event as a whole
        // is not cancelled.
        assertEquals(DENY, server.click(hold(steve, Material.OAK_CHEST_BOAT), Action.RIGHT_CLICK_AIR, null).useItemInHand());
        assertEquals("[GarviLin] You can't place OAK_CHEST_BOAT in creative.", last(steve));
        // Only minecarts that carry something are refused; a plain minecart may still be placed.
        assertTrue(server.click(hold(steve, Material.HOPPER_MINECART), Action.RIGHT_CLICK_BLOCK, Material.STONE).isCancelled());
        assertFalse(server.click(hold(steve, Material.MINECART), Action.RIGHT_CLICK_BLOCK, Material.STONE).isCancelled());
        // Spawns are judged by their reason: egg spawns are cancelled, natural ones pass.
        assertTrue(server.spawnCreature(steve, EntityType.ZOMBIE, SpawnReason.SPAWNER_EGG).isCancelled());
        assertFalse(server.spawnCreature(steve, EntityType.ZOMBIE, SpawnReason.NATURAL).isCancelled());
    }

    @Test
    void blockRulesInCreative() throws Exception {
        Player steve = creative();
        assertTrue(server.placeBlock(steve, Material.TNT).isCancelled());
        assertEquals("[GarviLin] You can't place TNT in creative.", last(steve));
        assertFalse(server.placeBlock(steve, Material.STONE).isCancelled());
        // Left-clicking bedrock is refused with the "touch" text, while a left-clicked chest
        // passes, because the storage ban applies only to right-clicks.
        assertTrue(server.click(steve, Action.LEFT_CLICK_BLOCK, Material.BEDROCK).isCancelled());
        assertEquals("[GarviLin] You can't touch BEDROCK in creative.", last(steve));
        assertFalse(server.click(steve, Action.LEFT_CLICK_BLOCK, Material.CHEST).isCancelled());
        // An empty-hand click at the air is not denied.
        assertNotEquals(DENY, server.click(steve, Action.RIGHT_CLICK_AIR, null).useItemInHand());

        assertTrue(server.click(hold(steve, Material.WITHER_SKELETON_SKULL), Action.RIGHT_CLICK_BLOCK, Material.STONE).isCancelled());
        assertEquals("[GarviLin] You can't place WITHER_SKELETON_SKULL in creative.", last(steve));
        // With air in the main hand, the off-hand head is what would be placed, and the message
        // names PLAYER_HEAD.
        steve.getInventory().setItemInOffHand(new ItemStack(Material.PLAYER_HEAD));
        assertTrue(server.click(hold(steve, Material.AIR), Action.RIGHT_CLICK_BLOCK, Material.STONE).isCancelled());
        assertEquals("[GarviLin] You can't place PLAYER_HEAD in creative.", last(steve));
        // A plain stone in hand keeps the item rules out of the way, so the clicked block alone
        // decides.
        hold(steve, Material.STONE);
        // Shulker boxes of any colour, command blocks and campfires all get the storage-block
        // message.
        for (Material m : new Material[] {Material.CHEST, Material.SHULKER_BOX, Material.RED_SHULKER_BOX, Material.REPEATING_COMMAND_BLOCK, Material.SOUL_CAMPFIRE}) {
            assertTrue(server.click(steve, Action.RIGHT_CLICK_BLOCK, m).isCancelled(), m.name());
            assertEquals("[GarviLin] You can't use storage blocks in creative.", last(steve));
        }
        assertFalse(server.click(steve, Action.RIGHT_CLICK_BLOCK, Material.DIRT).isCancelled());
        // Opening an inventory directly is cancelled by the inventory listener.
        assertTrue(server.openInventory(steve).isCancelled());

        server.chat(steve, "/garvilin survival");
        assertFalse(server.placeBlock(steve, Material.TNT).isCancelled());
        assertFalse(server.click(steve, Action.RIGHT_CLICK_BLOCK, Material.CHEST).isCancelled());
        assertFalse(server.openInventory(steve).isCancelled());
    }

    @Test
    void commandWhitelistMatchesTheFirstWordByPrefix() throws Exception {
        Player steve = creative();
        // /spawnpoint passes because the whitelist matches the first word by prefix, and /MSG
        // passes although it is upper case.
        assertFalse(server.chat(steve, "/spawnpoint").isCancelled());
        assertFalse(server.chat(steve, "/MSG Alex hi").isCancelled());
        assertTrue(server.chat(steve, "/gamemode survival").isCancelled());
        assertEquals("[GarviLin] The command /gamemode is not allowed in creative.", last(steve));
        // The namespaced form of a blocked command is blocked too.
        assertTrue(server.chat(steve, "/minecraft:gamemode survival").isCancelled());
        // "spawn" as an argument does not count; only the first word is matched.
        assertTrue(server.chat(steve, "/give Steve spawn").isCancelled());
        // The bare /garvilin is always allowed and toggles Steve back to survival, after which
        // /gamemode runs freely.
        assertFalse(server.chat(steve, "/garvilin").isCancelled());
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
        assertFalse(server.chat(steve, "/gamemode survival").isCancelled());
    }

    @Test
    void noDropsNoThrowsNoDrinkingInCreative() throws Exception {
        Player steve = creative();
        // hold() returns the player, so the item can be set and acted on in one call.
        assertTrue(server.drop(hold(steve, Material.DIAMOND)).isCancelled());
        assertEquals("[GarviLin] You can't drop items in creative.", last(steve));
        for (Material m : new Material[] {Material.SPLASH_POTION, Material.LINGERING_POTION, Material.EXPERIENCE_BOTTLE, Material.SNOWBALL, Material.EGG}) {
            assertEquals(DENY, server.click(hold(steve, m), Action.RIGHT_CLICK_AIR, null).useItemInHand(), m.name());
            assertEquals("[GarviLin] You can't throw potions or projectiles in creative.", last(steve));
        }
        // Only a right-click throws; a left-click with a snowball is not denied.
        assertNotEquals(DENY, server.click(hold(steve, Material.SNOWBALL), Action.LEFT_CLICK_AIR, null).useItemInHand());
        assertTrue(server.consume(hold(steve, Material.POTION)).isCancelled());
        assertEquals("[GarviLin] You can't drink potions in creative.", last(steve));
        // An ominous bottle counts as a drink and is refused, while food such as bread passes.
        assertTrue(server.consume(hold(steve, Material.OMINOUS_BOTTLE)).isCancelled());
        assertFalse(server.consume(hold(steve, Material.BREAD)).isCancelled());

        server.chat(steve, "/garvilin survival");
        assertFalse(server.drop(hold(steve, Material.DIAMOND)).isCancelled());
        assertNotEquals(DENY, server.click(hold(steve, Material.SPLASH_POTION), Action.RIGHT_CLICK_AIR, null).useItemInHand());
        assertFalse(server.consume(hold(steve, Material.POTION)).isCancelled());
    }

    @Test
    void configCanAllowStoragePotionsAndAdvancements() throws Exception {
        // These edits are made before creative() starts the server, so the plugin reads them on
        // enable.
        config("prohibit-storage-blocks: true", "prohibit-storage-blocks: false");
        config("allow-throw-harmful-potions: false", "allow-throw-harmful-potions: true");
        config("allow-drink-potions: false", "allow-drink-potions: true");
        config("disable-advancements: true", "disable-advancements: false");
        config("switch-to-survival-on-death: true", "switch-to-survival-on-death: false");
        Player steve = creative();
        assertFalse(server.click(hold(steve, Material.STONE), Action.RIGHT_CLICK_BLOCK, Material.CHEST).isCancelled());
        assertFalse(server.openInventory(steve).isCancelled());
        // The command block is still refused with storage allowed, so it falls under a separate
        // rule from the storage ban.
        assertTrue(server.click(steve, Action.RIGHT_CLICK_BLOCK, Material.COMMAND_BLOCK).isCancelled());
        assertNotEquals(DENY, server.click(hold(steve, Material.SPLASH_POTION), Action.RIGHT_CLICK_AIR, null).useItemInHand());
        assertFalse(server.consume(hold(steve, Material.POTION)).isCancelled());
        assertFalse(server.grantCriterion(steve).isCancelled());
        server.die(steve);
        server.tick(1);
        // With switching on death turned off, Steve stays in creative a tick after dying.
        assertEquals(GameMode.CREATIVE, steve.getGameMode());
    }
}

package ru.garvilin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.junit.jupiter.api.Test;

class CreativeRulesTest extends ServerTest {

    Player creative() throws Exception {
        start();
        Player steve = server.join("Steve", "en_us", false);
        server.chat(steve, "/garvilin creative");
        return steve;
    }

    @Test
    void deathInCreativeSwitchesToSurvivalNextTick() throws Exception {
        Player steve = creative();
        server.die(steve);
        assertEquals(GameMode.CREATIVE, steve.getGameMode());
        server.tick(1);
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
        assertEquals("[GarviLin] You are back in survival.", last(steve));
    }

    @Test
    void advancementCriteriaAreCancelledOnlyInCreative() throws Exception {
        Player steve = creative();
        assertTrue(server.grantCriterion(steve, "story/mine_stone").isCancelled());
        server.chat(steve, "/garvilin survival");
        assertFalse(server.grantCriterion(steve, "story/mine_stone").isCancelled());
    }

    @Test
    void armorStandsItemFramesAndSpawnEggsAreRefused() throws Exception {
        Player steve = creative();
        assertTrue(server.interactEntity(steve, EntityType.ARMOR_STAND, true).isCancelled());
        assertEquals("[GarviLin] You can't use armor stands in creative.", last(steve));
        assertTrue(server.hitEntity(steve, EntityType.ARMOR_STAND).isCancelled());
        assertTrue(server.interactEntity(steve, EntityType.ITEM_FRAME, false).isCancelled());
        assertEquals("[GarviLin] You can't use item frames in creative.", last(steve));
        assertTrue(server.click(hold(steve, Material.ZOMBIE_SPAWN_EGG), org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK, Material.STONE).isCancelled());
        assertEquals("[GarviLin] You can't use spawn eggs in creative.", last(steve));
        assertTrue(server.spawnCreature(steve, EntityType.ZOMBIE, SpawnReason.SPAWNER_EGG).isCancelled());
        assertFalse(server.spawnCreature(steve, EntityType.ZOMBIE, SpawnReason.NATURAL).isCancelled());
    }
}

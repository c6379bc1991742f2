/*
 * Checks where and for how long a player may be in creative. Creative needs the player's own
 * WorldGuard region, and leaving it ends creative one tick later. The LuckPerms group with the
 * highest priority sets the limit, with ties going to the earlier config entry and no limit when
 * an entry has none. A minute check ends creative when time runs out. Used time resets only after
 * the 24-hour cooldown, and time left counts the running session, rounded down to whole minutes.
 */
package ru.garvilin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sk89q.worldguard.WorldGuard;
import me.clip.placeholderapi.PlaceholderAPI;
import net.luckperms.api.LuckPermsProvider;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class RegionAndLimitTest extends ServerTest {

    /**
     * A guest entry with priority 50 and zero hours, inserted before admin in config.yml.
     */
    static final String GUEST = "      guest:\n        group: guest\n        priority: 50\n        max-time-hours: 0\n";

    @Test
    void creativeOnlyInsideOwnRegionAndLeavingItEndsCreative() throws Exception {
        start("WorldGuard");
        Player steve = server.join("Steve", "en_us", false);
        // The region is owned by Alex, so Steve is refused at first; being added as a member is
        // enough later.
        WorldGuard.ProtectedRegion home = home(steve, server.getOfflinePlayer("Alex").getUniqueId());

        server.chat(steve, "/garvilin creative");
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
        assertEquals("[GarviLin] Creative is only allowed in your own region.", last(steve));

        home.getMembers().addPlayer(steve.getUniqueId());
        server.chat(steve, "/garvilin creative");
        assertEquals(GameMode.CREATIVE, steve.getGameMode());

        // Moving within the region at 5 64 5 keeps creative after the delayed check.
        server.move(steve, steve.getWorld(), 5, 64, 5);
        server.tick(1);
        assertEquals(GameMode.CREATIVE, steve.getGameMode());
        // 11 is outside the -10..10 region, but the check runs on the next tick, so creative ends
        // only after tick(1).
        server.move(steve, steve.getWorld(), 11, 64, 5);
        assertEquals(GameMode.CREATIVE, steve.getGameMode());
        server.tick(1);
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
        assertEquals("[GarviLin] Creative is only allowed in your own region.", last(steve));
    }

    @Test
    void groupWithHighestPriorityGivesTheLimit() throws Exception {
        start("LuckPerms");
        Player vip = server.join("Vip", "en_us", false);
        LuckPermsProvider.setGroups(vip.getUniqueId(), List.of("default", "vip"));
        server.chat(vip, "/garvilin creative");
        // The vip limit is 4 hours, shown as 3 h 59 min if a minute boundary has just passed.
        assertTrue(last(vip).matches("\\[GarviLin] Creative time left: (3 ч\\. 59|4 ч\\. 0) мин\\."), last(vip));

        Player admin = server.join("Admin", "en_us", false);
        // admin outranks vip, so there is no limit: no time-left message, and a full minute of
        // checks leaves him in creative.
        LuckPermsProvider.setGroups(admin.getUniqueId(), List.of("vip", "admin"));
        server.chat(admin, "/garvilin creative");
        assertEquals("[GarviLin] You are now in creative.", last(admin));
        server.tick(20 * 60);
        assertEquals(GameMode.CREATIVE, admin.getGameMode());
    }

    @Test
    void minuteCheckEndsCreativeWhenTimeRunsOutAndEntryWaitsForCooldown() throws Exception {
        config("      admin:\n", GUEST + "      admin:\n");
        start("LuckPerms");
        Player steve = server.join("Steve", "en_us", false);
        server.chat(steve, "/garvilin creative");
        // The group changes after entry, so the minute check rereads the group and applies guest's
        // zero hours.
        LuckPermsProvider.setGroups(steve.getUniqueId(), List.of("guest"));

        // 20*60 = 1200 ticks is one minute; at 1199 ticks the check has not run yet, and the next
        // tick ends creative.
        server.tick(20 * 60 - 1);
        assertEquals(GameMode.CREATIVE, steve.getGameMode());
        server.tick(1);
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
        // Running out starts a 24-hour cooldown.
        assertTrue(last(steve).matches("\\[GarviLin] Your creative time is over\\. You can come back in (23 ч\\. 59|24 ч\\. 0) мин\\."), last(steve));

        // Entry during the cooldown is refused with the "used up" text.
        server.chat(steve, "/garvilin creative");
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
        assertTrue(last(steve).startsWith("[GarviLin] Creative time used up. You can come back in"), last(steve));
        assertFalse(all(steve).contains("Missing"));
    }

    @Test
    void equalPriorityKeepsTheFirstEntryAndAnEntryWithoutLimitIsUnlimited() throws Exception {
        config("      admin:\n", "      first:\n        group: a\n        priority: 10\n        max-time-hours: 1\n"
                + "      second:\n        group: b\n        priority: 10\n        max-time-hours: 3\n"
                + "      builder:\n        group: builder\n        priority: 5\n      admin:\n");
        start("LuckPerms", "PlaceholderAPI");
        Player steve = server.join("Steve", "en_us", false);
        // Both entries have priority 10. Entry "first" (group a) wins even though the player lists
        // b before it, so config order breaks the tie. That gives 1 hour, not 3.
        LuckPermsProvider.setGroups(steve.getUniqueId(), List.of("b", "a"));
        assertEquals("1 ч. 0 мин.", PlaceholderAPI.setPlaceholders(steve, "%garvilin_time_left%"));
        LuckPermsProvider.setGroups(steve.getUniqueId(), List.of("builder"));
        // builder has no max-time-hours, so it is unlimited.
        assertEquals("∞", PlaceholderAPI.setPlaceholders(steve, "%garvilin_time_left%"));
    }

    @Test
    void usedTimeResetsOnlyOnceTheCooldownHasPassed() throws Exception {
        long now = System.currentTimeMillis();
        // lastReset 0 writes no last-reset line, so Fresh's window starts when the plugin first
        // sees him.
        usedTime("Fresh", 7_200_000, 0);
        usedTime("Waiting", 7_200_000, now - 3_600_000);
        usedTime("Rested", 7_200_000, now - 25 * 3_600_000L);
        start();
        Player fresh = server.join("Fresh", "en_us", false);
        Player waiting = server.join("Waiting", "en_us", false);
        Player rested = server.join("Rested", "en_us", false);
        for (Player p : List.of(fresh, waiting, rested)) server.chat(p, "/garvilin creative");

        // Fresh has no window start, so the 24-hour wait starts now.
        assertTrue(last(fresh).matches(".*used up\\. You can come back in (23 ч\\. 59|24 ч\\. 0) мин\\."), last(fresh));
        // Waiting's window started an hour ago, leaving 23 hours of cooldown.
        assertTrue(last(waiting).matches(".*used up\\. You can come back in (22 ч\\. 59|23 ч\\. 0) мин\\."), last(waiting));
        assertEquals(GameMode.SURVIVAL, waiting.getGameMode());
        // Rested's 25 hours exceed the 24-hour cooldown, so used time resets and the full 2 hours
        // are back.
        assertEquals(GameMode.CREATIVE, rested.getGameMode());
        assertTrue(last(rested).matches(".*time left: (1 ч\\. 59|2 ч\\. 0) мин\\."), last(rested));
    }

    @Test
    void timeLeftInHoursAndMinutesCountsTheRunningSession() throws Exception {
        // 30, 110 and 120 minutes used out of 120 leave 90, 10 and 0 minutes. Kim has 60 050 ms
        // left, which rounds down to 1 minute.
        usedTime("Steve", 1_800_000, System.currentTimeMillis());
        usedTime("Alex", 6_600_000, System.currentTimeMillis());
        usedTime("Max", 7_200_000, System.currentTimeMillis());
        usedTime("Kim", 7_200_000 - 60_050, System.currentTimeMillis());
        start("PlaceholderAPI");
        String[] expected = {"Steve", "1 ч. 30 мин.", "Alex", "10 мин.", "Max", "0 мин.", "Kim", "1 мин."};
        for (int i = 0; i < expected.length; i += 2) {
            Player p = server.join(expected[i], "en_us", false);
            assertEquals(expected[i + 1], PlaceholderAPI.setPlaceholders(p, "%garvilin_time_left%"));
        }
        Player kim = server.getPlayer("Kim");
        server.chat(kim, "/garvilin creative");
        // 100 ms of the running session bring Kim below 60 000 ms, so the display rounds down to 0
        // minutes.
        Thread.sleep(100);
        assertEquals("0 мин.", PlaceholderAPI.setPlaceholders(kim, "%garvilin_time_left%"));
    }
}

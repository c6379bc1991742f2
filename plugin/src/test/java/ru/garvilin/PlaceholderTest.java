/*
 * Checks the four %garvilin_…% placeholders: mode, creative time left, session count and total
 * creative time. It also shows that unknown placeholders are left as they are, and that nothing is
 * registered unless PlaceholderAPI is present.
 */
package ru.garvilin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;
import net.luckperms.api.LuckPermsProvider;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class PlaceholderTest extends ServerTest {

    /**
     * Used to read all four values in a single call.
     */
    static final String ALL = "%garvilin_mode% | %garvilin_time_left% | %garvilin_sessions% | %garvilin_total_time%";

    @Test
    void placeholdersGiveModeTimeLeftSessionsAndTotalTime() throws Exception {
        start("LuckPerms", "PlaceholderAPI");
        Player steve = server.join("Steve", "en_us", false);
        // A new player has the 2-hour default limit, no sessions and no creative time.
        assertEquals("survival | 2 ч. 0 мин. | 0 | 0 мин.", PlaceholderAPI.setPlaceholders(steve, ALL));
        server.chat(steve, "/garvilin creative");
        server.chat(steve, "/garvilin survival");
        server.chat(steve, "/garvilin creative");
        assertEquals("creative", PlaceholderAPI.setPlaceholders(steve, "%garvilin_mode%"));
        // Each switch into creative counts as a session, so two entries give 2.
        assertEquals("2", PlaceholderAPI.setPlaceholders(steve, "%garvilin_sessions%"));

        LuckPermsProvider.setGroups(steve.getUniqueId(), List.of("admin"));
        // The admin group has no limit, shown as ∞.
        assertEquals("∞", PlaceholderAPI.setPlaceholders(steve, "%garvilin_time_left%"));
        assertEquals("%garvilin_unknown%", PlaceholderAPI.setPlaceholders(steve, "%garvilin_unknown%"));
    }

    @Test
    void withoutPlaceholderApiNothingIsRegistered() throws Exception {
        start();
        Player steve = server.join("Steve", "en_us", false);
        // Without PlaceholderAPI started, the text comes back unreplaced.
        assertEquals("%garvilin_mode%", PlaceholderAPI.setPlaceholders(steve, "%garvilin_mode%"));
    }
}

/*
 * Plays /garvilin commands through a running server and checks the text each sender gets back. It
 * covers the permission gates for reload and for stats, rereading of config.yml on reload, tab
 * completion and the console refusal. It also checks the usage reply and language choice: a
 * player's locale picks the language, and the configured language is used for the console.
 */
package ru.garvilin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {

    @Test
    void reloadNeedsPermissionAndRereadsTheConfig() throws Exception {
        start();
        Player bob = server.join("Bob", "en_us", false);
        // Bob has no garvilin.reload, so even the short form "rl" is refused before anything is
        // reloaded.
        server.chat(bob, "/garvilin rl");
        assertEquals("[GarviLin] You don't have permission to do that.", last(bob));

        Player steve = server.join("Steve", "en_us", false);
        steve.addPermission("garvilin.reload");
        server.chat(steve, "/garvilin c");
        assertTrue(server.chat(steve, "/home").isCancelled());
        // This rewrites the whitelist on disk while the server runs, adding home below msg, so
        // only a real reread on reload can unblock /home.
        config("    - msg\n", "    - msg\n    - home\n");
        server.chat(steve, "/garvilin reload");
        assertEquals("[GarviLin] Configuration reloaded.", last(steve));
        assertFalse(server.chat(steve, "/home").isCancelled());
    }

    @Test
    void statsOfOthersNeedTheirPermissionAndAKnownPlayer() throws Exception {
        start();
        Player alex = server.join("Alex", "en_us", false);
        server.chat(alex, "/garvilin creative");
        // Alex has no garvilin.stats, so even his own stats are refused.
        server.chat(alex, "/garvilin stats");
        assertEquals("[GarviLin] You don't have permission to do that.", last(alex));

        Player steve = server.join("Steve", "en_us", false);
        steve.addPermission("garvilin.stats");
        // garvilin.stats alone is not enough to view another player; garvilin.stats.others is also
        // needed.
        server.chat(steve, "/garvilin stats Alex");
        assertEquals("[GarviLin] You don't have permission to do that.", last(steve));
        steve.addPermission("garvilin.stats.others");
        // Clearing the messages leaves only the stats output for all() to join.
        steve.getMessages().clear();
        // The lower-case name still finds Alex, so the lookup ignores case.
        server.chat(steve, "/garvilin stats alex");
        String stats = all(steve);
        assertTrue(stats.startsWith("--- Stats of Alex ---\nMode: CREATIVE\n"), stats);
        // One session, from Alex's single switch into creative.
        assertTrue(stats.contains("Sessions: 1"), stats);
        server.chat(steve, "/garvilin stats Nobody");
        assertEquals("[GarviLin] Player Nobody not found.", last(steve));
    }

    @Test
    void tabCompletesSubcommandsThenOnlineNames() throws Exception {
        start();
        Player steve = server.join("Steve", "en_us", false);
        server.join("Alex", "en_us", false);
        // Subcommands come in this fixed order, not sorted.
        assertEquals(List.of("survival", "creative", "reload", "stats"), server.tabComplete(steve, "/garvilin "));
        // After "stats", online player names are offered in join order.
        assertEquals(List.of("Steve", "Alex"), server.tabComplete(steve, "/garvilin stats "));
        // creative takes no argument, so nothing is offered.
        assertEquals(List.of(), server.tabComplete(steve, "/garvilin creative "));
    }

    @Test
    void consoleIsRefusedAndUnknownSubcommandsGetUsage() throws Exception {
        start();
        // The console cannot switch modes; the refusal is in the default Russian and carries no
        // prefix.
        server.dispatchCommand(server.getConsoleSender(), "garvilin creative");
        assertEquals(List.of("§cЭту команду может использовать только игрок."), server.getConsoleSender().getMessages());
        Player steve = server.join("Steve", "en_us", false);
        server.chat(steve, "/garvilin fly");
        // An unknown subcommand only prints the usage line and leaves the game mode unchanged.
        assertEquals("[GarviLin] Usage: /garvilin [creative|survival|reload|stats [player]]", last(steve));
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
    }

    @Test
    void messagesFollowThePlayersLanguage() throws Exception {
        // The configured language becomes fr, which the console reply below shows. It does not
        // become the fallback for players: Kenji's ja_jp has no language file and gets English.
        config("language: ru", "language: fr");
        start();
        // ru_RU differs in case from ru_ru, yet it still selects Russian.
        Player ivan = server.join("Ivan", "ru_RU", false);
        Player hans = server.join("Hans", "de_de", false);
        Player kenji = server.join("Kenji", "ja_jp", false);
        for (Player p : List.of(ivan, hans, kenji)) server.chat(p, "/garvilin creative");
        server.dispatchCommand(server.getConsoleSender(), "garvilin");
        // Index 0 is the first message, the creative confirmation; the colour codes are stripped
        // before comparing.
        assertEquals("[GarviLin] Вы перешли в креатив.", ivan.getMessages().get(0).replaceAll("§.", ""));
        assertEquals("[GarviLin] Du bist jetzt im Kreativmodus.", hans.getMessages().get(0).replaceAll("§.", ""));
        assertEquals("[GarviLin] You are now in creative.", kenji.getMessages().get(0).replaceAll("§.", ""));
        // The raw text carries the coloured prefix followed by a reset and the green colour code.
        assertTrue(kenji.getMessages().get(0).startsWith("§8[§6GarviLin§8] §r§a"));
        assertEquals(List.of("§cSeul un joueur peut utiliser cette commande."), server.getConsoleSender().getMessages());
    }
}

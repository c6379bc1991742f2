package ru.garvilin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class JoinQuitTest extends ServerTest {

    @Test
    void worldGuardNoticeGoesOnceToANotifyHolderInHisLanguage() throws Exception {
        start();
        Player plain = server.join("Plain", "ru_ru", false);
        assertEquals(0, plain.getMessages().size());
        Player anna = server.join("Anna", "ru_ru", true);
        assertEquals("[GarviLin] WorldGuard не найден — проверка регионов отключена.", last(anna));
        Player bob = server.join("Bob", "en_us", true);
        server.quit(anna);
        server.join("Anna", "ru_ru", true);
        assertEquals(0, bob.getMessages().size());
        assertEquals(1, anna.getMessages().size());
        assertFalse(all(anna).contains("Missing"));
    }
}

package ru.garvilin.listeners;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;

import ru.garvilin.GarviLin;

/**
 * Запрещает в Creative режиме:
 *  - Бросать зелья/снаряды, если это не разрешено в конфиге
 *  - Пить зелья, если это не разрешено в конфиге
 */
public class PotionListener implements Listener {

    private final GarviLin plugin;

    public PotionListener(GarviLin plugin) {
        this.plugin = plugin;
    }

    // ── Бросание ─────────────────────────────────────────────

    // A click in the air arrives cancelled, so cancelled events are handled too.
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onInteract(PlayerInteractEvent e) {
        // Only right clicks can throw items.
        if (e.getAction() != Action.RIGHT_CLICK_AIR &&
            e.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Player p = e.getPlayer();
        if (!plugin.isCreative(p.getUniqueId())) return;

        ItemStack item = e.getItem();
        // getItem is null for an empty hand.
        if (item == null || item.getType().isAir()) return;

        Material mat = item.getType();

        // Бросаемые: взрывные и оседающие зелья, пузырьки опыта, снежки, яйца
        if (plugin.getConfigManager().isAllowThrowHarmfulPotions()) return;

        boolean isThrowable = mat == Material.SPLASH_POTION
                || mat == Material.LINGERING_POTION
                || mat == Material.EXPERIENCE_BOTTLE
                || mat == Material.SNOWBALL
                || mat == Material.EGG;

        if (!isThrowable) return;

        // Cancelling the interaction stops the throw; the message is sent on every blocked click.
        e.setCancelled(true);
        p.sendMessage(plugin.getMessages().prefixed(p, "error.cannot-throw-potions"));
    }

    // ── Питьё ────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent e) {
        Player p = e.getPlayer();
        if (!plugin.isCreative(p.getUniqueId())) return;
        if (plugin.getConfigManager().isAllowDrinkPotions()) return;

        // Только зелья; OMINOUS_BOTTLE сравнивается по имени, т.к. есть не во всех версиях
        Material mat = e.getItem().getType();
        // Splash and lingering potions are thrown, not drunk, so only POTION and the named bottle
        // are checked here.
        if (mat != Material.POTION && !mat.name().equals("OMINOUS_BOTTLE")) return;

        e.setCancelled(true);
        p.sendMessage(plugin.getMessages().prefixed(p, "error.cannot-drink-potions"));
    }
}

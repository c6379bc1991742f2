// The stand-in server's console (not a real server): loads the plug-in jars it is given, each from
// its plugin.yml, enables them, and then reads one action a line from standard input, printing
// what each player is told and whether an event was cancelled. "stop" or the end of input
// disables the plug-ins and exits.
//
//   java -jar stubs/target/stand-in-server.jar [--worldguard] [--luckperms] [--placeholderapi]
//        [--plugins DIR] plugin/target/GarviLin.jar
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import me.clip.placeholderapi.PlaceholderAPI;
import net.luckperms.api.LuckPermsProvider;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class Console {

    private static final String HELP = String.join("\n",
            "join NAME [LOCALE] [op]          quit NAME          kick NAME",
            "chat NAME /COMMAND ...           tab NAME /COMMAND ... (a trailing space starts a new argument)",
            "console COMMAND ...              perm NAME PERMISSION",
            "give NAME SLOT|hand|offhand MATERIAL [AMOUNT]      inv NAME",
            "place NAME MATERIAL              click NAME left|right MATERIAL|air",
            "drop NAME                        consume NAME",
            "entity NAME interact|interact-at|hit TYPE          spawn NAME TYPE [REASON]",
            "move NAME X Y Z [WORLD]          open NAME          die NAME          advance NAME",
            "region ID OWNER WORLD X1 Y1 Z1 X2 Y2 Z2 [MEMBER ...]   (with --worldguard)",
            "groups NAME GROUP ...            (with --luckperms)",
            "papi NAME TEXT                   (with --placeholderapi)",
            "tick N                           help               stop");

    private Console() {}

    public static void main(String[] args) throws Exception {
        File pluginsDir = new File("plugins");
        List<File> jars = new ArrayList<>();
        List<String> standIns = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--worldguard" -> standIns.add("WorldGuard");
                case "--luckperms" -> standIns.add("LuckPerms");
                case "--placeholderapi" -> standIns.add("PlaceholderAPI");
                case "--plugins" -> pluginsDir = new File(args[++i]);
                default -> jars.add(new File(args[i]));
            }
        }
        Server server = new Server(pluginsDir);
        server.setOutput(System.out::println);
        for (String name : standIns) server.addStandInPlugin(name);
        server.loadAndEnable(jars);
        System.out.println("Ready. Type help for the actions.");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.stripLeading();
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.strip().equals("stop")) break;
            try {
                run(server, line);
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
        }
        server.shutdown();
        System.out.println("Stopped.");
    }

    private static void run(Server server, String line) {
        String[] w = line.strip().split(" +");
        String rest = w.length > 2 ? line.substring(line.indexOf(w[2], w[0].length() + w[1].length() + 1)) : "";
        switch (w[0]) {
            case "help" -> System.out.println(HELP);
            case "join" -> {
                Player p = server.join(w[1], w.length > 2 ? w[2] : "en_us", w.length > 3 && w[3].equals("op"));
                System.out.println(p.getName() + " joined (" + p.getLocale() + (p.isOp() ? ", op" : "") + ")");
            }
            case "quit" -> server.quit(player(server, w[1]));
            case "kick" -> result(server.kick(player(server, w[1])));
            case "chat" -> result(server.chat(player(server, w[1]), rest));
            case "tab" -> System.out.println("  tab: " + server.tabComplete(player(server, w[1]), rest));
            case "console" -> server.dispatchCommand(server.getConsoleSender(), line.substring(w[0].length()).strip());
            case "perm" -> player(server, w[1]).addPermission(w[2]);
            case "give" -> give(player(server, w[1]), w[2], material(w[3]), w.length > 4 ? Integer.parseInt(w[4]) : 1);
            case "inv" -> inventory(player(server, w[1]));
            case "place" -> result(server.placeBlock(player(server, w[1]), material(w[2])));
            case "click" -> {
                boolean air = w[3].equalsIgnoreCase("air");
                Action action = w[2].equals("left")
                        ? (air ? Action.LEFT_CLICK_AIR : Action.LEFT_CLICK_BLOCK)
                        : (air ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK);
                result(server.click(player(server, w[1]), action, air ? null : material(w[3])));
            }
            case "drop" -> result(server.drop(player(server, w[1])));
            case "consume" -> result(server.consume(player(server, w[1])));
            case "entity" -> {
                Player p = player(server, w[1]);
                EntityType type = EntityType.valueOf(w[3].toUpperCase(Locale.ROOT));
                result(w[2].equals("hit") ? server.hitEntity(p, type) : server.interactEntity(p, type, w[2].equals("interact-at")));
            }
            case "spawn" -> result(server.spawnCreature(player(server, w[1]), EntityType.valueOf(w[2].toUpperCase(Locale.ROOT)),
                    w.length > 3 ? SpawnReason.valueOf(w[3].toUpperCase(Locale.ROOT)) : SpawnReason.SPAWNER_EGG));
            case "move" -> {
                Player p = player(server, w[1]);
                result(server.move(p, w.length > 5 ? server.getWorld(w[5]) : p.getWorld(),
                        Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
            }
            case "open" -> result(server.openInventory(player(server, w[1])));
            case "die" -> result(server.die(player(server, w[1])));
            case "advance" -> result(server.grantCriterion(player(server, w[1])));
            case "region" -> {
                WorldGuard.ProtectedRegion r = new WorldGuard.ProtectedRegion(w[1],
                        BlockVector3.at(Integer.parseInt(w[4]), Integer.parseInt(w[5]), Integer.parseInt(w[6])),
                        BlockVector3.at(Integer.parseInt(w[7]), Integer.parseInt(w[8]), Integer.parseInt(w[9])));
                r.getOwners().addPlayer(server.getOfflinePlayer(w[2]).getUniqueId());
                for (int i = 10; i < w.length; i++) r.getMembers().addPlayer(server.getOfflinePlayer(w[i]).getUniqueId());
                WorldGuard.getInstance().get(server.getWorld(w[3])).addRegion(r);
                System.out.println("Region " + w[1] + " of " + w[2] + " added");
            }
            case "groups" -> LuckPermsProvider.setGroups(server.getOfflinePlayer(w[1]).getUniqueId(),
                    Arrays.asList(w).subList(2, w.length));
            case "papi" -> System.out.println(PlaceholderAPI.setPlaceholders(player(server, w[1]), rest));
            case "tick" -> server.tick(Long.parseLong(w[1]));
            default -> System.out.println("! unknown action " + w[0] + " (type help)");
        }
    }

    private static Player player(Server server, String name) {
        Player p = server.getPlayer(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private static Material material(String name) {
        Material m = Material.matchMaterial(name);
        if (m == null) throw new IllegalArgumentException("no material " + name);
        return m;
    }

    private static void give(Player p, String slot, Material type, int amount) {
        ItemStack item = new ItemStack(type, amount);
        switch (slot) {
            case "hand" -> p.getInventory().setItemInMainHand(item);
            case "offhand" -> p.getInventory().setItemInOffHand(item);
            default -> p.getInventory().setItem(Integer.parseInt(slot), item);
        }
    }

    private static void inventory(Player p) {
        PlayerInventory inv = p.getInventory();
        StringBuilder out = new StringBuilder(p.getName() + " " + p.getGameMode() + ":");
        ItemStack[] contents = inv.getContents();
        for (int i = 0; i < contents.length; i++) if (contents[i] != null) out.append(" [").append(i).append("] ").append(contents[i]);
        ItemStack[] armor = inv.getArmorContents();
        for (int i = 0; i < armor.length; i++) if (armor[i] != null) out.append(" [armor ").append(i).append("] ").append(armor[i]);
        if (!inv.getItemInOffHand().getType().isAir()) out.append(" [offhand] ").append(inv.getItemInOffHand());
        System.out.println(out);
    }

    /** A click counts as cancelled when the item in hand is kept from use: one in the air arrives cancelled. */
    private static void result(Event e) {
        // Bukkit's PlayerInteractEvent.isCancelled reports only whether use of the clicked block
        // is denied, so a click is judged by useItemInHand instead. Every other event is judged by
        // isCancelled.
        boolean cancelled = e instanceof PlayerInteractEvent i ? i.useItemInHand() == Event.Result.DENY : e.isCancelled();
        System.out.println("  -> " + (cancelled ? "cancelled" : "allowed"));
    }
}

// Stand-in for the Paper API (not the real Bukkit): a player with a locale, op and granted
// permissions, a game mode, an inventory and the messages he was sent.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {

    private final String name;
    private final Set<String> permissions = new HashSet<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new ArrayList<>();
    private final BiConsumer<Player, String> onMessage;
    private String locale = "en_us";
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean online;
    private boolean playedBefore;

    public Player(String name, UUID uuid, Location location, BiConsumer<Player, String> onMessage) {
        super(EntityType.PLAYER, uuid, location);
        this.name = name;
        this.onMessage = onMessage;
    }

    @Override public String getName() { return name; }
    public String getLocale() { return locale; }
    public void setLocale(String locale) { this.locale = locale; }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public void addPermission(String permission) { permissions.add(permission); }

    /** An op holds every permission; anyone else only those granted. */
    @Override
    public boolean hasPermission(String permission) { return op || permissions.contains(permission); }

    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public PlayerInventory getInventory() { return inventory; }
    /**
     * Both do nothing here, whereas on a server closeInventory closes the open inventory view and
     * updateInventory resends the inventory to the client.
     */
    public void closeInventory() {}
    public void updateInventory() {}

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        onMessage.accept(this, message);
    }

    public List<String> getMessages() { return messages; }

    @Override public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }
    public void setPlayedBefore(boolean playedBefore) { this.playedBefore = playedBefore; }
    @Override public Player getPlayer() { return online ? this : null; }
}

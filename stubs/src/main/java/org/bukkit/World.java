// Stand-in for the Paper API (not the real Bukkit): a named world; its players are the online
// players standing in it.
package org.bukkit;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

public class World {

    private final String name;

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public List<Player> getPlayers() {
        return Bukkit.getOnlinePlayers().stream()
                .filter(p -> p.getWorld() == this)
                .collect(Collectors.toList());
    }
}

// Stand-in for LuckPerms (not the real one): each player's groups, "default" until set. Only what
// GarviLin's LuckPermsManager reaches by reflection: get().getUserManager().getUser(uuid), and a
// user's getInheritedGroups() (each with getName()) and getPrimaryGroup().
package net.luckperms.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class LuckPermsProvider {

    private static LuckPerms api = new LuckPerms();

    private LuckPermsProvider() {}

    public static LuckPerms get() { return api; }

    /** Forgets every group; the stand-in server calls it when it starts. */
    public static void reset() { api = new LuckPerms(); }

    public static void setGroups(UUID uuid, List<String> groups) { api.groups.put(uuid, List.copyOf(groups)); }

    public static final class LuckPerms {

        private final Map<UUID, List<String>> groups = new HashMap<>();

        public LuckPerms getUserManager() { return this; }

        public User getUser(UUID uuid) { return new User(groups.getOrDefault(uuid, List.of("default"))); }
    }

    public static final class User {

        private final List<String> groups;

        User(List<String> groups) { this.groups = groups; }

        public String getPrimaryGroup() { return groups.get(0); }

        public List<Group> getInheritedGroups() {
            List<Group> out = new ArrayList<>();
            for (String g : groups) out.add(new Group(g));
            return out;
        }
    }

    public static final class Group {

        private final String name;

        Group(String name) { this.name = name; }

        public String getName() { return name; }
    }
}

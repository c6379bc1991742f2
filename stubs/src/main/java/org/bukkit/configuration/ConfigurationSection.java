// Stand-in for the Paper API (not the real Bukkit): nested values under dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/**
 * Sections here are serialized on the root's lock, whereas Bukkit's MemorySection takes no lock at
 * all.
 */
public class ConfigurationSection {

    /** Values by key; a nested section is a ConfigurationSection. Guarded by the root's lock. */
    protected final Map<String, Object> map = new LinkedHashMap<>();
    protected final Object lock;

    protected ConfigurationSection(Object lock) { this.lock = lock; }

    public Object get(String path) {
        synchronized (lock) {
            ConfigurationSection s = this;
            String[] parts = path.split("\\.");
            for (int i = 0; i < parts.length - 1; i++) {
                if (!(s.map.get(parts[i]) instanceof ConfigurationSection next)) return null;
                s = next;
            }
            return s.map.get(parts[parts.length - 1]);
        }
    }

    /** A null value removes the path; a Map becomes a section. */
    public void set(String path, Object value) {
        synchronized (lock) {
            ConfigurationSection s = this;
            String[] parts = path.split("\\.");
            for (int i = 0; i < parts.length - 1; i++) {
                Object next = s.map.get(parts[i]);
                if (!(next instanceof ConfigurationSection)) {
                    if (value == null) return;
                    next = new ConfigurationSection(lock);
                    s.map.put(parts[i], next);
                }
                s = (ConfigurationSection) next;
            }
            String key = parts[parts.length - 1];
            if (value == null) s.map.remove(key);
            else if (value instanceof Map<?, ?> m) {
                ConfigurationSection child = new ConfigurationSection(lock);
                m.forEach((k, v) -> child.set(String.valueOf(k), v));
                s.map.put(key, child);
            } else s.map.put(key, value);
        }
    }

    public boolean contains(String path) { return get(path) != null; }

    public Set<String> getKeys(boolean deep) {
        synchronized (lock) {
            Set<String> keys = new LinkedHashSet<>();
            map.forEach((k, v) -> {
                keys.add(k);
                if (deep && v instanceof ConfigurationSection s) {
                    s.getKeys(true).forEach(sub -> keys.add(k + "." + sub));
                }
            });
            return keys;
        }
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object v = get(path);
        return v != null && !(v instanceof ConfigurationSection) ? String.valueOf(v) : def;
    }

    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path) { return getLong(path, 0L); }
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    public boolean getBoolean(String path) { return getBoolean(path, false); }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        // Every non-null element is turned into a string here, whereas Bukkit's getStringList
        // keeps only strings and primitive wrappers and skips other objects.
        if (get(path) instanceof List<?> list) {
            for (Object o : list) if (o != null) out.add(String.valueOf(o));
        }
        return out;
    }

    public ItemStack getItemStack(String path) { return get(path) instanceof ItemStack i ? i : null; }
}

// Stand-in for the Paper API (not the real Bukkit): YAML reading and writing are handed on to
// SnakeYAML. An ItemStack is written as a map marked "==: ItemStack" and read back as one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    private static final String ITEM = "ItemStack";

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        try {
            if (file.exists()) c.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            Logger.getLogger("YamlConfiguration").warning("Cannot load " + file + ": " + e.getMessage());
        }
        return c;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration c = new YamlConfiguration();
        // A YAML syntax error comes out of here as SnakeYAML's exception, whereas Bukkit logs it
        // and returns an empty configuration.
        Object root = new Yaml().load(reader);
        if (root instanceof Map<?, ?> m) c.fill(m);
        return c;
    }

    @Override
    public void loadFromString(String contents) {
        synchronized (lock) {
            map.clear();
            Object root = new Yaml().load(contents);
            // A document whose top level is not a map leaves the configuration empty here, whereas
            // Bukkit throws InvalidConfigurationException.
            if (root instanceof Map<?, ?> m) fill(m);
        }
    }

    private void fill(Map<?, ?> m) {
        m.forEach((k, v) -> set(String.valueOf(k), fromYaml(v)));
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Object plain;
        synchronized (lock) {
            plain = toYaml(this);
        }
        return new Yaml(options).dump(plain);
    }

    private static Object fromYaml(Object v) {
        if (v instanceof Map<?, ?> m) {
            if (ITEM.equals(m.get("=="))) {
                Object amount = m.get("amount");
                return new ItemStack(Material.valueOf(String.valueOf(m.get("type"))),
                        amount instanceof Number n ? n.intValue() : 1);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            m.forEach((k, val) -> out.put(String.valueOf(k), fromYaml(val)));
            return out;
        }
        return v;
    }

    private static Object toYaml(Object v) {
        if (v instanceof ConfigurationSection s) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (String key : s.getKeys(false)) out.put(key, toYaml(s.get(key)));
            return out;
        }
        if (v instanceof ItemStack i) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("==", ITEM);
            out.put("type", i.getType().name());
            out.put("amount", i.getAmount());
            return out;
        }
        if (v instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            for (Object o : list) out.add(toYaml(o));
            return out;
        }
        return v;
    }
}

/*
 * Provides localised chat messages from YAML language files. loadMessages must run first, after
 * the configuration is loaded because it reads the configured language. It copies each bundled
 * language file into the languages folder and caches the loaded files, then loads the bundled file
 * for the configured language as the fallback table. Each lookup tries the chosen language, then
 * the fallback, then a "Missing" text, and converts '&' colour codes and inserts the prefix. The
 * Player overloads choose the language from the client locale, the others use the configured
 * language, and the prefixed variants put the prefix in front.
 */
package ru.garvilin.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import ru.garvilin.GarviLin;

public class MessageManager {

    private final GarviLin plugin;
    private final Map<String, YamlConfiguration> langCache = new HashMap<>();
    private YamlConfiguration defaults;

    public MessageManager(GarviLin plugin) {
        this.plugin = plugin;
    }

    public void loadMessages() {
        File langDir = new File(plugin.getDataFolder(), "languages");
        if (!langDir.exists()) langDir.mkdirs();

        String[] langs = {"ru", "en", "de", "es", "fr", "pl", "it", "pt", "zh"};
        for (String lang : langs) {
            File f = new File(langDir, lang + "_message.yml");
            // REPLACE_EXISTING overwrites the copy on disk at every load, so edits to these files
            // are lost; the exists check skips languages that have neither a bundled resource nor
            // an existing file.
            copyResource("languages/" + lang + "_message.yml", f);
            if (f.exists()) langCache.put(lang, loadYaml(f));
        }

        String def = plugin.getConfigManager().getLanguage();
        // The fallback comes from the bundled resource, not the copied file; an unknown configured
        // language leaves an empty fallback.
        InputStream is = plugin.getResource("languages/" + def + "_message.yml");
        if (is != null) {
            try {
                defaults = YamlConfiguration.loadConfiguration(new InputStreamReader(is, StandardCharsets.UTF_8));
                is.close();
            } catch (Exception e) {
                defaults = new YamlConfiguration();
            }
        } else {
            defaults = new YamlConfiguration();
        }
    }

    private String resolveLang(Player player) {
        if (player == null) return plugin.getConfigManager().getLanguage();
        // The locale is normalised, so "pt-BR" becomes "pt_br" and maps to "pt"; any locale not
        // listed, such as "en_us", gives "en".
        String loc = player.getLocale().toLowerCase().replace("-", "_");
        if (loc.startsWith("ru")) return "ru";
        if (loc.startsWith("de")) return "de";
        if (loc.startsWith("es")) return "es";
        if (loc.startsWith("fr")) return "fr";
        if (loc.startsWith("pl")) return "pl";
        if (loc.startsWith("it")) return "it";
        if (loc.startsWith("pt")) return "pt";
        if (loc.startsWith("zh")) return "zh";
        return "en";
    }

    private String getRaw(String lang, String key) {
        YamlConfiguration cfg = langCache.get(lang);
        // When the key is missing from the chosen language, the configured-language fallback is
        // used, and then the visible "Missing" text.
        if (cfg != null && cfg.contains(key)) return cfg.getString(key);
        if (defaults != null && defaults.contains(key)) return defaults.getString(key);
        return "&cMissing: " + key;
    }

    public String get(String key) {
        String lang = plugin.getConfigManager().getLanguage();
        String msg = getRaw(lang, key);
        // Colour codes are converted before {prefix} is inserted, and the prefix has already been
        // converted by getPrefix.
        return msg.replace('&', '§').replace("{prefix}", plugin.getConfigManager().getPrefix());
    }

    public String get(String key, String... repl) {
        String msg = get(key);
        // Arguments are read as placeholder and value pairs, and a trailing odd argument is
        // ignored: ("{player}", "Steve", "{time}") replaces only {player}.
        for (int i = 0; i + 1 < repl.length; i += 2) msg = msg.replace(repl[i], repl[i + 1]);
        return msg;
    }

    public String get(Player player, String key) {
        String lang = resolveLang(player);
        String msg = getRaw(lang, key);
        return msg.replace('&', '§').replace("{prefix}", plugin.getConfigManager().getPrefix());
    }

    public String get(Player player, String key, String... repl) {
        String msg = get(player, key);
        for (int i = 0; i + 1 < repl.length; i += 2) msg = msg.replace(repl[i], repl[i + 1]);
        return msg;
    }

    public String prefixed(String key) {
        // A message that itself contains {prefix} shows the prefix twice.
        return plugin.getConfigManager().getPrefix() + get(key);
    }

    public String prefixed(String key, String... repl) {
        return plugin.getConfigManager().getPrefix() + get(key, repl);
    }

    private YamlConfiguration loadYaml(File f) {
        try (FileInputStream fis = new FileInputStream(f);
             InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8)) {
            // A read or parse error is logged and yields an empty configuration, so lookups fall
            // through to the fallback table.
            return YamlConfiguration.loadConfiguration(isr);
        } catch (Exception e) {
            plugin.getLogger().warning("Cannot load " + f.getName() + ": " + e.getMessage());
            return new YamlConfiguration();
        }
    }

    public String prefixed(Player player, String key) {
        return plugin.getConfigManager().getPrefix() + get(player, key);
    }

    public String prefixed(Player player, String key, String... repl) {
        return plugin.getConfigManager().getPrefix() + get(player, key, repl);
    }

    private void copyResource(String path, File dest) {
        try (InputStream is = plugin.getResource(path)) {
            // A missing bundled resource copies nothing and raises no error.
            if (is != null) Files.copy(is, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            plugin.getLogger().warning("Cannot copy " + path + ": " + e.getMessage());
        }
    }
}

package ru.garvilin.utils;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.configuration.file.YamlConfiguration;

import ru.garvilin.GarviLin;

/**
 * Менеджер языков — загружает языковые файлы и предоставляет форматированные строки.
 *
 * <p>Файл выбирается по ключу {@code language} в config.yml.
 * Переменные вида {@code {player}} заменяются
 * через метод {@link #getMessage(String, String...)}.</p>
 *
 * <p>Структура: {@code languages/<язык>_message.yml} в папке данных плагина</p>
 */
public class MessageManager {

    private final GarviLin plugin;

    // Конфигурация с текущими сообщениями для выбранного языка
    private YamlConfiguration messages;
    // Конфигурация с дефолтными значениями из jar (fallback)
    private YamlConfiguration defaults;

    // Поддерживаемые файлы языков
    private static final String[] LANGUAGES = {"ru", "en", "de", "es", "fr", "pl"};

    public MessageManager(GarviLin plugin) {
        this.plugin = plugin;
    }

    /**
     * Загружает языковой файл, согласно настройке {@code language} в config.yml.
     * При отсутствии файла на диске он копируется из jar (resources/languages/).
     * Отсутствующие ключи берутся из встроенного файла в jar.
     */
    public void loadMessages() {
        File langDir = new File(plugin.getDataFolder(), "languages");

        // Создаём папку languages/ если её нет
        if (!langDir.exists()) {
            langDir.mkdirs();
        }

        // Копируем ВСЕ языковые файлы из jar если их нет на диске
        for (String lang : LANGUAGES) {
            // Files already on disk are never overwritten, so edits made to them survive restarts.
            File langFile = new File(langDir, lang + "_message.yml");
            if (!langFile.exists()) {
                copyResource("languages/" + lang + "_message.yml", langFile);
            }
        }

        // Определяем какой язык загрузить
        String lang = plugin.getConfigManager().getLanguage();
        File messageFile = new File(langDir, lang + "_message.yml");

        // Выбранный язык может отсутствовать в списке — копируем его отдельно
        if (!messageFile.exists()) {
            // If the jar has no file for this language, nothing is copied. Messages then start
            // empty and every key falls back as below.
            copyResource("languages/" + lang + "_message.yml", messageFile);
        }

        // Загружаем пользовательские сообщения
        if (messageFile.exists()) {
            messages = YamlConfiguration.loadConfiguration(messageFile);
        } else {
            messages = new YamlConfiguration();
        }

        // Загружаем дефолты из jar как fallback
        InputStream defaultStream = plugin.getResource("languages/" + lang + "_message.yml");
        // Defaults come only from the bundled file for the same language, never from another
        // language. With none, unknown keys show "Message not found".
        if (defaultStream != null) {
            try {
                defaults = YamlConfiguration.loadConfiguration(
                        new InputStreamReader(defaultStream, StandardCharsets.UTF_8));
                defaultStream.close();
            } catch (Exception e) {
                defaults = new YamlConfiguration();
            }
        } else {
            defaults = new YamlConfiguration();
        }
    }

    /**
     * Копирует ресурс из JAR в файл на диске, перезаписывая существующий.
     * Используется для первого запуска — чтобы пользователь мог редактировать сообщения.
     *
     * @param jarPath  путь к файлу внутри JAR (например languages/ru_message.yml)
     * @param dest     куда сохранить файл на диске
     */
    private void copyResource(String jarPath, File dest) {
        try (InputStream is = plugin.getResource(jarPath)) {
            if (is != null) {
                // This overwrites dest, but callers invoke it only for files that do not exist
                // yet.
                Files.copy(is, dest.toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Cannot copy " + jarPath + ": " + e.getMessage());
        }
    }

    /**
     * Получает строку сообщения по ключу. Подставляет {prefix} если упомянут.
     * Цветовые коды заменяются автоматически.
     *
     * @param key  ключ в YAML
     * @return отформатированное сообщение или предупреждение "Message not found" если не найден
     */
    public String getMessage(String key) {
        // Сначала ищем в основном файле, потом ищем дефолт
        String msg = null;
        if (messages != null) {
            msg = messages.getString(key);
        }

        // Fallback на значение из jar
        if (msg == null && defaults != null) {
            msg = defaults.getString(key);
        }

        // Если ключ не найден — возвращаем видимое предупреждение
        if (msg == null) {
            // The fallback text goes through the same steps below. '&' becomes '§' first, then
            // {prefix} is inserted, already converted by getPrefix.
            msg = "&cMessage not found: " + key;
        }

        // Заменяем цветовые коды и подставляем префикс {prefix}
        return msg.replace('&', '§')
                .replace("{prefix}", plugin.getConfigManager().getPrefix());
    }

    /**
     * Получает сообщение и подставляет переданные переменные.
     *
     * <p>Переменные передаются парами ключ-значение:</p>
     * <pre>{@code
     *   msg.getMessage("some-key", "{player}", player.getName())
     * }</pre>
     *
     * @param key    ключ в YAML
     * @param pairs  пары {"{var}", "value", ...}
     * @return форматированное сообщение с подставленными значениями
     */
    public String getMessage(String key, String... pairs) {
        String msg = getMessage(key);
        // Keys and values alternate. With an odd count the last key has no value and is ignored,
        // e.g. three arguments give one replacement.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            // Values are inserted after colour conversion, so an '&' inside a player name stays
            // literal. Replacement is plain text, not a regex.
            msg = msg.replace(pairs[i], pairs[i + 1]);
        }
        return msg;
    }

    /**
     * Получает сообщение с префиксом плагина в начале.
     * Удобный ярлык для ситуаций типа "[GarviLin] сообщение".
     *
     * @param key ключ в YAML
     * @return форматированное сообщение с префиксом
     */
    public String getWithPrefix(String key) {
        // A message that itself contains {prefix} will show the prefix twice.
        return plugin.getConfigManager().getPrefix() + getMessage(key);
    }

    /**
     * То же самое что {@link #getWithPrefix(String)}, но с подстановкой переменных.
     *
     * @param key    ключ в YAML
     * @param pairs  пары {"{var}", "value"}
     * @return форматированное сообщение с префиксом и заменёнными переменными
     */
    public String getWithPrefix(String key, String... pairs) {
        return plugin.getConfigManager().getPrefix() + getMessage(key, pairs);
    }
}

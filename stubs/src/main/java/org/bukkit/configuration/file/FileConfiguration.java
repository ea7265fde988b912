// Stand-in for the Bukkit API: a plug-in's config.yml with its defaults, read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private final File file;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final FileConfigurationOptions options = new FileConfigurationOptions();

    /**
     * @param file     the file that is read now, if it exists, and written on save
     * @param defaults the plug-in's own config.yml resource, or null
     */
    public FileConfiguration(File file, URL defaults) {
        this.file = file;
        try {
            if (defaults != null) {
                read(this.defaults, defaults.openStream());
            }
            if (file.exists()) {
                read(values, new FileInputStream(file));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void read(Map<String, Object> into, InputStream in) throws IOException {
        try (InputStream stream = in) {
            Map<String, Object> map = new Yaml().load(stream);
            if (map != null) {
                into.putAll(map);
            }
        }
    }

    /**
     * Takes no file and prints I/O errors; Bukkit's FileConfiguration.save takes a file or path
     * and throws IOException.
     */
    public void save() {
        Map<String, Object> all = new LinkedHashMap<>();
        if (options.copyDefaults) {
            all.putAll(defaults);
        }
        all.putAll(values);
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Yaml(dumperOptions).dump(all, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public FileConfigurationOptions options() {
        return options;
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value instanceof String[] ? new ArrayList<>(Arrays.asList((String[]) value)) : value);
    }

    /**
     * Setting null stores a null entry that save writes out, while Bukkit removes the key.
     */
    public void set(String path, Object value) {
        values.put(path, value);
    }

    /**
     * Paths are flat keys here, whereas Bukkit splits a dotted path into nested sections.
     */
    private Object get(String path) {
        return values.containsKey(path) ? values.get(path) : defaults.get(path);
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                list.add(String.valueOf(item));
            }
        }
        return list;
    }
}

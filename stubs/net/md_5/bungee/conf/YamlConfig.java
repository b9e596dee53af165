// Stand-in for the proxy host (not part of XCord): a YAML settings file read over dotted paths.
// A missing key gets its default written into the tree, and the file is saved.
package net.md_5.bungee.conf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfig {

    private final File file;
    private final Yaml yaml;
    private Map<String, Object> config = new LinkedHashMap<>();
    private boolean readOnly;

    public YamlConfig(File file) {
        this.file = file;
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        this.yaml = new Yaml(options);
    }

    /**
     * Reads the file when it exists. With readOnly, defaults of missing keys are never saved.
     */
    @SuppressWarnings("unchecked")
    public void load(boolean readOnly) {
        this.readOnly = readOnly;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                Object loaded = yaml.load(in);
                config = loaded instanceof Map ? (Map<String, Object>) loaded : new LinkedHashMap<>();
            } catch (IOException ex) {
                throw new IllegalStateException("Could not read " + file, ex);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String path, T def) {
        Map<String, Object> section = config;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = section.get(keys[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                section.put(keys[i], child);
            }
            section = (Map<String, Object>) child;
        }
        String key = keys[keys.length - 1];
        if (!section.containsKey(key)) {
            section.put(key, def);
            save();
        }
        return (T) section.get(key);
    }

    private void save() {
        if (!readOnly) {
            try (Writer writer = new FileWriter(file)) {
                yaml.dump(config, writer);
            } catch (IOException ex) {
                throw new IllegalStateException("Could not save " + file, ex);
            }
        }
    }

    public String getString(String path, String def) {
        return String.valueOf(get(path, def));
    }

    public int getInt(String path, int def) {
        return get(path, (Number) def).intValue();
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, def);
    }

    public double getDouble(String path, double def) {
        return get(path, (Number) def).doubleValue();
    }

    public List<?> getList(String path, List<?> def) {
        return get(path, def);
    }
}

/*
 * Keeps a map in memory and in one file: the constructor replaces the empty map with the one read
 * from the file, and save writes the whole map over the file.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.BungeeCord;

/**
 * A map kept in a file with Java serialization: loaded when the file exists, written by save.
 */
public class PersistentMap<K, V> {

    private final File file;
    private Map<K, V> entries = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public PersistentMap(File file) {
        this.file = file;
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                entries = (Map<K, V>) in.readObject();
            } catch (IOException | ClassNotFoundException ex) {
                // A failed read keeps the empty map, and the next save overwrites the unreadable
                // file.
                BungeeCord.getInstance().getLogger().warning("Could not read " + file + ", starting empty: " + ex);
            }
        }
    }

    public V get(K key) {
        return entries.get(key);
    }

    public V put(K key, V value) {
        return entries.put(key, value);
    }

    /**
     * Returns the live map, so changes made through it are saved too.
     */
    public Map<K, V> getEntries() {
        return entries;
    }

    public int size() {
        return entries.size();
    }

    /**
     * synchronized so two saves never write the file at the same time.
     */
    public synchronized void save() throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(entries);
        }
    }
}

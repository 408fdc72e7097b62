package com.evrizo.mobile.android.rx.cache;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Volley's disk cache that also keeps the list of its keys, in a file beside the cache folder.
 */
public class DiskCache extends DiskBasedCache {
    private final File keysFile;
    private final Set<String> keys = new LinkedHashSet<>();

    public DiskCache(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);
        keysFile = new File(rootDirectory.getParentFile(), rootDirectory.getName() + ".keys");
        try {
            if (keysFile.exists()) {
                keys.addAll(Arrays.asList(new String(Files.readAllBytes(keysFile.toPath()), StandardCharsets.UTF_8).split("\n")));
                keys.remove("");
            }
        } catch (IOException ignored) {
        }
    }

    public synchronized Set<String> getKeys() {
        return new LinkedHashSet<>(keys);
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        super.put(key, entry);
        if (keys.add(key)) saveKeys();
    }

    @Override
    public synchronized void remove(String key) {
        super.remove(key);
        if (keys.remove(key)) saveKeys();
    }

    @Override
    public synchronized void clear() {
        super.clear();
        keys.clear();
        saveKeys();
    }

    private void saveKeys() {
        try {
            Files.write(keysFile.toPath(), String.join("\n", keys).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }
}

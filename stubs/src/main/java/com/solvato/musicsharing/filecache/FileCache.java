/*
 * Stand-in for the file cache of the maker's music sharing library
 * (com.solvato.musicsharing.filecache), which no registry serves. It holds only the members the
 * jukebox calls.
 */
package com.solvato.musicsharing.filecache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;

/**
 * A disk cache of named files in one directory. Past the maximum size the oldest files it stored
 * are deleted; files it did not store are never touched, as the directory may be shared (the
 * system temp directory, for example).
 */
public class FileCache {

    private final File directory;
    /** The names this cache stored, oldest first. */
    private final ArrayDeque<String> stored = new ArrayDeque<>();
    private int maximumCacheSize = Integer.MAX_VALUE;

    public FileCache(File directory) {
        this.directory = directory;
        directory.mkdirs();
    }

    public synchronized boolean hasFile(String name) {
        return getFile(name).isFile();
    }

    public synchronized File getFile(String name) {
        return new File(directory, name);
    }

    /**
     * Stores the stream under name. The second, fourth and fifth arguments are not used by this
     * stand-in.
     */
    public synchronized void putFile(InputStream in, int unused, String name, String unused2, String unused3) throws IOException {
        Files.copy(in, getFile(name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        stored.remove(name);
        stored.addLast(name);
        trim();
    }

    public synchronized void setMaximumCacheSize(int maximumCacheSize) {
        this.maximumCacheSize = maximumCacheSize;
        trim();
    }

    private void trim() {
        while (stored.size() > maximumCacheSize) {
            getFile(stored.removeFirst()).delete();
        }
    }
}

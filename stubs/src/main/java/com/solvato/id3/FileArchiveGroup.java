/*
 * Stand-in for the group class of the maker's music archive library (com.solvato.id3), which no
 * registry serves. It holds only the members the jukebox calls.
 */
package com.solvato.id3;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

/**
 * A named group (album, artist, genre, playlist) that is the collection of its child groups.
 * Equality is identity. Serializable, so a group can travel on a Dragboard.
 */
public class FileArchiveGroup extends AbstractCollection<FileArchiveGroup> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id = UUID.randomUUID().toString();
    private final ArrayList<FileArchiveGroup> items = new ArrayList<>();
    private String name;

    public FileArchiveGroup() {
    }

    public FileArchiveGroup(String name) {
        this.name = name;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addItem(FileArchiveGroup group) {
        items.add(group);
    }

    @Override
    public Iterator<FileArchiveGroup> iterator() {
        return items.iterator();
    }

    @Override
    public int size() {
        return items.size();
    }
}

/*
 * Stand-in for the track class of the maker's music archive library (com.solvato.id3), which no
 * registry serves. It holds only the members the jukebox calls.
 */
package com.solvato.id3;

import java.util.UUID;

/**
 * One track of the music archive. Equality is identity.
 */
public class FileArchiveFile {

    private final String id = UUID.randomUUID().toString();
    private String artist;
    private String title;
    private long length;
    private int hits;
    private long lastPlayed;
    private byte[] pictureData;

    public String getID() {
        return id;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param length the length in milliseconds
     */
    public void setLength(long length) {
        this.length = length;
    }

    /**
     * The length as m:ss, for example 120000 ms gives "2:00".
     */
    public String getLengthStr() {
        long seconds = length / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /** How often the track was played. */
    public int getHits() {
        return hits;
    }

    /** When the track was played last, in milliseconds; 0 means never. */
    public long getLastPlayed() {
        return lastPlayed;
    }

    /** The embedded cover picture, or null when the track has none. */
    public byte[] getPictureData() {
        return pictureData;
    }
}

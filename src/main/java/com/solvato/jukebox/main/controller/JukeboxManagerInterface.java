/*
 * Declares the operations a jukebox controller offers to the rest of the program: browsing archive
 * groups such as artists, albums and genres, listing and searching audio files, queueing files on
 * a wait list, tracking the current track and player, supplying cover images, and receiving
 * lifecycle events. Only signatures are fixed here; each implementation supplies the behavior.
 */
package com.solvato.jukebox.main.controller;

import com.solvato.id3.FileArchiveFile;
import com.solvato.id3.FileArchiveGroup;

import java.io.File;
import java.util.ArrayList;

public interface JukeboxManagerInterface
{
    /**
     * Returns a single group rather than a list, unlike the other group getters.
     */
    public FileArchiveGroup getGroups();

    /**
     * The wildcard return type lets an implementation return a list of its own subclass, so
     * callers can read elements as the base type but cannot add to the list.
     */
    public ArrayList<? extends FileArchiveGroup> getArtists();

    public ArrayList<? extends FileArchiveGroup> getAlbums();

    public ArrayList<? extends FileArchiveFile> getFilesForGroup(FileArchiveGroup group);

    public ArrayList<? extends FileArchiveFile> getFilesForGroup(FileArchiveGroup group, int count);

    public ArrayList<? extends FileArchiveFile> getAllFiles();

    public void addToWaitlistEnd(FileArchiveFile file);

    public void setCurrentPlayingTrack(FileArchiveFile file);

    public void setCurrentPlayerID(int id);

    public ArrayList<? extends FileArchiveFile> search(String searchexpression);

    public ArrayList<? extends FileArchiveGroup> getGenres();

    public void hideJukeBoxEvent();

    public boolean checkPlayableFile(FileArchiveFile file);

    public boolean inWaitList(FileArchiveFile file);

    public void ensureUMJukeBoxState();

    public byte[] getResampledCoverRGB(FileArchiveFile audiofile, int width, int height);

    public File getCoverCacheDirectory();

    /**
     * Paired with setActualPlayerStarted to report changes in player state.
     */
    public void setActualPlayerStopped();

    public void setActualPlayerStarted();

    public void clean();
    
    public void fireFocusGained();
}

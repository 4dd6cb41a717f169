/*
 * Supplies the playlists grid with items built from the manager's groups and keeps the list it
 * last produced in playList.
 */
package com.solvato.jukebox.library.playlistsmode.controller;

import com.solvato.id3.FileArchiveGroup;
import com.solvato.jukebox.library.common.CommonGridViewController;
import com.solvato.jukebox.main.controller.JukeboxManager;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class PlaylistsGridViewController extends CommonGridViewController<FileArchiveGroup> {

    private ObservableList playList;

    @Override
    public ObservableList getData() {
        // A fresh observable list is built on every call; with no groups, playList is reset to
        // null and null is returned.
        FileArchiveGroup groups = JukeboxManager.getInstance().getGroups();
        if (groups != null) {
            playList = FXCollections.observableArrayList(groups);
        } else {
            playList = null;
        }
        return playList;
    }

    /**
     * This pushes the new list straight into the inherited gridView, replacing whatever getData
     * supplied earlier.
     */
    public void setPlaylistItems(FileArchiveGroup items) {
        playList = FXCollections.observableArrayList(items);
        gridView.setItems(playList);
    }
}

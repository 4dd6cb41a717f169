package com.solvato.jukebox.library.playlistsmode.view;

import com.solvato.jukebox.library.common.CommonGridCell;
import com.solvato.jukebox.library.common.CommonGridViewController;

import org.controlsfx.control.GridView;

/**
 * The grid cell of a group; a tap on it opens the group's tracks pane.
 */
public class FileArchiveGroupGridCell<T> extends CommonGridCell {

    private final CommonGridViewController<T> controller;

    public FileArchiveGroupGridCell(GridView<T> gridView, CommonGridViewController<T> controller) {
        super(gridView);
        this.controller = controller;
    }

    @Override
    public void handleMouseReleased() {
        controller.showPlaylist(fileArchiveGroup, this);
    }
}

/*
 * Pairs a group with the image view and grid cell that display it, so the three travel together;
 * the constructor sets all three references and they are only read afterwards.
 */
package com.solvato.jukebox.library.playlistsmode.controller;

import com.solvato.id3.FileArchiveGroup;
import com.solvato.jukebox.library.playlistsmode.view.FileArchiveGroupGridCell;

import javafx.scene.image.ImageView;

public class FAGroupImageViewItem {
    private FileArchiveGroup group;
    private ImageView imageView;
    private FileArchiveGroupGridCell fileArchiveGroupGridCell;

    public FAGroupImageViewItem(FileArchiveGroup group, ImageView imageView, FileArchiveGroupGridCell fileArchiveGroupGridCell) {
        this.group = group;
        this.imageView = imageView;
        this.fileArchiveGroupGridCell = fileArchiveGroupGridCell;
    }

    public FileArchiveGroup getGroup() {
        return group;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public FileArchiveGroupGridCell getFileArchiveGroupGridCell() {
        return fileArchiveGroupGridCell;
    }
}

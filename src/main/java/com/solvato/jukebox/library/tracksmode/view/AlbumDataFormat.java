package com.solvato.jukebox.library.tracksmode.view;

import javafx.scene.input.DataFormat;

/**
 * Drag and drop format of an album.
 */
public class AlbumDataFormat {

    public static final DataFormat dataFormat = new DataFormat("com.solvato.jukebox.album");
}

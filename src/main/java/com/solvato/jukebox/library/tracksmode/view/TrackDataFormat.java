package com.solvato.jukebox.library.tracksmode.view;

import javafx.scene.input.DataFormat;

/**
 * Drag and drop format of a single track.
 */
public class TrackDataFormat {

    public static final DataFormat dataFormat = new DataFormat("com.solvato.jukebox.track");
}

package com.solvato.jukebox.library.tracksmode.view;

import com.solvato.jukebox.library.model.Track;

import javafx.scene.control.TableCell;

public class NoColumn extends TableCell<Track, Integer> {

    public NoColumn() {
        getStyleClass().add("noColumn");
    }

    @Override
    public void updateIndex(int i) {
        super.updateIndex(i);
        // Shows the one-based row position, e.g. index 0 shows 1; a row past the tracks shows none.
        setText(isEmpty() ? null : String.valueOf(i + 1));
    }
}

package com.solvato.jukebox.library.tracksmode.view;

import com.solvato.id3.FileArchiveFile;

import java.util.HashMap;

import javafx.scene.control.TableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * Table cell showing a track's cover image, scaled to a fixed height.
 */
public class CoverCell extends TableCell<FileArchiveFile, Image> {

    public static final int SIZE = 50;
    private final ImageView imageView;
    public static final HashMap<Integer, CoverCell> cells = new HashMap<Integer, CoverCell>();

    public CoverCell() {
        imageView = new ImageView();
        imageView.setFitHeight(SIZE);
        imageView.setPreserveRatio(true);
        setGraphic(imageView);
    }

    @Override
    protected void updateItem(Image item, boolean empty) {
        super.updateItem(item, empty);

        // A row with no cover or no item is cleared, so a reused cell never shows the previous
        // row's image.
        if (item == null || empty) {
            imageView.setImage(null);
        } else {
            imageView.setImage(item);
        }
    }

    @Override
    public void updateIndex(int i) {
        super.updateIndex(i);
        // The static map records the last cell given each index; a later cell with the same index
        // replaces the entry, and the cell's entry under its old index goes.
        cells.values().remove(this);
        cells.put(i, this);
    }
}

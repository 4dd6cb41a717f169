/*
 * Builds the tracks table from its FXML layout with this object as the root node, then keeps the
 * layout's controller in the inherited controller field.
 */
package com.solvato.jukebox.library.tracksmode.view;

import com.solvato.jukebox.library.common.CommonDataController;
import com.solvato.jukebox.library.common.LibraryView;

import java.io.IOException;
import java.util.logging.Level;

import javafx.fxml.FXMLLoader;

public class TracksTableView extends LibraryView {

    public TracksTableView() {
        super();

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/com/solvato/jukebox/res/layout/TracksTableView.fxml"));

        loader.setRoot(this);

        try {
            loader.load();
            this.controller = loader.<CommonDataController>getController();
        } catch (IOException ex) {
            // A load failure is only logged, so the controller field is not set here.
            logger.log(Level.WARNING, "", ex);
        }
    }
}

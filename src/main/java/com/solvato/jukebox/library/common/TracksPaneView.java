package com.solvato.jukebox.library.common;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.Event;
import javafx.fxml.FXMLLoader;
import javafx.scene.layout.StackPane;

/**
 * The pane over a grid that shows the tracks of an opened group.
 */
public class TracksPaneView extends StackPane {

	private Logger logger = Logger.getLogger(this.getClass().getName());

	private TracksPaneViewController controller;

	public TracksPaneView() {
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/com/solvato/jukebox/res/layout/TracksPaneView.fxml"));
		loader.setRoot(this);
		try {
			loader.load();
			controller = loader.getController();
			// Clicks on the card stay there; only a click beside it reaches the root and closes
			// the pane.
			controller.content.setOnMouseClicked(Event::consume);
		} catch (IOException e) {
			logger.log(Level.WARNING, "", e);
		}
	}

	public TracksPaneViewController getController() {
		return controller;
	}
}

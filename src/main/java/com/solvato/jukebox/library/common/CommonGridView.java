/*
 * Builds a grid view by loading the shared CommonGridView.fxml, with this pane as the root and the
 * given controller as the FXML controller. A failed load is only logged, and the constructor still
 * returns.
 */
package com.solvato.jukebox.library.common;

import java.io.IOException;
import java.util.logging.Level;

import javafx.fxml.FXMLLoader;

public abstract class CommonGridView extends LibraryView {
	
	public CommonGridView(CommonDataController controller) {
	
		this.controller = controller;
	
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/com/solvato/jukebox/res/layout/CommonGridView.fxml"));
		loader.setRoot(this);
		loader.setController(this.controller);
		
		try {
			loader.load();
		} catch (IOException e) {
			logger.log(Level.WARNING, "", e);
		}
	}

}

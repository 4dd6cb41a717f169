/*
 * Holds the view's controller and a logger named after the concrete subclass, for subclasses that
 * load their layout from FXML.
 */
package com.solvato.jukebox.library.common;

import java.util.logging.Logger;

import javafx.scene.layout.StackPane;

/* Wrapper class for Views */
public class LibraryView extends StackPane 
{
	protected CommonDataController controller;
	
	protected Logger logger = Logger.getLogger( this.getClass().getName() );

	public CommonDataController getController() {
		return controller;
	}
}

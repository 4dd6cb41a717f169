/*
 * Supplies the artist grid in the same way: getData copies the artists from the shared
 * JukeboxManager into a new observable list. It returns null when there are none, and the base
 * loader shows an empty grid.
 */
package com.solvato.jukebox.library.artistsmode.controller;

import com.solvato.id3.FileArchiveGroup;
import com.solvato.jukebox.library.common.CommonGridViewController;
import com.solvato.jukebox.main.controller.JukeboxManager;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class ArtistsGridViewController extends CommonGridViewController<FileArchiveGroup> {

	@Override
	public ObservableList getData() {
		List<? extends FileArchiveGroup> data = JukeboxManager.getInstance().getArtists();
		if(data != null) return FXCollections.observableArrayList(data);
		else return null;
	}

}

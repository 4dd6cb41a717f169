/*
 * Supplies the album grid: getData copies the albums held by the shared JukeboxManager into a new
 * observable list. It returns null when that list is null, and the base loader then substitutes an
 * empty list.
 */
package com.solvato.jukebox.library.albumsmode.controller;

import com.solvato.id3.FileArchiveGroup;
import com.solvato.jukebox.library.common.CommonGridViewController;
import com.solvato.jukebox.main.controller.JukeboxManager;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class AlbumsGridViewController extends CommonGridViewController {	

	@Override
	public ObservableList getData() {
		List<? extends FileArchiveGroup> data = JukeboxManager.getInstance().getAlbums();
		if(data != null) return FXCollections.observableArrayList(data);
		else return null;
	}
	
}

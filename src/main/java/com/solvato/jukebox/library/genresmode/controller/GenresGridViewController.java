/*
 * Supplies the genre grid's items by copying the manager's genre list into a new observable list;
 * when the manager has no genre list it returns null and does not build an empty list.
 */
package com.solvato.jukebox.library.genresmode.controller;

import com.solvato.id3.FileArchiveGroup;
import com.solvato.jukebox.library.common.CommonGridViewController;
import com.solvato.jukebox.main.controller.JukeboxManager;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class GenresGridViewController extends CommonGridViewController<FileArchiveGroup> {

    @Override
    public ObservableList getData() {
        ArrayList<? extends FileArchiveGroup> genreList = JukeboxManager.getInstance().getGenres();
        if (genreList != null) {
            return FXCollections.observableArrayList(genreList);
        } 
        return null;
    }
    
}

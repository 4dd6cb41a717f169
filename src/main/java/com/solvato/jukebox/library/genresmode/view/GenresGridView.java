/*
 * Grid of the genres mode: the common grid view, given a new GenresGridViewController for each
 * instance.
 */
package com.solvato.jukebox.library.genresmode.view;

import com.solvato.jukebox.library.common.CommonGridView;
import com.solvato.jukebox.library.genresmode.controller.GenresGridViewController;

public class GenresGridView extends CommonGridView {

	public GenresGridView() {
		super(new GenresGridViewController());
	}

}

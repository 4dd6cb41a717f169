/*
 * Grid of the albums mode: the common grid view, given a new AlbumsGridViewController for each
 * instance.
 */
package com.solvato.jukebox.library.albumsmode.view;

import com.solvato.jukebox.library.albumsmode.controller.AlbumsGridViewController;
import com.solvato.jukebox.library.common.CommonGridView;

public class AlbumsGridView extends CommonGridView {

	public AlbumsGridView() {
		super(new AlbumsGridViewController());
	}

}

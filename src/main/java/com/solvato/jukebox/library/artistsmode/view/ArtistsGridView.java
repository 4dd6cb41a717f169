/*
 * Grid of the artists mode: the common grid view, given a new ArtistsGridViewController for each
 * instance.
 */
package com.solvato.jukebox.library.artistsmode.view;

import com.solvato.jukebox.library.artistsmode.controller.ArtistsGridViewController;
import com.solvato.jukebox.library.common.CommonGridView;

public class ArtistsGridView extends CommonGridView {

	public ArtistsGridView() {
		super(new ArtistsGridViewController());
	}

}

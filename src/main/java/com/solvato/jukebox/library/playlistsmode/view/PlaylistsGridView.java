/*
 * Grid of the playlists mode: the common grid view, given a new PlaylistsGridViewController for
 * each instance.
 */
package com.solvato.jukebox.library.playlistsmode.view;

import com.solvato.jukebox.library.common.CommonGridView;
import com.solvato.jukebox.library.playlistsmode.controller.PlaylistsGridViewController;

public class PlaylistsGridView extends CommonGridView {

	public PlaylistsGridView() {
		super(new PlaylistsGridViewController());
	}

}

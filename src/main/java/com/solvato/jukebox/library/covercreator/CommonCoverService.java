package com.solvato.jukebox.library.covercreator;

import com.solvato.jukebox.main.controller.JukeboxManager;
import com.solvato.musicsharing.filecache.FileCache;

import javafx.scene.image.Image;

/**
 * Service for creating covers.
 */
public abstract class CommonCoverService<T> extends CommonService<T>{

 
	/** Default cover image. */
	private static Image defaultCover;
	/** Holds the fileCache for the album cover. */
	public static FileCache coverCache = null;
	static {
		// Runs once at class load. All cover services share this file cache in the jukebox cover
		// directory.
		coverCache = new FileCache(JukeboxManager.getInstance().getCoverCacheDirectory());
		// Caps the shared cache at 1000, counted as FileCache counts it.
		coverCache.setMaximumCacheSize(1000);
	}
	
	/**
	 * Loads the bundled default cover on the first call and returns the same Image after that.
	 */
	public static Image getDefaultCover() {
		if (defaultCover == null) {
			defaultCover = new Image(CommonCoverService.class
					.getResource(
							"/com/solvato/jukebox/res/style/pics/default-cover-256x256.png")
					.toExternalForm());
		}
		return defaultCover;
	}
	
	

	

	/** True to clear cache on jukebox startup. */
	@SuppressWarnings("unused")
	private static final boolean CLEAR_CACHE_ON_STARTUP = false;

	
}

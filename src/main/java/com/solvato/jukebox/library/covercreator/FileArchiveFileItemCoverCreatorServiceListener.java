/*
 * Callback run for each registered listener after a track cover is cached.
 */
package com.solvato.jukebox.library.covercreator;

import com.solvato.id3.FileArchiveFile;

public interface FileArchiveFileItemCoverCreatorServiceListener {

	void coverCreated(FileArchiveFile fileArchiveFile);

}

/*
 * Callback invoked on the JavaFX thread after a group cover is rendered.
 */
package com.solvato.jukebox.library.covercreator;

import com.solvato.id3.FileArchiveGroup;

public interface FileArchiveGroupCoverCreatorServiceListener {

	void coverCreated(FileArchiveGroup fileArchiveGroup);

}

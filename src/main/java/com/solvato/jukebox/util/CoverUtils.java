/*
 * Turns a file's cover art into JavaFX images or byte streams. getCover asks JukeboxManager for
 * the cover resampled to 190 by 190, decodes it and falls back to the default cover.
 * getCoverInputStream wraps the file's raw picture bytes instead, and yields null when there are
 * none or reading fails.
 */
package com.solvato.jukebox.util;

import com.solvato.id3.FileArchiveFile;
import com.solvato.jukebox.library.covercreator.FileArchiveGroupCoverCreatorService;
import com.solvato.jukebox.main.controller.JukeboxManager;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.image.Image;

import org.apache.commons.io.IOUtils;

public class CoverUtils {
    private static Logger logger = Logger.getLogger(CoverUtils.class.getName());

    public static Image getCover(FileArchiveFile fileArchiveFile) {

        try {
            // Any exception while fetching or decoding is logged, and the method then falls
            // through to the default cover at the end.
            byte[] pictureData = JukeboxManager.getInstance().getResampledCoverRGB(fileArchiveFile, 190, 190);
            if( pictureData==null ) {
                return FileArchiveGroupCoverCreatorService.getDefaultCover();
            }
            ByteArrayInputStream in = new ByteArrayInputStream(pictureData);
            Image img = new Image(in, 190, 190, true, true);
            IOUtils.closeQuietly(in);
            return img;
        } catch (Exception e) {
            logger.log(Level.WARNING, "", e);
        }
        return FileArchiveGroupCoverCreatorService.getDefaultCover();
    }


    public static ByteArrayInputStream getCoverInputStream(FileArchiveFile fileArchiveFile) {

        try {
            byte[] pictureData = fileArchiveFile.getPictureData();
            if( pictureData==null ) {
                return null;
            }
            return new ByteArrayInputStream(pictureData);
        } catch (Exception e) {
            logger.log(Level.WARNING, "", e);
        }
        return null;
    }
}

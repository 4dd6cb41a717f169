/*
 * Checks that showing the jukebox gives a created, showing stage, and that the albums grid fills
 * from the dummy provider.
 */
package com.solvato.jukebox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvato.id3.FileArchiveGroup;
import com.solvato.jukebox.library.albumsmode.controller.AlbumsGridViewController;
import com.solvato.jukebox.main.view.JukeBoxStage;
import com.solvato.jukebox.util.ControllerManager;

import org.junit.jupiter.api.Test;

class JukeboxManagerTest {

    @Test
    void showJukeBoxShowsTheStageWithTheFirstModeLoaded() {
        JukeBoxStage stage = Fx.stage();
        assertTrue(Fx.call(stage::isShowing));
        assertTrue(JukeBoxStage.isCreated());

        AlbumsGridViewController albums = ControllerManager.getInstance().getController(AlbumsGridViewController.class);
        // Items arrive after the stage shows, so the test waits for all 1000 albums, the first of
        // them named Album 0.
        Fx.waitFor(() -> albums.getGridView().getItems().size() == 1000, "the 1000 albums");
        assertEquals("Album 0", ((FileArchiveGroup) Fx.call(() -> albums.getGridView().getItems().get(0))).getName());
    }
}

/*
 * Switches the library between its modes by pressing their toggle buttons, as a user does, and
 * checks each mode's table or grid against the dummy provider. It checks the item counts, names
 * and sort order, the refill of the playlists from a replaced provider, and the group covers,
 * which must be written to the cover cache and shown in their cells. The stage and the library
 * controller are shared by all tests, so a mode pressed in one test may still be selected in the
 * next.
 */
package com.solvato.jukebox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvato.id3.FileArchiveGroup;
import com.solvato.jukebox.library.artistsmode.controller.ArtistsGridViewController;
import com.solvato.jukebox.library.common.CommonGridViewController;
import com.solvato.jukebox.library.controller.LibraryViewController;
import com.solvato.jukebox.library.genresmode.controller.GenresGridViewController;
import com.solvato.jukebox.library.playlistsmode.controller.PlaylistsGridViewController;
import com.solvato.jukebox.library.playlistsmode.view.FileArchiveGroupGridCell;
import com.solvato.jukebox.library.tracksmode.controller.TracksTableViewController;
import com.solvato.jukebox.main.controller.JukeboxManager;
import com.solvato.jukebox.main.controller.JukeboxManagerDummy;
import com.solvato.jukebox.main.controller.MainViewController;
import com.solvato.jukebox.util.ControllerManager;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.TableColumn;
import javafx.scene.control.ToggleButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LibraryModesTest {

    static LibraryViewController library;

    @BeforeAll
    static void show() {
        Fx.stage();
        library = ControllerManager.getInstance().getController(LibraryViewController.class);
    }

    /** Presses the mode's button, as a user does, unless it is pressed already. */
    static <T> T press(ToggleButton button, Class<T> controllerClass) {
        Fx.run(() -> {
            // Firing a ToggleButton flips its selection, so firing one that is already selected
            // would deselect it and leave no mode shown.
            if (!button.isSelected()) {
                button.fire();
            }
        });
        // Looked up after the press, because each controller registers when it is made and a newer
        // one replaces an older one of the same class.
        return ControllerManager.getInstance().getController(controllerClass);
    }

    static List<String> names(CommonGridViewController<?> controller) {
        // Runs on the FX thread, where the grid's items change, and casts each item to
        // FileArchiveGroup.
        return Fx.call(() -> controller.getGridView().getItems().stream()
                .map(item -> ((FileArchiveGroup) item).getName()).collect(Collectors.toList()));
    }

    @Test
    void eachModeShowsItsItemsFromTheProvider() {
        TracksTableViewController titles = press(library.titlesButton, TracksTableViewController.class);
        // The items may still be null before the titles load, so null is waited out before
        // checking for 23 rows.
        Fx.waitFor(() -> titles.tracksTable.getItems() != null && titles.tracksTable.getItems().size() == 23, "23 titles");
        Fx.waitFor(() -> !titles.tracksTable.getSortOrder().isEmpty(), "titles sorted");
        // The titles are sorted by play count first, highest count first.
        assertSame(titles.playCountColumn, Fx.call(() -> titles.tracksTable.getSortOrder().get(0)));
        assertEquals(TableColumn.SortType.DESCENDING, Fx.call(titles.playCountColumn::getSortType));
        assertEquals("2:00", Fx.call(() -> titles.lengthColumn.getCellData(0)));
        assertTrue(Fx.call(() -> titles.tracksTable.getScene() != null), "the table is on screen");

        ArtistsGridViewController artists = press(library.artistsButton, ArtistsGridViewController.class);
        Fx.waitFor(() -> artists.getGridView().getItems().size() == 10, "10 artists");
        assertEquals("Artist 0", names(artists).get(0));

        GenresGridViewController genres = press(library.genresButton, GenresGridViewController.class);
        Fx.waitFor(() -> genres.getGridView().getItems().size() == 10, "10 genres");
        assertEquals("Genre 9", names(genres).get(9));

        PlaylistsGridViewController playlists = press(library.playlistsButton, PlaylistsGridViewController.class);
        // The dummy provider's two playlists, in this order.
        Fx.waitFor(() -> playlists.getGridView().getItems().size() == 2, "2 playlists");
        assertEquals(List.of("60er Jahre", "Schlager"), names(playlists));

        MainViewController main = ControllerManager.getInstance().getController(MainViewController.class);
        // The progress overlay must be hidden again once loading ends.
        Fx.waitFor(() -> !main.getProgressIndicatorMessagePane().isVisible(), "the progress overlay hidden after loading");
    }

    @Test
    void setPlaylistItemsRefillsThePlaylistsGridFromTheProvider() {
        PlaylistsGridViewController playlists = press(library.playlistsButton, PlaylistsGridViewController.class);
        // Waits for the first fill, so that the refill below is not mistaken for it.
        Fx.waitFor(() -> playlists.getGridView().getItems().size() == 2, "2 playlists");

        JukeboxManager manager = JukeboxManager.getInstance();
        manager.setJukeboxManagerImpl(new JukeboxManagerDummy() {
            @Override
            public FileArchiveGroup getGroups() {
                // Root holds a single child group, and the grid must show Root's children rather
                // than Root itself.
                FileArchiveGroup root = new FileArchiveGroup("Root");
                root.addItem(new FileArchiveGroup("Party"));
                return root;
            }
        });
        try {
            // Null makes the grid refill from the provider's groups, as the wait for Party shows.
            manager.setPlaylistItems(null);
            Fx.waitFor(() -> playlists.getGridView().getItems().size() == 1, "the host's playlist");
            assertEquals(List.of("Party"), names(playlists));
        } finally {
            // This class has no @AfterEach, so the plain dummy is put back here even when an
            // assertion fails.
            manager.setJukeboxManagerImpl(new JukeboxManagerDummy());
        }
    }

    @Test
    void groupCoversAreWrittenToTheCoverCacheAndShownInTheirCells() {
        PlaylistsGridViewController playlists = press(library.playlistsButton, PlaylistsGridViewController.class);
        Fx.waitFor(() -> !playlists.getGridView().getItems().isEmpty(), "playlists");
        File cacheDirectory = JukeboxManager.getInstance().getCoverCacheDirectory();

        for (Object item : Fx.call(() -> List.copyOf(playlists.getGridView().getItems()))) {
            FileArchiveGroup group = (FileArchiveGroup) item;
            // For example, a group whose ID has hash code 42 gets the file fag-42.png in the cache
            // directory.
            File cover = new File(cacheDirectory, "fag-" + group.getID().hashCode() + ".png");
            // Read past the cache's lock, so the file may show before its bytes are all written.
            Fx.waitFor(() -> cover.isFile() && cover.length() > 0, "the cover file of " + group.getName());
        }
        // Each playlist node's parent is its cell, and the wait ends once as many cells show a
        // cover as the grid has items.
        Fx.waitFor(() -> playlists.getGridView().lookupAll(".playlist").stream()
                .map(node -> (FileArchiveGroupGridCell<?>) node.getParent())
                .filter(cell -> cell.getCoverImage() != null).count() == playlists.getGridView().getItems().size(),
                "each cell shows its cover");
        // a cell that shows a group holds it as its item
        FileArchiveGroupGridCell<?> cell = Fx.call(() -> playlists.getGridView().lookupAll(".playlist").stream()
                .map(node -> (FileArchiveGroupGridCell<?>) node.getParent()).filter(shown -> !shown.isEmpty()).findFirst().get());
        // The first cell that is not empty must hold one of the grid's items as its item.
        assertTrue(Fx.call(() -> playlists.getGridView().getItems().contains(cell.getItem())));
        // The cover image has a source URL and loaded without error.
        assertNotNull(cell.getCoverImage().getUrl());
        assertFalse(cell.getCoverImage().isError());
    }
}

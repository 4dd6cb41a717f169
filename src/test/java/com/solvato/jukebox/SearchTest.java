/*
 * Types searches into the library's search field against providers that record each keyword, then
 * checks the results. It checks the progress overlay and its message, and that the results fill
 * the tracks table with no mode button selected. It also checks that a failing search still hides
 * the overlay, that row numbers stop at the last result, and that an empty result shows the
 * placeholder. Each search starts from the albums mode.
 */
package com.solvato.jukebox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvato.id3.FileArchiveFile;
import com.solvato.jukebox.library.controller.LibraryViewController;
import com.solvato.jukebox.library.tracksmode.controller.TracksTableViewController;
import com.solvato.jukebox.library.view.AddTrackMenu2;
import com.solvato.jukebox.main.controller.JukeboxManager;
import com.solvato.jukebox.main.controller.JukeboxManagerDummy;
import com.solvato.jukebox.main.controller.MainViewController;
import com.solvato.jukebox.main.view.ProgressIndicatorMessagePane;
import com.solvato.jukebox.util.ControllerManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.scene.control.IndexedCell;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SearchTest {

    static LibraryViewController library;
    static ProgressIndicatorMessagePane overlay;
    /**
     * Not static: JUnit makes a new test instance for each test by default, so each test starts
     * with an empty list.
     */
    final List<String> keywords = new ArrayList<>();

    @BeforeAll
    static void show() {
        Fx.stage();
        library = ControllerManager.getInstance().getController(LibraryViewController.class);
        // The overlay that shows while a search runs, shared by all tests.
        overlay = ControllerManager.getInstance().getController(MainViewController.class).getProgressIndicatorMessagePane();
    }

    @AfterEach
    void restoreProvider() {
        // search hands in a new provider each time, so the plain dummy is put back after every
        // test.
        JukeboxManager.getInstance().setJukeboxManagerImpl(new JukeboxManagerDummy());
    }

    static TracksTableViewController table() {
        // Looked up on each call, because a newer TracksTableViewController replaces an older one
        // in the ControllerManager.
        return ControllerManager.getInstance().getController(TracksTableViewController.class);
    }

    /**
     * From the albums mode, hands in a provider whose search gives what results gives, and types
     * the text and Enter.
     */
    void search(String text, Function<String, ArrayList<FileArchiveFile>> results) {
        // Object.class only fills the type parameter; the returned controller is not used.
        LibraryModesTest.press(library.albumsButton, Object.class);
        JukeboxManager.getInstance().setJukeboxManagerImpl(new JukeboxManagerDummy() {
            @Override
            public ArrayList<? extends FileArchiveFile> search(String keyword) {
                keywords.add(keyword);
                return results.apply(keyword);
            }
        });
        // Both steps run on the FX thread and finish before the key event is fired.
        Fx.run(() -> {
            AddTrackMenu2.hideAllMenus();
            library.searchField.setText(text);
        });
        // The Enter key release, fired at the field, starts the search.
        Fx.key(library.searchField, KeyEvent.KEY_RELEASED, KeyCode.ENTER);
    }

    @Test
    void aSearchShowsItsMessageThenTheResultsWithNoModeSelected() {
        ArrayList<FileArchiveFile> found = new ArrayList<>();
        // The spaces around the text are trimmed, so the provider receives beatles and the message
        // reads Searching for beatles.
        search("  beatles ", keyword -> {
            // The dummy's own hits are kept in found so the table can be compared against them.
            ArrayList<? extends FileArchiveFile> files = new JukeboxManagerDummy().search(keyword);
            found.addAll(files);
            return found;
        });
        Fx.waitFor(overlay::isVisible, "the progress overlay");
        assertEquals("Searching for beatles", Fx.call(() -> overlay.progressMessageProperty().get()));

        Fx.waitFor(() -> !overlay.isVisible(), "the search done");
        assertEquals(List.of("beatles"), keywords);
        TracksTableViewController table = table();
        // The results replace the mode, so no mode toggle stays selected.
        assertNull(Fx.call(() -> library.libraryModes.getSelectedToggle()));
        assertTrue(found.size() < 20);
        // The table shows the hits in the order the provider gave them.
        assertEquals(found, Fx.call(() -> new ArrayList<>(table.tracksTable.getItems())));
        assertTrue(Fx.call(() -> table.tracksTable.getScene() != null), "the table is on screen");
    }

    @Test
    void aFailedSearchHidesTheProgressOverlay() {
        search("broken", keyword -> {
            try {
                // The 500 ms delay keeps the overlay up long enough for the first wait to see it.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // A search that throws must still hide the overlay.
            throw new IllegalStateException("the archive is gone");
        });
        Fx.waitFor(overlay::isVisible, "the progress overlay");
        Fx.waitFor(() -> !overlay.isVisible(), "the overlay hidden after the failure");
    }

    @Test
    void theRowNumbersEndWithTheResults() {
        // The titles mode first fills the table with 23 rows, so the search must shrink it to 3.
        TracksTableViewController table = LibraryModesTest.press(library.titlesButton, TracksTableViewController.class);
        Fx.waitFor(() -> table.tracksTable.getItems() != null && table.tracksTable.getItems().size() == 23, "the titles");
        // Three files from the dummy provider serve as the results.
        search("three", keyword -> new ArrayList<>(new JukeboxManagerDummy().getFilesForGroup(null, 3)));
        Fx.waitFor(() -> keywords.size() == 1 && !overlay.isVisible() && table.tracksTable.getItems().size() == 3, "the search done");
        Fx.waitFor(() -> {
            // Only visible cells in visible rows count, sorted by row index, so that hidden cells
            // are left out.
            List<String> numbers = table.tracksTable.lookupAll(".noColumn").stream()
                    .filter(node -> node.isVisible() && node.getParent().isVisible()).map(node -> (IndexedCell<?>) node)
                    .sorted(Comparator.comparingInt(IndexedCell::getIndex)).map(IndexedCell::getText).collect(Collectors.toList());
            // More than 3 cells means empty rows follow the results. Those rows must have no
            // number, so the numbering ends at 3.
            return numbers.size() > 3 && numbers.subList(0, 3).equals(List.of("1", "2", "3"))
                    && numbers.subList(3, numbers.size()).stream().allMatch(Objects::isNull);
        }, "numbers on the three results alone");
    }

    @Test
    void aSearchWithoutResultsShowsTheNoResultsPlaceholder() {
        search("nothing", keyword -> new ArrayList<>());
        // Waits until the provider was asked once, the overlay is hidden and no mode is selected.
        Fx.waitFor(() -> keywords.size() == 1 && !overlay.isVisible() && library.libraryModes.getSelectedToggle() == null, "the search done");
        TracksTableViewController table = table();
        assertTrue(Fx.call(() -> table.tracksTable.getItems().isEmpty()));
        // The placeholder is a Label reading No Search Results, and it must be in a scene, that
        // is, on screen.
        assertEquals("No Search Results", Fx.call(() -> ((Label) table.tracksTable.getPlaceholder()).getText()));
        Fx.waitFor(() -> table.tracksTable.getPlaceholder().getScene() != null, "the placeholder on screen");
    }
}

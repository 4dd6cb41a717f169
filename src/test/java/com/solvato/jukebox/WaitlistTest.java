/*
 * Drives the running jukebox scene to check how tracks reach and leave the waitlist: opening a
 * playlist card from the playlists grid, the + menu in the tracks pane and in the titles table,
 * Enter in the table, drops of groups, tracks and albums on the waitlist pane, the hints shown
 * when the provider refuses a track, and Backspace removal. The controllers are fetched once in
 * show and kept in static fields, so all tests work on one scene whose state carries over from
 * test to test. Tests that swap the JukeboxManager implementation put a plain JukeboxManagerDummy
 * back in a finally block, so later tests run against the plain dummy again.
 */
package com.solvato.jukebox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvato.id3.FileArchiveFile;
import com.solvato.id3.FileArchiveGroup;
import com.solvato.jukebox.library.common.TracksPaneViewController;
import com.solvato.jukebox.library.controller.LibraryViewController;
import com.solvato.jukebox.library.model.Track;
import com.solvato.jukebox.library.playlistsmode.controller.PlaylistsGridViewController;
import com.solvato.jukebox.library.playlistsmode.view.FileArchiveFileListCell;
import com.solvato.jukebox.library.playlistsmode.view.FileArchiveGroupGridCell;
import com.solvato.jukebox.library.tracksmode.controller.TracksTableViewController;
import com.solvato.jukebox.library.tracksmode.view.AlbumDataFormat;
import com.solvato.jukebox.library.tracksmode.view.FileArchiveGroupDataFormat;
import com.solvato.jukebox.library.tracksmode.view.TrackDataFormat;
import com.solvato.jukebox.library.util.DateUtil_HC;
import com.solvato.jukebox.library.view.AddTrackMenu2;
import com.solvato.jukebox.main.controller.JukeboxManager;
import com.solvato.jukebox.main.controller.JukeboxManagerDummy;
import com.solvato.jukebox.main.controller.MainViewController;
import com.solvato.jukebox.util.ControllerManager;
import com.solvato.jukebox.waitlist.controller.WaitlistViewController;
import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.Toolkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javafx.collections.ListChangeListener;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The expected texts and counts come from the dummy manager's data: the first group holds 12
 * tracks titled from "Title 0", and the titles table lists 23 tracks.
 */
class WaitlistTest {

    static LibraryViewController library;
    static WaitlistViewController waitlist;
    static MainViewController main;

    @BeforeAll
    static void show() {
        Fx.stage();
        library = ControllerManager.getInstance().getController(LibraryViewController.class);
        waitlist = ControllerManager.getInstance().getController(WaitlistViewController.class);
        main = ControllerManager.getInstance().getController(MainViewController.class);
    }

    /** The playlists grid with the first group's cover made. */
    static FileArchiveGroupGridCell<?> firstPlaylistCell(PlaylistsGridViewController playlists) {
        // The cell is reached through its ".playlist" child and that child's parent, and the
        // condition also requires the cover image, so callers can compare the pane's cover with
        // this cell's image by identity.
        Fx.waitFor(() -> playlists.getGridView().lookup(".playlist") != null
                && ((FileArchiveGroupGridCell<?>) playlists.getGridView().lookup(".playlist").getParent()).getCoverImage() != null,
                "the first playlist with its cover");
        // The cell is looked up again here rather than kept from the condition, so the returned
        // cell is what the grid holds now.
        return Fx.call(() -> (FileArchiveGroupGridCell<?>) playlists.getGridView().lookup(".playlist").getParent());
    }

    /**
     * Switches the library to playlists mode, taps the first cover and returns the tracks pane
     * only once it is visible with its content scaled back to 1, so the assertions that follow
     * read a fully opened card.
     */
    static TracksPaneViewController openFirstPlaylist() {
        PlaylistsGridViewController playlists = LibraryModesTest.press(library.playlistsButton, PlaylistsGridViewController.class);
        FileArchiveGroupGridCell<?> cell = firstPlaylistCell(playlists);
        TracksPaneViewController pane = playlists.tracksPaneView.getController();
        Fx.tap(cell);
        Fx.waitFor(() -> pane.tracksPaneViewRoot.isVisible() && pane.content.getScaleX() == 1, "the tracks pane open");
        return pane;
    }

    /**
     * Copies the items, so callers get a snapshot that later changes to the waitlist don't alter.
     */
    static List<FileArchiveFile> waitlistItems() {
        return Fx.call(() -> new ArrayList<>(waitlist.waitlistView.getItems()));
    }

    /**
     * The + button is the first child of the menu's content, and it is fired only after the menu
     * is showing.
     */
    static void pressPlus(AddTrackMenu2 menu) {
        Fx.waitFor(menu::isShowing, "the + menu");
        Fx.run(() -> ((Button) menu.getContent().get(0)).fire());
    }

    @Test
    void aTapOnACoverOpensTheGroupAndAClickBesideTheCardClosesIt() throws Exception {
        PlaylistsGridViewController playlists = LibraryModesTest.press(library.playlistsButton, PlaylistsGridViewController.class);
        FileArchiveGroupGridCell<?> cell = firstPlaylistCell(playlists);
        TracksPaneViewController pane = playlists.tracksPaneView.getController();
        // The pane must start closed, or the checks below that it stays hidden would prove
        // nothing.
        Fx.waitFor(() -> !pane.tracksPaneViewRoot.isVisible(), "the tracks pane closed");

        // a press and a release 20 px apart is a scroll
        Fx.mouse(cell, MouseEvent.MOUSE_PRESSED, 0);
        Fx.mouse(cell, MouseEvent.MOUSE_RELEASED, 20);
        // The pause gives a wrongly triggered opening time to happen, so the check that the pane
        // stays hidden is not decided by timing alone.
        Thread.sleep(300);
        assertFalse(Fx.call(pane.tracksPaneViewRoot::isVisible));

        // Opens the card with a plain tap; pane is the same controller that the helper returns, so
        // the checks below read it directly.
        openFirstPlaylist();
        assertEquals("60er Jahre", Fx.call(pane.nameLabel::getText));
        assertEquals("12 Tracks", Fx.call(pane.descriptionLabel::getText));
        // The pane shows the very image object of the tapped cell, not a second copy of it.
        assertSame(cell.getCoverImage(), Fx.call(pane.cover::getImage));
        assertEquals(12, Fx.call(() -> pane.tracksListView.getItems().size()));
        FileArchiveFile first = (FileArchiveFile) Fx.call(() -> pane.tracksListView.getItems().get(0));
        // FileArchiveFileListCell.cells maps a track to its rendered cell, and an entry exists
        // only once the list has built that row.
        Fx.waitFor(() -> FileArchiveFileListCell.cells.get(first) != null, "the first track's cell");
        FileArchiveFileListCell firstCell = FileArchiveFileListCell.cells.get(first);
        // The first track shows number 1 but is titled "Title 0", so numbers count from 1 and
        // titles from 0.
        assertEquals("1", Fx.call(() -> ((Label) firstCell.lookup(".trackNo")).getText()));
        assertEquals("Title 0", Fx.call(() -> ((Label) firstCell.lookup(".title")).getText()));
        assertEquals("2:00", Fx.call(() -> ((Label) firstCell.lookup(".duration")).getText()));
        // The expected date is built with DateUtil_HC from 0, so the check holds whatever format
        // that class gives for time 0.
        assertEquals("0 times played, last " + DateUtil_HC.getInstance().longToFormattedDate(0),
                Fx.call(() -> ((Label) firstCell.lookup(".playStats")).getText()));

        // A click on the card content itself must not close it; the pause lets any wrong close
        // take effect before the check.
        Fx.mouse(pane.content, MouseEvent.MOUSE_CLICKED, 0);
        Thread.sleep(300);
        assertTrue(Fx.call(pane.tracksPaneViewRoot::isVisible), "a click on the card keeps it open");

        // A click fired straight at the pane root, beside the card, closes it; the event is marked
        // still since the press, as a click without movement would be.
        Fx.run(() -> Event.fireEvent(pane.tracksPaneViewRoot, new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1,
                javafx.scene.input.MouseButton.PRIMARY, 1, false, false, false, false, false, false, false, false, false, true, null)));
        Fx.waitFor(() -> !pane.tracksPaneViewRoot.isVisible(), "the tracks pane closed");
    }

    @Test
    void plusInTheTracksPaneAddsTheSelectedTrackToTheWaitlist() {
        TracksPaneViewController pane = openFirstPlaylist();
        FileArchiveFile track = (FileArchiveFile) Fx.call(() -> pane.tracksListView.getItems().get(1));
        // The + menu is reached through the track's cell, so that cell must exist first.
        Fx.waitFor(() -> FileArchiveFileListCell.cells.get(track) != null, "the track's cell");

        // The row is selected before + is pressed, because the menu adds the selected track.
        Fx.run(() -> pane.tracksListView.getSelectionModel().select(1));
        pressPlus(FileArchiveFileListCell.cells.get(track).getMenu());

        Fx.waitFor(() -> waitlist.waitlistView.getItems().contains(track), "the track in the waitlist");
        // The track goes to the end of the waitlist, after whatever earlier tests left there.
        assertSame(track, waitlistItems().get(waitlistItems().size() - 1));
        // Closes the card so that later tests start from a closed pane.
        Fx.run(pane::hideAlbum);
    }

    @Test
    void aTapOnABlankRowBelowAShortListOpensNoMenu() {
        JukeboxManager manager = JukeboxManager.getInstance();
        // This dummy caps every group at 2 files, so the list is shorter than its view and shows
        // empty rows below.
        manager.setJukeboxManagerImpl(new JukeboxManagerDummy() {
            @Override
            public ArrayList<? extends FileArchiveFile> getFilesForGroup(FileArchiveGroup group, int maxFiles) {
                return super.getFilesForGroup(group, 2);
            }
        });
        try {
            TracksPaneViewController pane = openFirstPlaylist();
            Fx.run(() -> pane.tracksListView.getSelectionModel().select(0));
            // Selecting a row can show a menu, so all menus are hidden first; a menu showing after
            // the tap can then only come from the blank row.
            Fx.run(AddTrackMenu2::hideAllMenus);
            // Empty rows are told apart by isEmpty; the visibility check leaves out cells that are
            // not shown.
            Predicate<Node> blankRow = cell -> cell.isVisible() && ((FileArchiveFileListCell) cell).isEmpty();
            Fx.waitFor(() -> pane.tracksListView.lookupAll(".list-cell").stream().anyMatch(blankRow), "a blank row");
            FileArchiveFileListCell blank = Fx.call(() -> (FileArchiveFileListCell) pane.tracksListView.lookupAll(".list-cell").stream()
                    .filter(blankRow).findFirst().get());
            Fx.tap(blank);
            assertFalse(Fx.call(blank.getMenu()::isShowing));
            Fx.run(pane::hideAlbum);
        } finally {
            // Restores a plain dummy even when an assertion fails, so the 2-file cap does not leak
            // into other tests.
            manager.setJukeboxManagerImpl(new JukeboxManagerDummy());
        }
    }

    @Test
    void plusOrEnterInTheTitlesTableAddsTheSelectedTrackToTheWaitlist() throws Exception {
        TracksTableViewController titles = LibraryModesTest.press(library.titlesButton, TracksTableViewController.class);
        // Items can be null before the table is filled, so the null check guards the size check.
        Fx.waitFor(() -> titles.tracksTable.getItems() != null && titles.tracksTable.getItems().size() == 23, "the titles");

        // Selecting a cell by row 2 and the title column picks the third title and by itself shows
        // the table's + menu.
        Fx.run(() -> titles.tracksTable.getSelectionModel().clearAndSelect(2, titles.titleColumn));
        FileArchiveFile third = Fx.call(() -> titles.tracksTable.getSelectionModel().getSelectedItem());
        Fx.waitFor(() -> AddTrackMenu2.menus.stream().anyMatch(m -> m.isShowing() && m.getOwnerNode() == titles.tracksTable),
                "selecting a row shows the + menu");
        // The static AddTrackMenu2.menus collection holds menus from several views; the table's
        // menu is picked by its owner node.
        pressPlus(Fx.call(() -> AddTrackMenu2.menus.stream().filter(m -> m.getOwnerNode() == titles.tracksTable).findFirst().get()));
        Fx.waitFor(() -> waitlist.waitlistView.getItems().contains(third), "the third title in the waitlist");

        Fx.run(() -> titles.tracksTable.getSelectionModel().clearAndSelect(4, titles.titleColumn));
        FileArchiveFile fifth = Fx.call(() -> titles.tracksTable.getSelectionModel().getSelectedItem());
        // Escape closes the menu, which otherwise takes the keys, so Enter reaches the table
        Fx.key(titles.tracksTable, KeyEvent.KEY_PRESSED, KeyCode.ESCAPE);
        Fx.waitFor(() -> AddTrackMenu2.menus.stream().noneMatch(AddTrackMenu2::isShowing), "the menu closed");
        // Flying covers are added to the scene's root StackPane; its child count is taken before
        // Enter so the removal of the cover can be checked against it, and the listener collects
        // each node added.
        StackPane root = Fx.call(() -> (StackPane) JukeboxManager.getInstance().getScene().getRoot());
        int children = Fx.call(() -> root.getChildren().size());
        List<Node> flown = new ArrayList<>();
        ListChangeListener<Node> added = change -> {
            while (change.next()) {
                flown.addAll(change.getAddedSubList());
            }
        };
        Fx.run(() -> root.getChildren().addListener(added));
        // With the menu closed, Enter on the selected fifth row adds it to the waitlist.
        Fx.key(titles.tracksTable, KeyEvent.KEY_PRESSED, KeyCode.ENTER);
        Fx.waitFor(() -> waitlist.waitlistView.getItems().contains(fifth), "the fifth title in the waitlist");
        // The listener is removed so that nodes added later are not collected.
        Fx.run(() -> root.getChildren().removeListener(added));

        // the flown cover leaves the scene and its turning ends with the flight
        Fx.waitFor(() -> root.getChildren().size() == children, "the flown cover removed");
        // The rotation of the first flown node is read after it left the scene and must not change
        // in the next 200 ms, showing its turning ended with the flight.
        double angle = Fx.call(flown.get(0)::getRotate);
        Thread.sleep(200);
        assertEquals(angle, Fx.call(flown.get(0)::getRotate));
    }

    @Test
    void theProvidersRefusalsShowTheirHintsAndAddNothing() {
        JukeboxManager manager = JukeboxManager.getInstance();
        // A one-element array lets the anonymous subclass read a value that the test changes
        // later, which a plain local variable could not be.
        boolean[] playable = {false};
        manager.setJukeboxManagerImpl(new JukeboxManagerDummy() {
            @Override
            public boolean checkPlayableFile(FileArchiveFile faf) {
                return playable[0];
            }

            @Override
            public boolean inWaitList(FileArchiveFile faf) {
                return true;
            }
        });
        try {
            // An empty FileArchiveFile is enough, since the dummy answers both checks without
            // looking at it.
            FileArchiveFile track = new FileArchiveFile();
            Fx.run(() -> waitlist.addFileArchiveFile(track));
            // The hint must be visible at full opacity before its texts are read.
            Fx.waitFor(() -> main.globalHint.isVisible() && main.globalHint.getOpacity() == 1, "the hint shown");
            assertEquals("Sorry ", Fx.call(main.globalHintHeadline::getText));
            assertEquals("This track was played in the last 3 days.", Fx.call(main.globalHintText::getText));

            // A tap on the hint itself hides it.
            Fx.tap(main.globalHint);
            Fx.waitFor(() -> !main.globalHint.isVisible(), "the hint hidden by a click");

            playable[0] = true;
            Fx.run(() -> waitlist.addFileArchiveFile(track));
            Fx.waitFor(() -> main.globalHint.isVisible(), "the hint shown");
            assertEquals("This track is already in the waitlist.", Fx.call(main.globalHintText::getText));
            // The refused track never reaches the waitlist.
            assertFalse(waitlistItems().contains(track));
            // Hides the hint so that the next test starts without one.
            Fx.run(() -> main.showGlobalHint(false));
            Fx.waitFor(() -> !main.globalHint.isVisible(), "the hint hidden");
        } finally {
            manager.setJukeboxManagerImpl(new JukeboxManagerDummy());
        }
    }

    /**
     * Created once and reused for every drag; each call to dragboard replaces what it carries.
     */
    static Dragboard dragboard;

    /**
     * Fires a drag event of the given type at point 10,10 with COPY as its transfer mode straight
     * at the waitlist pane, and returns it so callers can read whether the handler accepted or
     * completed it.
     */
    static DragEvent drag(EventType<DragEvent> type, Dragboard dragboard) {
        DragEvent event = new DragEvent(type, dragboard, 10, 10, 10, 10, TransferMode.COPY, null, null, null);
        Fx.run(() -> Event.fireEvent(waitlist.waitlistPane, event));
        return event;
    }

    /** A dragboard over the system clipboard, which serializes what it carries. */
    static Dragboard dragboard(DataFormat format, Object content) {
        return Fx.call(() -> {
            if (dragboard == null) {
                dragboard = DragboardHelper.createDragboard(Toolkit.getToolkit().getSystemClipboard());
            }
            // Map.of holds exactly one format, so the content from the previous call does not
            // remain on the dragboard.
            dragboard.setContent(Map.of(format, content));
            return dragboard;
        });
    }

    @Test
    void aGroupATrackOrAnAlbumDroppedOnTheWaitlistIsQueued() {
        // Starts from a plain dummy whatever earlier tests left behind.
        JukeboxManager.getInstance().setJukeboxManagerImpl(new JukeboxManagerDummy());
        Dragboard text = dragboard(DataFormat.PLAIN_TEXT, "no group");
        drag(DragEvent.DRAG_ENTERED, text);
        assertFalse(Fx.call(waitlist.addToWaitlistLabel::isVisible), "other content is not taken");
        // Plain text is refused: the label stays hidden and DRAG_OVER accepts no transfer mode.
        assertNull(drag(DragEvent.DRAG_OVER, text).getAcceptedTransferMode());

        FileArchiveGroup group = new FileArchiveGroup("Dropped");
        Dragboard dragboard = dragboard(FileArchiveGroupDataFormat.dataFormat, group);
        // The group read back is a different object because the clipboard serializes it, so the
        // drop handler works on a copy.
        assertNotSame(group, Fx.call(() -> dragboard.getContent(FileArchiveGroupDataFormat.dataFormat)), "the group travels serialized");

        drag(DragEvent.DRAG_ENTERED, dragboard);
        // Entering with a group dims the list to 0.3 and shows the add label, and leaving restores
        // opacity 1 and hides the label.
        assertEquals(0.3, Fx.call(waitlist.waitlistView::getOpacity));
        assertTrue(Fx.call(waitlist.addToWaitlistLabel::isVisible));
        assertEquals("\uf055", Fx.call(waitlist.addToWaitlistLabel::getText));
        assertEquals(TransferMode.COPY, drag(DragEvent.DRAG_OVER, dragboard).getAcceptedTransferMode());

        assertTrue(drag(DragEvent.DRAG_DROPPED, dragboard).isDropCompleted());
        // The dropped group's 12 tracks are queued, the last one titled "Title 11", and the status
        // counts 12 tracks.
        Fx.waitFor(() -> waitlist.waitlistView.getItems().size() == 12, "the group's 12 tracks");
        assertEquals("Title 11", waitlistItems().get(11).getTitle());
        assertEquals("12 tracks", Fx.call(waitlist.statusLabel::getText));

        drag(DragEvent.DRAG_EXITED, dragboard);
        assertEquals(1.0, Fx.call(waitlist.waitlistView::getOpacity));
        assertFalse(Fx.call(waitlist.addToWaitlistLabel::isVisible));

        // a single track after the group: the group's tracks stay
        Track track = new Track("dropped.mp3", "Dropped", "Someone", null);
        // Length is in milliseconds: 180000 ms is three minutes, shown as "3:00".
        track.setLength(180000);
        assertTrue(drag(DragEvent.DRAG_DROPPED, dragboard(TrackDataFormat.dataFormat, track)).isDropCompleted());
        Fx.waitFor(() -> waitlist.waitlistView.getItems().size() == 13, "the track after the group");
        FileArchiveFile dropped = waitlistItems().get(12);
        // The first entry is still "Title 0", so the dropped track was appended after the group
        // rather than replacing it.
        assertEquals(List.of("Title 0", "Dropped", "Someone", "3:00"),
                List.of(waitlistItems().get(0).getTitle(), dropped.getTitle(), dropped.getArtist(), dropped.getLengthStr()));

        Dragboard album = dragboard(AlbumDataFormat.dataFormat, new FileArchiveGroup("Album"));
        assertEquals(TransferMode.COPY, drag(DragEvent.DRAG_OVER, album).getAcceptedTransferMode());
        assertTrue(drag(DragEvent.DRAG_DROPPED, album).isDropCompleted());
        // An album in its own format is accepted too and adds its 12 tracks: 13 + 12 = 25.
        Fx.waitFor(() -> waitlist.waitlistView.getItems().size() == 25, "the album's 12 tracks");
    }

    @Test
    void backspaceRemovesTheSelectedEntryAndTheStatusFollows() {
        ArrayList<FileArchiveFile> files = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            files.add(new FileArchiveFile());
        }
        // The host's list replaces the waitlist; equals compares the items one by one in order.
        JukeboxManager.getInstance().setWaitlistItems(files);
        Fx.waitFor(() -> waitlist.waitlistView.getItems().equals(files), "the host's waitlist");

        Fx.run(() -> waitlist.waitlistView.getSelectionModel().clearSelection());
        // Backspace acts on key release, and with no selection it removes nothing.
        Fx.key(waitlist.waitlistView, KeyEvent.KEY_RELEASED, KeyCode.BACK_SPACE);
        assertEquals(3, waitlistItems().size(), "nothing selected, nothing removed");

        Fx.run(() -> waitlist.waitlistView.getSelectionModel().select(1));
        // With the middle entry selected, Backspace removes only it, and the status follows with
        // "2 tracks".
        Fx.key(waitlist.waitlistView, KeyEvent.KEY_RELEASED, KeyCode.BACK_SPACE);
        assertEquals(List.of(files.get(0), files.get(2)), waitlistItems());
        assertEquals("2 tracks", Fx.call(waitlist.statusLabel::getText));
    }
}

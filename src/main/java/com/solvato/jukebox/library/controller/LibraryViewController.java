/*
 * Swaps the library's central pane between the albums, tracks, artists, genres and playlists views
 * as the mode toggle group changes, and shows search results in the tracks table. Each mode view
 * is created when first needed and then reused. Every switch goes through showMode, which hides
 * the add-track menus, empties the pane, adds the view so it grows to fill it and, when asked,
 * runs initView on the view's controller. The view fields must be assigned before initialize runs,
 * because it attaches handlers directly to them.
 */
package com.solvato.jukebox.library.controller;

import com.solvato.id3.FileArchiveFile;
import com.solvato.jukebox.library.albumsmode.view.AlbumsGridView;
import com.solvato.jukebox.library.artistsmode.controller.ArtistsGridViewController;
import com.solvato.jukebox.library.artistsmode.view.ArtistsGridView;
import com.solvato.jukebox.library.common.LibraryView;
import com.solvato.jukebox.library.genresmode.controller.GenresGridViewController;
import com.solvato.jukebox.library.genresmode.view.GenresGridView;
import com.solvato.jukebox.library.playlistsmode.controller.PlaylistsGridViewController;
import com.solvato.jukebox.library.playlistsmode.view.PlaylistsGridView;
import com.solvato.jukebox.library.tracksmode.controller.TracksTableViewController;
import com.solvato.jukebox.library.tracksmode.view.TracksTableView;
import com.solvato.jukebox.library.view.AddTrackMenu2;
import com.solvato.jukebox.main.controller.HeaderViewController;
import com.solvato.jukebox.util.ControllerManager;
import com.solvato.jukebox.util.UMController_AC;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;

import org.tbee.javafx.scene.layout.fxml.MigPane;

@SuppressWarnings("rawtypes")
public class LibraryViewController extends UMController_AC {

    public AlbumsGridView albumGridView;
    public ToggleButton albumsButton, titlesButton, artistsButton, genresButton, playlistsButton;
    @FXML
    public ToggleGroup libraryModes;
    public MigPane libraryModesView;
    public Label logo;
    public TextField searchField;
    public MigPane coverPane;
    /** Holds the view of the playlists. */
    private PlaylistsGridView playlistsGridView;
    /** Holds the view of the tracks. */
    private TracksTableView tracksTableView;
    /** Holds the artists view. */
    private ArtistsGridView artistsGridView;

    private GenresGridView genresGridView;

    /**
     * Initializes the controller.
     */
    @SuppressWarnings({ "unchecked" })
    public void initialize(URL url, ResourceBundle rb) {
        // Any click on the cover pane closes all open add-track menus.
        coverPane.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                AddTrackMenu2.hideAllMenus();
            }
        });

        // The header controller is built here rather than looked up. It gets this view's logo and
        // search field before its initialize is called with no URL or bundle.
        HeaderViewController hvc = new HeaderViewController();
        hvc.logo = logo;
        hvc.searchField = searchField;
        hvc.initialize(null, null);

        // listen to button selection
        libraryModes.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // Toggles are matched by identity. A null value, which arrives when no toggle is
                // selected, matches no branch and leaves the current view in place.
                if (newValue == albumsButton) {
                    showAlbumsMode();
                } else if (newValue == titlesButton) {
                    showTracksMode();
                } else if (newValue == genresButton) {
                    showGenresMode();
                } else if (newValue == playlistsButton) {
                    showPlaylistsMode();
                } else if (newValue == artistsButton) {
                    showArtistsMode();
                }
            }
        });
    }

    /**
     * Shows the artists mode.
     */
    private void showArtistsMode() {
        if (artistsGridView == null) {
            artistsGridView = new ArtistsGridView();
        }
        showMode(artistsGridView, true);
        // After showMode runs initView on the view's own controller, the controller registered for
        // this mode in ControllerManager is initialized as well.
        ControllerManager.getInstance().getController(ArtistsGridViewController.class).initView();
    }

    /**
     * Shows the playlists mode.
     */
    private void showPlaylistsMode() {
        if (playlistsGridView == null) {
            playlistsGridView = new PlaylistsGridView();
        }
        showMode(playlistsGridView, true);
        ControllerManager.getInstance().getController(PlaylistsGridViewController.class).initView();
    }

    /**
     * Shows the genre mode.
     */
    private void showGenresMode() {
        if (genresGridView == null) {
            genresGridView = new GenresGridView();
        }
        showMode(genresGridView, true);
        ControllerManager.getInstance().getController(GenresGridViewController.class).initView();
    }

    /**
     * Shows the tracks mode.
     */
    public void showTracksMode() {
        showTracksMode(true, true);
    }

    /**
     * Show tracks mode and optionally select corresponding toggle button.
     */
    public void showTracksMode(boolean selectToggle, boolean initView) {
        if (tracksTableView == null) {
            tracksTableView = new TracksTableView();
        }
        showMode(tracksTableView, initView);
        // If the titles button is not yet selected, selecting it fires the toggle listener. The
        // listener calls showTracksMode() and shows the view once more, but that nested call finds
        // the button already selected, so no further event follows.
        if (selectToggle) {
            libraryModes.selectToggle(titlesButton);
        }
    }

    /**
     * Shows the albums mode.
     */
    private void showAlbumsMode() {
        // The field is public, so a view assigned from outside is reused rather than replaced.
        if (albumGridView == null) {
            albumGridView = new AlbumsGridView();
        }
        showMode(albumGridView, true);
    }

    /**
     * Shows a mode within the view.
     * 
     * @param libraryView
     *            View of library mode
     * @param initView
     *            Initialize view of library mode
     */
    private void showMode(LibraryView libraryView, boolean initView) {
        hideAddMenus();
        // Clearing first keeps exactly one mode view in the pane.
        libraryModesView.getChildren().clear();
        libraryModesView.add(libraryView, "grow");
        // Passing false, as search mode does, shows the view without calling initView on its
        // controller.
        if (initView)
            libraryView.getController().initView();
    }

    private void hideAddMenus() {
        AddTrackMenu2.hideAllMenus();
    }

    @Override
    public void initView() {
    }

    public void readState() {
        // Selecting the first toggle in the group fires the mode listener, so the mode that toggle
        // maps to is shown. If that toggle is already selected, no change event fires and nothing
        // is shown.
        libraryModes.getToggles().get(0).setSelected(true);
    }

    @SuppressWarnings("unchecked")
    public void showSearchMode(ArrayList<? extends FileArchiveFile> value) {
        // Clearing the selection sends null to the listener, which ignores it, so no mode button
        // stays highlighted for search results.
        libraryModes.selectToggle(null);
        // Passing false twice means the titles toggle is not selected, which would rerun the
        // listener and a full init. Nor is initView called before the results are passed in.
        showTracksMode(false, false);
        TracksTableViewController controller = ControllerManager.getInstance()
                .getController(TracksTableViewController.class);
        controller.setSearchResultTracks(value);
    }
}

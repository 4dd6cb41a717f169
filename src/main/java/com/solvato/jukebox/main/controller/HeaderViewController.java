/*
 * Handles the header bar: the search field, the logo and a helper that launches an on-screen
 * keyboard program. Pressing Enter in the field starts a SearchService on the trimmed text,
 * showing the main view's progress pane while it runs and handing the result list to the library
 * view's search mode. Clicking the field asks the jukebox stage to show its popup, and a
 * Ctrl+Shift double-click on the logo toggles fullscreen. The jukebox stage is reached through
 * JukeboxManager.
 */
package com.solvato.jukebox.main.controller;

import com.solvato.jukebox.library.controller.LibraryViewController;
import com.solvato.jukebox.main.view.ProgressIndicatorMessagePane;
import com.solvato.jukebox.util.ControllerManager;
import com.solvato.jukebox.util.UMController_AC;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.stage.PopupWindow;
import javafx.stage.Window;

public class HeaderViewController extends UMController_AC {

    public Label logo;
    private Logger logger = Logger.getLogger(getClass().getName());
    @FXML
    public TextField searchField;
    private PopupWindow popupWindow;
    private ExecutorService executorService;

    /**
     * Has the shape of a ChangeListener for a focus property: on gaining focus it runs the
     * executable at the fixed Windows path through cmd, and any failure is printed, not thrown.
     */
    public static void showVirtualKeyboard(ObservableValue<? extends Boolean> observable, Boolean oldState, Boolean hasFocus) {
        if (hasFocus) {
            try {
                Runtime.getRuntime().exec("cmd /c \"C:\\Program Files\\Common Files\\microsoft shared\\ink\\tabtip.exe\"");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void initView() {
    }

    public void initialize(URL url, ResourceBundle rb) {
        this.searchField.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent t) {
                // Only Enter starts a search, and the text is trimmed first, so "  rock " searches
                // for "rock".
                if (t.getCode().equals(KeyCode.ENTER)) {
                    handleSearch(searchField.getText().trim());
                }
            }
        });
        // Tab navigation skips the field.
        searchField.setFocusTraversable(false);

        searchField.setOnMouseClicked(event -> {
            if (JukeboxManager.instance != null && JukeboxManager.getInstance().getJukeBoxStage() != null) {
                JukeboxManager.getInstance().getJukeBoxStage().setPopupVisible(true, searchField);
            }
            // Selecting all text means typing replaces the previous query.
            searchField.selectAll();
        });
        logo.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent t) {
                // A click count of two or more is accepted, so triple clicks also count, and both
                // Ctrl and Shift must be held.
                if (t.getClickCount() >= 2 && t.isControlDown() && t.isShiftDown()) {
                    handleToggleFullscreen();
                }
            }
        });
    }

    /**
     * Scans open windows for a PopupWindow whose root's first child contains a node with style
     * class fxvk; the scan stops at the first PopupWindow and returns null if that one lacks such
     * a node.
     */
    private PopupWindow getPopupWindow() {
        Iterator<Window> windows = Window.getWindows().iterator();
        while (windows.hasNext()) {
            Window window = windows.next();
            if (window instanceof PopupWindow) {
                if (window.getScene() != null && window.getScene().getRoot() != null) {
                    Parent root = window.getScene().getRoot();
                    if (root.getChildrenUnmodifiable().size() > 0) {
                        Node popup = root.getChildrenUnmodifiable().get(0);
                        if (popup.lookup(".fxvk") != null) {
                            //virtual keyboard was found
                            return (PopupWindow) window;
                        }
                    }
                }
                return null;
            }
        }
        return null;
    }

    private void handleToggleFullscreen() {
        JukeboxManager.getInstance().getJukeBoxStage().toggleFullscreen();
    }

    private void handleSearch(String text) {
        // Checking the field instead of calling getInstance means a search never creates a manager
        // here.
        if (JukeboxManager.instance != null) {
            JukeboxManager.getInstance().getJukeBoxStage().hideVirtualKeyboard();
        }

        // One progress pane is fetched per search and shared by the handlers below.
        ProgressIndicatorMessagePane pimp = ControllerManager.getInstance().getController(MainViewController.class).getProgressIndicatorMessagePane();
        SearchService service = new SearchService(text);

        service.setOnRunning(event -> {
            pimp.setVisible(true);
            // While the search runs, the pane's message follows the service's message property.
            pimp.progressMessageProperty().bind(service.messageProperty());
        });

        service.setOnSucceeded(event -> {
            // The result is passed on as a raw ArrayList, and the pane is hidden only after the
            // library view has switched to search mode.
            ControllerManager.getInstance().getController(LibraryViewController.class).showSearchMode(
                    (ArrayList) event.getSource().getValue());
            pimp.setVisible(false);
        });
        // A failed or cancelled search hides the overlay too, so it does not block the view.
        service.setOnFailed(event -> pimp.setVisible(false));
        service.setOnCancelled(event -> pimp.setVisible(false));
        // A new service is built for each search, so every Enter starts its own run.
        service.start();
    }
}

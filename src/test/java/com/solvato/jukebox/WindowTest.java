/*
 * Checks how the main window answers input: the welcome hint's two buttons, a double click on the
 * logo with Control and Shift, a two-finger touch release, a maximize request, Control+R reloading
 * the stylesheet, and the on-screen keyboard following focus on the search field. Before each
 * test, show fetches the stage and controllers afresh, hides the + menus, leaves fullscreen and
 * shows the welcome hint again at full opacity, so every test starts windowed with the hint
 * visible. Tests that enter fullscreen leave it before they end, and the search test puts a plain
 * JukeboxManagerDummy back in a finally block.
 */
package com.solvato.jukebox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvato.jukebox.library.controller.LibraryViewController;
import com.solvato.jukebox.library.view.AddTrackMenu2;
import com.solvato.jukebox.main.controller.JukeboxManager;
import com.solvato.jukebox.main.controller.JukeboxManagerDummy;
import com.solvato.jukebox.main.controller.MainViewController;
import com.solvato.jukebox.main.view.JukeBoxStage;
import com.solvato.jukebox.util.ControllerManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.input.TouchPoint;
import javafx.scene.robot.Robot;
import javafx.stage.Window;

import org.comtel2000.keyboard.control.KeyBoardPopup;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WindowTest {

    JukeBoxStage stage;
    MainViewController main;
    LibraryViewController library;

    @BeforeEach
    void show() {
        stage = Fx.stage();
        main = ControllerManager.getInstance().getController(MainViewController.class);
        library = ControllerManager.getInstance().getController(LibraryViewController.class);
        Fx.run(() -> {
            AddTrackMenu2.hideAllMenus();
            stage.setFullScreen(false);
            main.welcomeHint.setOpacity(1);
            main.welcomeHint.setVisible(true);
        });
    }

    /**
     * Counts only Button children of the hint content, so other nodes there don't shift the index;
     * index 0 chooses fullscreen and index 1 the window.
     */
    Button welcomeButton(int index) {
        return (Button) Fx.call(() -> main.welcomeHintContent.getChildren().filtered(Button.class::isInstance).get(index));
    }

    @Test
    void theWelcomeHintsButtonsChooseFullscreenOrWindow() {
        Fx.run(welcomeButton(1)::fire);
        // The window choice fades the hint out, so its hiding is awaited, while the fullscreen
        // choice hides it at once and is asserted directly.
        Fx.waitFor(() -> !main.welcomeHint.isVisible(), "the hint faded away");
        assertFalse(Fx.call(stage::isFullScreen));

        Fx.run(() -> main.welcomeHint.setVisible(true));
        Fx.run(welcomeButton(0)::fire);
        assertFalse(Fx.call(main.welcomeHint::isVisible));
        assertTrue(Fx.call(stage::isFullScreen));
        Fx.run(() -> stage.setFullScreen(false));
    }

    /**
     * Fires a double click (click count 2) at the logo, with Control and Shift either both held or
     * both free, marked still since the press.
     */
    void clickLogo(boolean controlAndShift) {
        Fx.run(() -> Event.fireEvent(library.logo, new MouseEvent(MouseEvent.MOUSE_CLICKED, 5, 5, 5, 5, MouseButton.PRIMARY, 2,
                controlAndShift, controlAndShift, false, false, false, false, false, false, false, true, null)));
    }

    /**
     * Fires a single TOUCH_RELEASED at the scene carrying two released points, ids 1 and 2, with
     * the first as the event's own point.
     */
    void touch(double x1, double y1, double x2, double y2) {
        Fx.run(() -> {
            List<TouchPoint> points = List.of(new TouchPoint(1, TouchPoint.State.RELEASED, x1, y1, x1, y1, stage.getScene(), null),
                    new TouchPoint(2, TouchPoint.State.RELEASED, x2, y2, x2, y2, stage.getScene(), null));
            Event.fireEvent(stage.getScene(), new TouchEvent(TouchEvent.TOUCH_RELEASED, points.get(0), points, 1, false, false, false, false));
        });
    }

    @Test
    void fullscreenFollowsTheLogoTheCornerTouchAndTheMaximizeButton() {
        clickLogo(false);
        assertFalse(Fx.call(stage::isFullScreen), "a plain double click does nothing");
        clickLogo(true);
        assertTrue(Fx.call(stage::isFullScreen));

        Scene scene = stage.getScene();
        // A second finger mid-scene is ignored; only one near the lower right corner, here 10 px
        // inside it, leaves fullscreen.
        touch(10, 10, scene.getWidth() / 2, scene.getHeight() / 2);
        assertTrue(Fx.call(stage::isFullScreen), "the second finger is not in the lower right corner");
        touch(10, 10, scene.getWidth() - 10, scene.getHeight() - 10);
        assertFalse(Fx.call(stage::isFullScreen));

        // Maximizing turns the window fullscreen instead.
        Fx.run(() -> stage.setMaximized(true));
        assertTrue(Fx.call(stage::isFullScreen));
        Fx.run(() -> stage.setFullScreen(false));
    }

    /** Presses R, with Control or alone, through the platform, and waits until its release reaches the scene. */
    void pressR(boolean control) {
        List<KeyEvent> released = new ArrayList<>();
        // A filter on the scene sees the R release before any node's handler can consume it.
        EventHandler<KeyEvent> filter = event -> {
            if (event.getCode() == KeyCode.R) {
                released.add(event);
            }
        };
        Fx.run(() -> {
            stage.getScene().addEventFilter(KeyEvent.KEY_RELEASED, filter);
            // The stage takes the focus so that the robot's keys reach this scene.
            stage.requestFocus();
            Robot robot = new Robot();
            // Control goes down before R and up after it, so the R press and release both carry
            // the modifier.
            if (control) {
                robot.keyPress(KeyCode.CONTROL);
            }
            robot.keyPress(KeyCode.R);
            robot.keyRelease(KeyCode.R);
            if (control) {
                robot.keyRelease(KeyCode.CONTROL);
            }
        });
        Fx.waitFor(() -> !released.isEmpty(), "the R key released");
        Fx.run(() -> stage.getScene().removeEventFilter(KeyEvent.KEY_RELEASED, filter));
    }

    /**
     * Copies the list, so callers get a snapshot of the stylesheets in use.
     */
    List<String> stylesheets() {
        return Fx.call(() -> new ArrayList<>(stage.getScene().getStylesheets()));
    }

    @Test
    void controlRReloadsTheNewerOfThePackagedAndTheSourceStylesheet() throws Exception {
        // A newer source stylesheet is written under target and deleted at the end, leaving the
        // packaged one untouched.
        File source = new File("target/Core/src/main/resources/com/solvato/jukebox/res/style/main.css").getAbsoluteFile();
        source.getParentFile().mkdirs();
        Files.writeString(source.toPath(), ".root { -fx-base: red; }");
        File packaged = new File(getClass().getResource("/com/solvato/jukebox/res/style/main.css").toURI());
        try {
            // lastModified counts milliseconds, so the source is made 10 s newer than the packaged
            // file, and later 10 s older.
            source.setLastModified(packaged.lastModified() + 10000);
            pressR(false);
            // R without Control keeps the packaged stylesheet as the only one.
            assertEquals(List.of(packaged.toURI().toURL().toExternalForm()), stylesheets(), "R alone reloads nothing");
            pressR(true);
            assertEquals(List.of(source.toURI().toURL().toExternalForm()), stylesheets());

            source.setLastModified(packaged.lastModified() - 10000);
            // With the source now older, Control+R goes back to the packaged stylesheet.
            pressR(true);
            assertEquals(List.of(packaged.toURI().toURL().toExternalForm()), stylesheets());
        } finally {
            source.delete();
        }
    }

    /**
     * The keyboard popup is searched among all open windows; null means none is showing.
     */
    static KeyBoardPopup keyboard() {
        return (KeyBoardPopup) Window.getWindows().stream().filter(KeyBoardPopup.class::isInstance).findFirst().orElse(null);
    }

    @Test
    void theKeyboardShowsBesideAFocusedTextFieldAndHidesWhenTheFocusOrTheSearchMoves() {
        Fx.run(library.titlesButton::requestFocus);
        Fx.waitFor(() -> keyboard() == null, "no keyboard without a text field");

        Fx.run(library.searchField::requestFocus);
        Fx.waitFor(() -> keyboard() != null, "the keyboard for the focused field");
        // The field's scene x plus the window's x gives its screen x; the keyboard must start
        // there or reach at least as far as it.
        double fieldX = Fx.call(() -> stage.getX() + library.searchField.getLocalToSceneTransform().getTx());
        double keyboardX = Fx.call(() -> keyboard().getX());
        assertTrue(keyboardX == fieldX || keyboardX + keyboard().getWidth() >= fieldX, "the keyboard beside the field");

        Fx.run(library.titlesButton::requestFocus);
        Fx.waitFor(() -> keyboard() == null, "the keyboard hidden when the focus leaves");

        // A click on the search field shows the keyboard too, not only a focus change.
        Fx.mouse(library.searchField, MouseEvent.MOUSE_CLICKED, 0);
        Fx.waitFor(() -> keyboard() != null, "the keyboard for a click on the search field");

        // The search answers with an empty list, so the search finishes without results.
        JukeboxManager.getInstance().setJukeboxManagerImpl(new JukeboxManagerDummy() {
            @Override
            public ArrayList search(String keyword) {
                return new ArrayList<>();
            }
        });
        try {
            Fx.key(library.searchField, KeyEvent.KEY_RELEASED, KeyCode.ENTER);
            // Checked straight after Enter, so the keyboard must already be hidden when the key
            // has been handled.
            assertTrue(Fx.call(() -> keyboard() == null), "a search hides the keyboard");
            // Once the search is done, no library mode is selected and the progress pane is
            // hidden.
            Fx.waitFor(() -> library.libraryModes.getSelectedToggle() == null
                    && !main.getProgressIndicatorMessagePane().isVisible(), "the search done");
        } finally {
            JukeboxManager.getInstance().setJukeboxManagerImpl(new JukeboxManagerDummy());
        }
    }
}

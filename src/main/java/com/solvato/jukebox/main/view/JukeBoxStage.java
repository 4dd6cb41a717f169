/*
 * Main jukebox window. The constructor wires close, maximize and focus listeners, builds the scene
 * from MainView.fxml, shows the on-screen keyboard and applies the stylesheet, then calls
 * readState on the library controller. createScene must run first because it creates both the
 * keyboard popup and the scene that refreshSkin styles; if loading fails it returns null and the
 * rest of the setup is skipped. The scene lives in a static field, so isCreated and refreshSkin
 * see the most recently constructed stage. The keyboard follows focus, appearing beside the
 * focused text field and hiding otherwise.
 */
package com.solvato.jukebox.main.view;

import com.solvato.jukebox.library.controller.LibraryViewController;
import com.solvato.jukebox.main.controller.JukeboxManager;
import com.solvato.jukebox.main.controller.MainViewController;
import com.solvato.jukebox.util.ControllerManager;
import com.solvato.jukebox.util.UTF8Control;
import com.solvato.util.HC_OS;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.ScaleTransition;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.input.TouchPoint;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Font;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

import org.apache.commons.io.FileUtils;
import org.comtel2000.keyboard.control.KeyBoardPopup;
import org.comtel2000.keyboard.control.KeyBoardPopupBuilder;
import org.comtel2000.keyboard.robot.FXRobotHandler;

public class JukeBoxStage
    extends Stage {

    private Logger logger = Logger.getLogger(this.getClass().getName());

    private File jukeBoxBaseDir;

    /**
     * Loaded at class initialisation, which also registers the family so stylesheets can name it;
     * the static block does the same for two further faces.
     */
    public static final Font fontAwesome = Font.loadFont(JukeBoxApplication.class.getResource("/com/solvato/jukebox/res/style/fontawesome-webfont.ttf").toExternalForm(), 10);

    static {
        Font.loadFont(JukeBoxApplication.class.getResource("/com/solvato/jukebox/res/style/GrungeFace.otf").toExternalForm(), 14);
        Font.loadFont(JukeBoxApplication.class.getResource("/com/solvato/jukebox/res/style/DIN-Alternate-Bold.ttf").toExternalForm(), 14);
    }

    public static boolean isCreated() {
        return scene != null;
    }

    public JukeBoxStage(File jukeBoxBaseDir) {
        setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                JukeboxManager.getInstance().hideJukeBoxEvent();
            }
        });

        // Maximizing turns into fullscreen, and un-maximizing leaves it.
        maximizedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                setFullScreen(newValue);
            }
        });

        // With no exit key, Escape cannot leave fullscreen; toggleFullscreen and the two-corner
        // touch gesture in createScene are the ways out.
        setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);

        focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
                if (newValue == Boolean.TRUE) {
                    JukeboxManager.getInstance().fireFocusGained();
                }
            }
        });

        this.jukeBoxBaseDir = jukeBoxBaseDir;

        scene = createScene();
        if (scene != null) {
            setScene(scene);
            // The popup field is assigned only inside createScene, so this must follow it.
            popup.show(this);

            refreshSkin();

            ControllerManager.getInstance().getController(LibraryViewController.class).readState();
        }
    }

    /**
     * Shared by all instances; read by isCreated, refreshSkin and the touch handler.
     */
    public static Scene scene;
    private KeyBoardPopup popup;
    private MainViewController mainViewController;

    /**
     * The keyboard animation now playing, stopped before a new one starts and cleared when its
     * fade ends.
     */
    private ParallelTransition fadeAnimation;

    public Scene createScene() {
        ResourceBundle resourceBundle = ResourceBundle.getBundle("com.solvato.jukebox.res.i18n.Jukebox", new UTF8Control());

        FXMLLoader loader = new FXMLLoader(JukeBoxStage.class.getResource("/com/solvato/jukebox/res/layout/MainView.fxml"), resourceBundle);

        StackPane root = null;
        try {
            root = loader.load();

            mainViewController = loader.getController();

            root.setAlignment(Pos.TOP_LEFT);
        } catch (Throwable e) {
            logger.log(Level.WARNING, "", e);
            return null;
        }

        Scene scene = new Scene(root);

        scene.focusOwnerProperty().addListener(new ChangeListener<Node>() {
            // update popup position on node focused
            @Override
            public void changed(ObservableValue<? extends Node> observable, Node oldValue, Node newValue) {
                // A focused text input shows the keyboard next to it; focus on anything else, or
                // on nothing, hides it.
                if (newValue != null && newValue instanceof TextInputControl) {
                    setPopupVisible(true, (TextInputControl) newValue);
                } else {
                    setPopupVisible(false, null);
                }
            }
        });

        // handle stylesheet reloading -> CTRL(META)-R
        scene.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent keyEvent) {
                // On macOS, Meta+R matches on the typed text "r". Elsewhere, Ctrl+R matches on the
                // key code and is ignored when Shift is also held.
                if (HC_OS.isMacOSX()) {
                    if (keyEvent.isMetaDown() && keyEvent.getText().equals("r")) {
                        refreshSkin();
                    }
                } else {
                    if (keyEvent.isControlDown() && !keyEvent.isShiftDown() && keyEvent.getCode() == KeyCode.R) {
                        refreshSkin();
                    }
                }
            }
        });

        // two-finger touch in the upper left and lower right corners leaves fullscreen
        scene.setOnTouchReleased(new EventHandler<TouchEvent>() {

            @Override
            public void handle(TouchEvent event) {
                boolean upperLeft = false;
                boolean lowerRight = false;
                // Needs exactly two points in one release, one in each corner. With a 1920 by 1080
                // scene, points at (10, 20) and (1900, 1060) meet x, y < 50 and x > 1870, y >
                // 1030, so fullscreen ends.
                if (event.getTouchPoints().size() == 2) {
                    int touchRegion = 50;
                    List<TouchPoint> list = event.getTouchPoints();
                    for (TouchPoint p : list) {
                        if (p.getX() < touchRegion && p.getY() < touchRegion) {
                            upperLeft = true;
                        }

                        if (p.getX() > scene.getWidth() - touchRegion && p.getY() > scene.getHeight() - touchRegion) {
                            lowerRight = true;
                        }
                    }

                    if (upperLeft && lowerRight) {
                        setFullScreen(false);
                    }
                }
            }
        });

        // virtual keyboard popup
        popup = KeyBoardPopupBuilder.create()
            .initScale(2)
            .initLocale(Locale.ENGLISH)
            .addIRobot(new FXRobotHandler())
            .build();

        // The keyboard built above is scaled by 2 and sends keys through the FX robot; autoFix
        // keeps it on screen, and it hides on Escape or a click outside.
        popup.registerScene(scene);
        popup.setAutoFix(true);
        popup.setHideOnEscape(true);
        popup.setAutoHide(true);

        // button close action handler
        popup.getKeyBoard().setOnKeyboardCloseButton(evt -> popup.hide());

        return scene;
    }

    public void setPopupVisible(boolean visible, TextInputControl textNode) {
        if (visible) {
            if (textNode != null) {
                // The field's screen position is its window's position plus its translation within
                // the scene.
                Rectangle2D textNodeBounds = new Rectangle2D(textNode.getScene().getWindow().getX() + textNode.getLocalToSceneTransform().getTx(), textNode.getScene().getWindow().getY() + textNode.getLocalToSceneTransform().getTy(), textNode.getWidth(), textNode.getHeight());
                System.out.println(textNodeBounds);

                Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();

                System.err.println(popup.getWidth());

                // The keyboard starts at the field's left edge unless it would pass the screen's
                // right edge; in that case its right edge is aligned with the screen's.
                if (textNodeBounds.getMinX() + popup.getWidth() > screenBounds.getMaxX()) {
                    popup.setX(screenBounds.getMaxX() - popup.getWidth());
                } else {
                    popup.setX(textNodeBounds.getMinX());
                }

                // Placed 40 px below the field if it fits, otherwise above the field, overlapping
                // it by 20 px. For example, with a field from y 850 to 900, a keyboard 300 high
                // and a screen bottom at 1040: 1200 > 1040, so y = 850 - 300 + 20 = 570.
                if (textNodeBounds.getMaxY() + popup.getHeight() > screenBounds.getMaxY()) {
                    popup.setY(textNodeBounds.getMinY() - popup.getHeight() + 20);
                } else {
                    popup.setY(textNodeBounds.getMaxY() + 40);
                }
            }

            if (fadeAnimation != null) {
                fadeAnimation.stop();
            }
            // Opacity is reset each time, so every show fades in from invisible even after a fade
            // that was stopped midway.
            popup.getKeyBoard().setOpacity(0);
            FadeTransition fade = new FadeTransition(Duration.seconds(0.1), popup.getKeyBoard());
            fade.setToValue(visible ? 1.0 : 0.0);
            fade.setOnFinished(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    fadeAnimation = null;
                }
            });

            ScaleTransition scale = new ScaleTransition(Duration.seconds(0.1), popup.getKeyBoard());
            scale.setToX(visible ? 1.0 : 0.8);
            scale.setToY(visible ? 1.0 : 0.8);

            ParallelTransition tx = new ParallelTransition(fade, scale);

            fadeAnimation = tx;

            // The popup window is shown only if not already on screen, on its existing owner.
            if (visible && !popup.isShowing()) {
                popup.show(popup.getOwnerWindow());
            }

            tx.play();

        } else {
            // Hiding is immediate, with no fade-out.
            popup.hide();
        }
    }

    public MainViewController getMainViewController() {
        return mainViewController;
    }

    public void refreshSkin() {
        // Development copy of the stylesheet under the base directory, used only when it exists
        // and is newer than the packaged one.
        File skinCSS = new File(jukeBoxBaseDir, "Core/src/main/resources/com/solvato/jukebox/res/style/main.css").getAbsoluteFile();

        URL cssURL = getClass().getResource("/com/solvato/jukebox/res/style/main.css");
        logger.info("cssURL = " + cssURL);

        // When the stylesheet lies inside a jar, this path names no file and lastModified returns
        // 0, so any existing development copy wins.
        File packagedSkinCSS = new File(cssURL.getFile());

        logger.info("packagedSkinCSS.lastModified = " + packagedSkinCSS.lastModified());

        try {
            URL[] urls = FileUtils.toURLs(new File[]{skinCSS, packagedSkinCSS});
            String url = null;

            if (skinCSS.exists() && skinCSS.lastModified() > packagedSkinCSS.lastModified()) {
                url = urls[0].toExternalForm();
            } else {
                url = cssURL.toExternalForm();
            }

            logger.info("using url = " + url);

            if (url != null) {
                // Clearing first makes a reload replace the stylesheet instead of adding a second
                // copy.
                scene.getStylesheets().clear();
                scene.getStylesheets().add(url);
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, "", e);
        }
    }

    public void toggleFullscreen() {
        setFullScreen(!isFullScreen());
    }

    public void hideVirtualKeyboard() {
        setPopupVisible(false, null);
    }
}

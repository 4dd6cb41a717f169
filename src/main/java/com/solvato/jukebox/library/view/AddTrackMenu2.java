/*
 * Shows a one-button popup that runs a supplied task when pressed. Each instance adds itself to
 * the static menus list in its constructor, so hideAllMenus can close them together. showMenu
 * centers the popup on a point and can grow the button in; hideMenu either hides at once or plays
 * a shrink and a fade together before hiding.
 */
package com.solvato.jukebox.library.view;

import com.solvato.jukebox.util.FXEffects;

import java.util.ArrayList;

import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.ScaleTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.stage.Popup;
import javafx.util.Duration;

public class AddTrackMenu2 extends Popup{

    private final Button button;
    private final Runnable addTask;
    /**
     * Filled by the constructor; nothing in this class removes entries.
     */
    public static ArrayList<AddTrackMenu2> menus = new ArrayList<>();

    public static void hideAllMenus() {
        for (AddTrackMenu2 menu : menus) {
            menu.hideMenu(true);
        }
    }
    
    public void handleAddToPlaylist() {
       // A null task is allowed; pressing the button then only hides the popup.
       if(addTask != null){
        addTask.run();
       }
       hideMenu(true);
    }

    public AddTrackMenu2(Runnable addTask) {
        super();
        this.addTask = addTask;
        menus.add(this);

        button = new Button("\uf055");
        button.getStyleClass().add("addTrackMenu");
        
        button.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent t) {
                handleAddToPlaylist();
            }
        });
        
        getContent().add(button);
        // The popup stays open on outside clicks and closes through hideMenu or Escape; autoFix
        // lets JavaFX move it to stay on screen.
        setAutoHide(false);
        setHideOnEscape(true);
        setAutoFix(true);
        setAnchorX(getWidth());
        setAnchorY(getHeight());
    }

    public void hideMenu() {
        hideMenu(false);
    }

    public void hideMenu(boolean hideImmidiatly) {
        if (hideImmidiatly) {
            super.hide();
        } else {
            FadeTransition fadeTransition = FXEffects.fadeOut(button, false);
            ScaleTransition shrink = FXEffects.shrink(button, Duration.millis(50), false);

            ParallelTransition pt = new ParallelTransition(shrink, fadeTransition);
            // The popup window hides only after both animations finish, so the button stays on
            // screen while it shrinks and fades.
            pt.setOnFinished(event -> super.hide());
            pt.play();
        }
    }

    public void showMenu(Node node, double x, double y) {
        showMenu(node, x, y, false);
    }

    public void showMenu(Node node, double x, double y, boolean immidiatly) {
        // Restores the opacity and visibility an animated hide may have changed, so a reopened
        // menu is not left faded.
        button.setOpacity(1);
        button.setVisible(true);

        // Shifts the point by half the popup size so the popup is centered on it, e.g. x 200 with
        // width 40 gives 180.
        x = x - (getWidth() / 2);
        y = y - (getHeight() / 2);

        if (immidiatly) {
            button.setScaleX(1);
            button.setScaleY(1);
            super.show(node, x, y);
        } else {
            button.setScaleX(0.9);
            button.setScaleY(0.9);
            super.show(node, x, y);
            FXEffects.grow(button, Duration.millis(100));
        }
    }

    public void setLocation(double x, double y) {
        setX(x - (getWidth() / 2));
        setY(y - (getHeight() / 2));
    }
}

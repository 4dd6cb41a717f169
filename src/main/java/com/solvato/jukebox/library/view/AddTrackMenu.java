/*
 * Defines an abstract overlay pane holding a single button that calls the subclass's
 * handleAddToPlaylist. showMenu pops the pane in with a grow animation, and a click anywhere on
 * the pane calls hideMenu, which plays a fade-out and a shrink.
 */
package com.solvato.jukebox.library.view;

import com.solvato.jukebox.util.FXEffects;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

public abstract class AddTrackMenu extends StackPane {

    public AddTrackMenu() {
        super();

        getStyleClass().add("addTrackMenu");

        Button button = new Button("\uf055");
        button.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent t) {
                handleAddToPlaylist();
            }
        });
        getChildren().add(button);
        setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent t) {
                hideMenu();
            }
        });
        // Unmanaged, so the parent's layout leaves the pane's position alone and the coordinates
        // set in showMenu hold.
        setManaged(false);
    }

    public void hideMenu() {
        FXEffects.fadeOut(this);
        FXEffects.shrink(this, Duration.millis(50));
    }

    public void showMenu(boolean autoPosition) {
        // Scale starts at zero so the grow animation begins from nothing; with autoPosition the
        // pane sits at (50, 10) in its parent.
        setScaleX(0);
        setScaleY(0);
        if (autoPosition) {
            setLayoutX(50);
            setLayoutY(10);
        }
        setVisible(true);
        FXEffects.grow(this, Duration.millis(100));
    }

    public abstract void handleAddToPlaylist();
}

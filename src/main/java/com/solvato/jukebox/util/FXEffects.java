/*
 * Builds short JavaFX scale and fade transitions for a node and returns them so callers can stop
 * or replay them. Each transition starts at once unless autoPlay is false. The shorter overloads
 * fill in a 200 ms duration and autoPlay true. shrink scales the node to zero, grow scales it back
 * to normal size, and fadeOut takes its opacity to zero.
 */
package com.solvato.jukebox.util;

import javafx.animation.FadeTransition;
import javafx.animation.ScaleTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.util.Duration;

public class FXEffects {

    public static ScaleTransition shrink(Node node) {
        return shrink(node, Duration.millis(200));
    }

    public static ScaleTransition shrink(Node node, Duration duration) {
        return shrink(node, duration, true);
    }

    public static ScaleTransition shrink(Node node, Duration duration, boolean autoPlay) {
        // Only the end scale is set, so the animation starts from the node's current scale: a node
        // stopped half shrunk grows from half size.
        ScaleTransition st = new ScaleTransition(duration, node);
        st.setToX(0.0);
        st.setToY(0.0);
        if (autoPlay)
            st.play();

        return st;
    }

    /**
     * Unlike the other short overloads, this one starts the transition but does not return it.
     */
    public static void grow(Node node){
        grow(node, Duration.millis(200));
    }

    public static ScaleTransition grow(Node node, Duration duration) {
        return grow(node, duration, true);
    }

    public static ScaleTransition grow(Node node, Duration duration, boolean autoPlay) {
        ScaleTransition st = new ScaleTransition(duration, node);
        st.setToX(1.0);
        st.setToY(1.0);
        if (autoPlay)
            st.play();
        return st;
    }

    public static FadeTransition fadeOut(Node node) {
        return fadeOut(node, true);
    }

    public static FadeTransition fadeOut(Node node, boolean autoPlay) {
        FadeTransition ft = new FadeTransition(Duration.millis(200), node);
        ft.setToValue(0);
        ft.setOnFinished(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
            }
        });
        if (autoPlay) {
            ft.play();
        }
        return ft;
    }


}

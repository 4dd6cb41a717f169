package com.solvato.jukebox.waitlist.view;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Pos;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

/**
 * One spectrum bar. Its value (0..1) is the part of the level's height the bar fills, from the
 * bottom for UP and from the top for DOWN.
 */
public class Level extends StackPane {

    public enum MODE {
        UP, DOWN
    }

    private final DoubleProperty value = new SimpleDoubleProperty(0);

    public Level(MODE mode) {
        Region bar = new Region();
        bar.getStyleClass().add("level");
        bar.setMinHeight(0);
        bar.maxHeightProperty().bind(heightProperty().multiply(value));
        setAlignment(mode == MODE.UP ? Pos.BOTTOM_CENTER : Pos.TOP_CENTER);
        getChildren().add(bar);
    }

    public void setValue(double value) {
        this.value.set(value);
    }
}

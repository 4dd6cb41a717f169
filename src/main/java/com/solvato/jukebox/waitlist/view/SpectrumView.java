package com.solvato.jukebox.waitlist.view;

import com.solvato.jukebox.waitlist.controller.SpectrumViewController;

import java.util.ArrayList;

import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * A row of spectrumSize level bars, fed by its SpectrumViewController.
 */
public class SpectrumView extends HBox {

    /**
     * The number of bars; at most 64, the number of spectrum bins read.
     */
    public static int spectrumSize = 32;

    public Level.MODE levelmode;

    public ArrayList<Level> levelChannels = new ArrayList<>();

    public SpectrumView(Level.MODE levelmode) {
        this.levelmode = levelmode;
        getStyleClass().add("spectrumView");
        for (int i = 0; i < spectrumSize; i++) {
            Level level = new Level(levelmode);
            HBox.setHgrow(level, Priority.ALWAYS);
            levelChannels.add(level);
        }
        getChildren().addAll(levelChannels);
        new SpectrumViewController(this);
    }
}

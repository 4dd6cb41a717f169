package com.solvato.jukebox.waitlist.view;

import com.solvato.jukebox.waitlist.controller.SpectrumViewCanvasController;

import javafx.scene.canvas.Canvas;

/**
 * A spectrum drawn on a canvas by its SpectrumViewCanvasController.
 */
public class SpectrumViewCanvas extends Canvas {

    /**
     * The number of bars; at most 64, the number of spectrum bins read.
     */
    public static int spectrumSize = 32;

    public Level.MODE levelmode;

    public SpectrumViewCanvas(Level.MODE levelmode) {
        this.levelmode = levelmode;
        new SpectrumViewCanvasController(this);
    }
}

/*
 * Spectrum view built with the UP level mode.
 */
package com.solvato.jukebox.waitlist.view;

public class SpectrumViewUp extends SpectrumView {

    public SpectrumViewUp() {
        super(Level.MODE.UP);
    }

}

/*
 * Spectrum view built with the DOWN level mode.
 */
package com.solvato.jukebox.waitlist.view;

public class SpectrumViewDown extends SpectrumView {

    public SpectrumViewDown() {
        super(Level.MODE.DOWN);
    }

}

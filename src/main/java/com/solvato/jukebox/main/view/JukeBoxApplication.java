package com.solvato.jukebox.main.view;

import com.solvato.jukebox.main.controller.JukeboxManager;

import java.io.File;

/**
 * Starts the jukebox on its own, served by the JukeboxManagerDummy. showJukeBox starts the JavaFX
 * toolkit itself.
 */
public class JukeBoxApplication {

    /**
     * @param args the base directory of the jukebox as the first argument; "." without it
     */
    public static void main(String[] args) {
        File jukeBoxBaseDir = new File(args.length > 0 ? args[0] : ".");
        JukeboxManager.getInstance().showJukeBox(jukeBoxBaseDir, false);
    }
}

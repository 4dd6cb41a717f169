/*
 * Stand-in for the maker's native FMOD audio player (com.solvato.model.pn), a sound device that is
 * not rebuilt here: a plain stand-in that registers itself with the Gotcha player system and
 * plays no sound.
 */
package com.solvato.model.pn;

import java.io.File;

import model.playernative.gotcha.GPlayer;

public class PlayerFmod4 extends GPlayer {

    private int mainSoundcard;
    private int monitorSoundcard;
    private int mainVolume;
    private int monitorVolume;
    private File file;
    private boolean loopOn;
    private boolean loopOn2;

    /** Registers the player under id. */
    public PlayerFmod4(int id) {
        super(id);
    }

    public void setMainSoundcard(int mainSoundcard) {
        this.mainSoundcard = mainSoundcard;
    }

    public void setMonitorSoundcard(int monitorSoundcard) {
        this.monitorSoundcard = monitorSoundcard;
    }

    public void initPlayer() {
    }

    public void setMainVolume(int mainVolume) {
        this.mainVolume = mainVolume;
    }

    public void setMonitorVolume(int monitorVolume) {
        this.monitorVolume = monitorVolume;
    }

    public void loadFile(File file) {
        this.file = file;
    }

    public void play() {
        playing = true;
    }

    public void setLoopOn(boolean loopOn, boolean loopOn2) {
        this.loopOn = loopOn;
        this.loopOn2 = loopOn2;
    }
}

/*
 * Stand-in for the native audio player binding (model.playernative.gotcha), a device that is not
 * rebuilt here. See Gotcha.
 */
package model.playernative.gotcha;

import java.nio.FloatBuffer;

/**
 * A player, registered with the system under its id when it is created.
 */
public class GPlayer {

    private final int id;
    protected volatile boolean playing;

    protected GPlayer(int id) {
        this.id = id;
        Gotcha.system.players.put(id, this);
    }

    public int getId() throws GException {
        return id;
    }

    public boolean isPlaying() throws GException {
        return playing;
    }

    /**
     * Puts bins spectrum values of the channel at the start of the buffer: while playing, each in
     * [0,1) (this stand-in has no sound, so they are random); otherwise 0.
     */
    public GResult getSpectrum(FloatBuffer buffer, int bins, int channel) throws GException {
        for (int i = 0; i < bins; i++) {
            buffer.put(i, playing ? (float) Math.random() : 0f);
        }
        return GResult.OK;
    }
}

/*
 * Stand-in for the native audio player binding (model.playernative.gotcha): the player is a sound
 * device and is not rebuilt. This plain stand-in keeps the players registered by id and lets the
 * jukebox's spectrum code run; it plays no sound.
 */
package model.playernative.gotcha;

public class Gotcha {

    static final GSystem system = new GSystem();

    public static GSystem GetGotchaSystemInstance() throws GException {
        return system;
    }
}

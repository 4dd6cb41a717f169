/*
 * Stand-in for the native audio player binding (model.playernative.gotcha), a device that is not
 * rebuilt here. See Gotcha.
 */
package model.playernative.gotcha;

public class GException extends Exception {

    private static final long serialVersionUID = 1L;

    public GException(String message) {
        super(message);
    }
}

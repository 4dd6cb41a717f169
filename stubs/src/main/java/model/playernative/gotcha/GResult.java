/*
 * Stand-in for the native audio player binding (model.playernative.gotcha), a device that is not
 * rebuilt here. See Gotcha.
 */
package model.playernative.gotcha;

public enum GResult {
    OK
}

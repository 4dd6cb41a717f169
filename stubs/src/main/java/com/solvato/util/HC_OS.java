/*
 * Stand-in for the maker's utility library class com.solvato.util.HC_OS, which no registry serves.
 */
package com.solvato.util;

public class HC_OS {

    public static boolean isMacOSX() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }
}

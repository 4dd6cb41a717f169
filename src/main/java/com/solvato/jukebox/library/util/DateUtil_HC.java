package com.solvato.jukebox.library.util;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * Formats dates for the library views.
 */
public class DateUtil_HC {

    private static final DateUtil_HC instance = new DateUtil_HC();

    private final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy").withZone(ZoneId.systemDefault());

    public static DateUtil_HC getInstance() {
        return instance;
    }

    /**
     * For example 0 gives "01.01.1970" (in a time zone at or east of UTC).
     */
    public String longToFormattedDate(long millis) {
        return formatter.format(Instant.ofEpochMilli(millis));
    }
}

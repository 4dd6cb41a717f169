/*
 * Loads a locale's .properties bundle through the given class loader and reads it as UTF-8 text
 * through a reader.
 */
package com.solvato.jukebox.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Reads .properties resource bundles as UTF-8.
 */
public class UTF8Control extends ResourceBundle.Control {

    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
            throws IllegalAccessException, InstantiationException, IOException {
        // For example, base name i18n.messages and locale de_DE give
        // i18n/messages_de_DE.properties.
        String resourceName = toResourceName(toBundleName(baseName, locale), "properties");
        InputStream stream = loader.getResourceAsStream(resourceName);
        // Null tells ResourceBundle that this candidate locale has no bundle, so it tries the next
        // one in the fallback chain.
        if (stream == null) {
            return null;
        }
        try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return new PropertyResourceBundle(reader);
        }
    }
}

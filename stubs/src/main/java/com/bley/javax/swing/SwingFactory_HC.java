/*
 * Stand-in for the message factory of the maker's Swing library (com.bley.javax.swing), which no
 * registry serves. It reads its texts from messages.xml beside this class.
 */
package com.bley.javax.swing;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

public class SwingFactory_HC {

    private static SwingFactory_HC instance;

    private final Document messages;

    private SwingFactory_HC() {
        try (InputStream in = SwingFactory_HC.class.getResourceAsStream("messages.xml")) {
            messages = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IllegalStateException("messages.xml could not be read", e);
        }
    }

    public static synchronized SwingFactory_HC getInstance() {
        if (instance == null) {
            instance = new SwingFactory_HC();
        }
        return instance;
    }

    /**
     * The text of the message that the XPath expression selects, for example
     * "jukebox/message[@id='sorry']"; empty if it selects none.
     */
    public synchronized String createMessageNew(String path) {
        try {
            return XPathFactory.newInstance().newXPath().evaluate(path, messages);
        } catch (Exception e) {
            throw new IllegalArgumentException(path, e);
        }
    }
}

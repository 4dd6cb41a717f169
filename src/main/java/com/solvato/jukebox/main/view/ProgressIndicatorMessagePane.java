package com.solvato.jukebox.main.view;

import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.VBox;

/**
 * Overlay with a progress indicator and a message beneath it. Hidden at start.
 */
public class ProgressIndicatorMessagePane extends VBox {

    private final Label messageLabel = new Label();

    public ProgressIndicatorMessagePane() {
        getStyleClass().add("progressIndicatorMessagePane");
        messageLabel.getStyleClass().add("progressMessage");
        getChildren().addAll(new ProgressIndicator(), messageLabel);
        setVisible(false);
    }

    /**
     * The message the label shows.
     */
    public StringProperty progressMessageProperty() {
        return messageLabel.textProperty();
    }

    public void showProgressIndicator(boolean show) {
        setVisible(show);
    }
}

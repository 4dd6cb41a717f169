package com.solvato.jukebox;

import static org.junit.jupiter.api.Assertions.fail;

import com.solvato.jukebox.main.controller.JukeboxManager;
import com.solvato.jukebox.main.view.JukeBoxStage;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/**
 * Test helper: the one jukebox window of the test JVM, shown as a host shows it, and calls on the
 * FX thread.
 */
public final class Fx {

    private Fx() {
    }

    /** Shows the jukebox unless it is showing, and waits until its stage is showing. */
    public static synchronized JukeBoxStage stage() {
        JukeboxManager manager = JukeboxManager.getInstance();
        JukeBoxStage stage = manager.getJukeBoxStage();
        if (stage == null || !stage.isShowing()) {
            manager.showJukeBox(new File("target"), false);
            waitFor(() -> manager.getJukeBoxStage() != stage && manager.getJukeBoxStage().isShowing(), "stage shown");
        }
        return manager.getJukeBoxStage();
    }

    /** Runs the call on the FX thread and gives its result. */
    public static <T> T call(Callable<T> callable) {
        CompletableFuture<T> future = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                future.complete(callable.call());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        try {
            return future.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void run(Runnable runnable) {
        call(() -> {
            runnable.run();
            return null;
        });
    }

    /** Waits up to 10 s until the condition, checked on the FX thread, holds. */
    public static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (call(condition::getAsBoolean)) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Fires a primary-button mouse event at the node's centre, moved down by dy, on the FX thread. */
    public static void mouse(Node node, EventType<MouseEvent> type, double dy) {
        run(() -> {
            Bounds bounds = node.localToScene(node.getLayoutBounds());
            double x = bounds.getCenterX();
            double y = bounds.getCenterY() + dy;
            Event.fireEvent(node, new MouseEvent(type, x, y, x, y, MouseButton.PRIMARY, 1, false, false, false, false,
                    type != MouseEvent.MOUSE_RELEASED && type != MouseEvent.MOUSE_CLICKED, false, false, false, false, true, null));
        });
    }

    /** A tap: press and release on the same spot. */
    public static void tap(Node node) {
        mouse(node, MouseEvent.MOUSE_PRESSED, 0);
        mouse(node, MouseEvent.MOUSE_RELEASED, 0);
        mouse(node, MouseEvent.MOUSE_CLICKED, 0);
    }

    public static void key(Node node, EventType<KeyEvent> type, KeyCode code) {
        run(() -> Event.fireEvent(node, new KeyEvent(type, "", "", code, false, false, false, false)));
    }
}

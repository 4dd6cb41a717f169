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

/**
 * Test helper: the one jukebox window of the test JVM, shown as a host shows it, and calls on the
 * FX thread.
 */
public final class Fx {

    private Fx() {
    }

    /** Shows the jukebox on the first call and waits until its stage is showing. */
    public static synchronized JukeBoxStage stage() {
        JukeboxManager manager = JukeboxManager.getInstance();
        if (manager.getJukeBoxStage() == null) {
            manager.showJukeBox(new File("target"), false);
            waitFor(() -> manager.getJukeBoxStage() != null && manager.getJukeBoxStage().isShowing(), "stage shown");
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
}

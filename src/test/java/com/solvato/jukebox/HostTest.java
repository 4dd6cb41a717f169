/*
 * Drives the shown jukebox window through JukeboxManager calls, the way a host program does, and
 * checks what the waitlist shows. The tests cover the current track and its cover, the cover's
 * rotation while a player plays, the two spectrum rows fed by the current player, the polling
 * threads behind those rows, and hiding and reshowing the window. Each test may hand in its own
 * provider. The window and the waitlist controller are shared with the other tests.
 */
package com.solvato.jukebox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.solvato.id3.FileArchiveFile;
import com.solvato.jukebox.main.controller.JukeboxManager;
import com.solvato.jukebox.main.controller.JukeboxManagerDummy;
import com.solvato.jukebox.main.view.JukeBoxStage;
import com.solvato.jukebox.util.ControllerManager;
import com.solvato.jukebox.waitlist.controller.SpectrumViewController;
import com.solvato.jukebox.waitlist.controller.WaitlistViewController;
import com.solvato.jukebox.waitlist.view.Level;
import com.solvato.jukebox.waitlist.view.SpectrumView;
import com.solvato.jukebox.waitlist.view.SpectrumViewCanvas;
import com.solvato.model.pn.PlayerFmod4;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.DoublePredicate;
import java.util.stream.Collectors;

import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.PixelReader;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HostTest {

    final JukeboxManager manager = JukeboxManager.getInstance();
    /**
     * Looked up again before each test, because a newly shown stage can bring a new controller
     * that replaces the earlier one of its class in the ControllerManager.
     */
    WaitlistViewController waitlist;

    @BeforeEach
    void show() {
        Fx.stage();
        waitlist = ControllerManager.getInstance().getController(WaitlistViewController.class);
    }

    @AfterEach
    void restoreProvider() {
        // Tests hand in providers with overrides, and a fresh dummy keeps those overrides from
        // leaking into the next test.
        manager.setJukeboxManagerImpl(new JukeboxManagerDummy());
    }

    @Test
    void setCurrentTrackShowsTheTrackWithARoundCover() throws Exception {
        byte[] png;
        // The bundled default cover is handed back for any track, whatever width and height are
        // asked for.
        try (InputStream in = getClass().getResourceAsStream("/com/solvato/jukebox/res/style/pics/default-cover-256x256.png")) {
            png = in.readAllBytes();
        }
        manager.setJukeboxManagerImpl(new JukeboxManagerDummy() {
            @Override
            public byte[] getResampledCoverRGB(FileArchiveFile fileArchiveFile, int width, int height) {
                return png;
            }
        });
        FileArchiveFile track = new FileArchiveFile();
        track.setArtist("Host Artist");
        track.setTitle("Host Title");
        // 120000 ms is 120 s, which the waitlist shows as 2:00.
        track.setLength(120000);

        manager.setCurrentTrack(track);
        // The title may be set only after the call returns, so the test waits for it before
        // checking the other fields.
        Fx.waitFor(() -> "Host Title".equals(waitlist.currentTrackTitle.getText()), "the current track");
        assertEquals("Host Artist", Fx.call(waitlist.currentTrackArtist::getText));
        assertEquals("2:00", Fx.call(waitlist.currentTrackTime::getText));
        // There is no clip node: the round shape is in the image's pixels, so a pixel near the
        // corner, at 2,2, is transparent and one at 50,50 is fully opaque.
        assertNull(Fx.call(waitlist.currentTrackCover::getClip));
        PixelReader cover = Fx.call(() -> waitlist.currentTrackCover.getImage().getPixelReader());
        assertEquals(0.0, cover.getColor(2, 2).getOpacity(), "a corner is cut away");
        assertEquals(1.0, cover.getColor(50, 50).getOpacity(), "the middle is the cover");
    }

    @Test
    void playerStartedRotatesTheCoverAndStoppedHaltsItAndDropsTheLevels() throws Exception {
        manager.clean();
        // Bars raised to 0.5 make the later drop to 0 visible.
        Fx.run(() -> levels().forEach(level -> level.setValue(0.5)));

        manager.setActualPlayerStarted();
        double before = Fx.call(waitlist.currentTrackCover::getRotate);
        // 200 ms gives the rotation time to move on while the player runs.
        Thread.sleep(200);
        assertNotEquals(before, Fx.call(waitlist.currentTrackCover::getRotate));

        manager.setActualPlayerStopped();
        // The short pause lets the stop take effect before the angle is read; after that, the
        // angle must stay the same over the next 200 ms.
        Thread.sleep(100);
        double stopped = Fx.call(waitlist.currentTrackCover::getRotate);
        Thread.sleep(200);
        assertEquals(stopped, Fx.call(waitlist.currentTrackCover::getRotate));
        Fx.waitFor(() -> allBars(height -> height == 0), "the levels dropped to 0");
    }

    /** The bars of both spectrum rows; on the FX thread. */
    static List<Level> levels() {
        // Finds the rows by the spectrumView style class that each SpectrumView adds, then
        // flattens their bars in row order.
        return Fx.stage().getScene().getRoot().lookupAll(".spectrumView").stream()
                .flatMap(view -> ((SpectrumView) view).levelChannels.stream()).collect(Collectors.toList());
    }

    static boolean allBars(DoublePredicate height) {
        // Reads each bar's Region, the Level's only child. Its max height is bound to the Level's
        // height times its value, so a value of 0 gives exactly 0.
        return levels().stream().allMatch(level -> height.test(((Region) level.getChildren().get(0)).getMaxHeight()));
    }

    /** Whether both rows have a raised bar. */
    static boolean bothRowsMove() {
        // A row counts as moving once any of its bars has a max height above 0, and every row must
        // be moving.
        return Fx.stage().getScene().getRoot().lookupAll(".spectrumView").stream().allMatch(view -> ((SpectrumView) view).levelChannels
                .stream().anyMatch(level -> ((Region) level.getChildren().get(0)).getMaxHeight() > 0));
    }

    static long pollingThreads() {
        // Counts the live threads whose class is nested in SpectrumViewController, that is, whose
        // class name starts with its name and a dollar sign.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().startsWith(SpectrumViewController.class.getName() + "$")).count();
    }

    @Test
    void setCurrentPlayerIdFeedsBothSpectrumRowsWhileThatPlayerPlays() {
        // Player 41 is playing, so making it current must feed both rows.
        PlayerFmod4 playing = new PlayerFmod4(41);
        playing.play();
        manager.setCurrentPlayerID(41);
        // For example, 64 bars over 32 per row give 2 rows.
        assertEquals(2, Fx.call(() -> levels().size()) / SpectrumView.spectrumSize);
        Fx.waitFor(HostTest::bothRowsMove, "both rows moving");

        // An id with no player keeps the earlier feed running: the bars are zeroed by hand and
        // must rise again.
        manager.setCurrentPlayerID(999);
        Fx.run(() -> levels().forEach(level -> level.setValue(0)));
        Fx.waitFor(HostTest::bothRowsMove, "both rows still moving after an unknown id");

        // Player 42 exists but never plays, so with it as current every bar must settle at 0.
        new PlayerFmod4(42);
        manager.setCurrentPlayerID(42);
        Fx.waitFor(() -> allBars(height -> height == 0), "the levels at 0 for a player that does not play");
        manager.clean();
    }

    @Test
    void aPlayerReplacedOrCleanedAtOnceEndsItsPollingThreads() {
        new PlayerFmod4(44).play();
        // Each round sets the same id twice and then cleans at once, so threads are replaced or
        // stopped before they may have run. The preemptive timeout turns a hang into a failure.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            for (int i = 0; i < 20; i++) {
                manager.setCurrentPlayerID(44);
                manager.setCurrentPlayerID(44);
                manager.clean();
            }
        }, "a polling thread that was told to stop before it ran");
        // The count is checked without waiting, so every polling thread must have ended by the
        // time the last clean returns.
        assertEquals(0, pollingThreads());
    }

    @Test
    void hideJukeBoxStopsThePollingAndCleansTheProviderAndShowJukeBoxShowsItAgain() {
        // calls[0] counts clean and calls[1] counts hideJukeBoxEvent on the provider.
        int[] calls = new int[2];
        manager.setJukeboxManagerImpl(new JukeboxManagerDummy() {
            @Override
            public void clean() {
                calls[0]++;
            }

            @Override
            public void hideJukeBoxEvent() {
                calls[1]++;
            }
        });
        new PlayerFmod4(43).play();
        manager.setCurrentPlayerID(43);
        // Making the playing player 43 current starts two polling threads.
        assertEquals(2, pollingThreads());

        JukeBoxStage hidden = Fx.stage();
        manager.hideJukeBox();
        // Hiding ends the polling at once and calls clean on the provider exactly once.
        assertEquals(0, pollingThreads());
        assertEquals(1, calls[0]);
        Fx.waitFor(() -> !hidden.isShowing() && !manager.isJukeBoxVisible(), "the stage hidden");

        manager.showJukeBox(new File("target"), false);
        // Showing again builds a new stage, told apart from the hidden one by identity.
        Fx.waitFor(() -> manager.getJukeBoxStage() != hidden && manager.getJukeBoxStage().isShowing(), "the stage shown again");
        JukeBoxStage shown = manager.getJukeBoxStage();
        // A close request on the new window must reach the provider as one hideJukeBoxEvent. The
        // count can be checked right away because Fx.run returns only after the handlers have run.
        Fx.run(() -> shown.fireEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSE_REQUEST)));
        assertEquals(1, calls[1]);
    }

    @Test
    void theCanvasSpectrumDrawsItsBars() {
        // The canvas gets its size and a scene of its own, apart from the main window.
        SpectrumViewCanvas canvas = Fx.call(() -> {
            SpectrumViewCanvas spectrum = new SpectrumViewCanvas(Level.MODE.UP);
            spectrum.setWidth(320);
            spectrum.setHeight(40);
            new Scene(new StackPane(spectrum));
            return spectrum;
        });
        Fx.waitFor(() -> {
            // A transparent fill keeps the background from counting, so only a drawn black pixel
            // in the top row, at y 0, ends the wait.
            SnapshotParameters transparent = new SnapshotParameters();
            transparent.setFill(Color.TRANSPARENT);
            WritableImage image = canvas.snapshot(transparent, null);
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getPixelReader().getColor(x, 0).equals(Color.BLACK)) {
                    return true;
                }
            }
            return false;
        }, "black bars from the top edge");
        assertFalse(Fx.call(() -> canvas.getGraphicsContext2D() == null));
    }
}

/*
 * Provides a lazily created singleton that opens and closes the jukebox window and relays library
 * queries and waitlist changes between the UI controllers and a pluggable JukeboxManagerInterface
 * implementation. Most interface methods are passed straight to that implementation, which can be
 * replaced through setJukeboxManagerImpl. showJukeBox starts the JavaFX toolkit on first use and
 * builds the stage on the FX thread, while hideJukeBox cleans up first and then hides the stage.
 * Updates for the UI are either posted with runLater or made by looking up a controller by class
 * through ControllerManager.
 */
package com.solvato.jukebox.main.controller;

import com.sun.javafx.application.PlatformImpl;
import com.solvato.id3.FileArchiveFile;
import com.solvato.id3.FileArchiveGroup;
import com.solvato.jukebox.library.playlistsmode.controller.PlaylistsGridViewController;
import com.solvato.jukebox.main.view.JukeBoxStage;
import com.solvato.jukebox.util.ControllerManager;
import com.solvato.jukebox.waitlist.controller.SpectrumView2PlayerController;
import com.solvato.jukebox.waitlist.controller.WaitlistViewController;

import java.io.File;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;

/**
 * The {@link JukeboxManager} is used for showing and hiding the Jukebox and for
 * data communication between the {@link WaitlistViewController} and the
 * {@link JukeboxManagerInterface} implementation, which is a
 * {@link JukeboxManagerDummy} by default.
 *
 */
public class JukeboxManager implements JukeboxManagerInterface {

    /**
     * Public so callers can test it for null without creating a manager as a side effect.
     */
    public static JukeboxManager instance;
    /**
     * Starts as the dummy and changes only through setJukeboxManagerImpl; the null checks in some
     * delegates cover a null passed there.
     */
    private JukeboxManagerInterface jukeboxManagerImpl;
    private JukeBoxStage jukeBoxStage;
    /**
     * Created inside the toolkit startup task; while it is still null, showJukeBox starts the
     * toolkit.
     */
    private JFXPanel invisibleJFXPanel;
    //serves as a shadow visibility flag ;) 
    //could lead to problem if someone hides the window without using hide() of JukeboxManager
    private boolean jukeBoxVisible;

    public JukeboxManager() {
        //disable as much as possible touch libraries
        System.setProperty("com.sun.javafx.touch", "false");
        // Set in the constructor, so they are in place before showJukeBox, an instance method, can
        // start the toolkit.
        System.setProperty("com.sun.javafx.isEmbedded", "true");
        System.setProperty("com.sun.javafx.virtualKeyboard", "none");
        System.setProperty("com.sun.javafx.vk.adjustwindow", "true");

        jukeboxManagerImpl = new JukeboxManagerDummy();
    }

    /**
     * Creates the manager on the first call and returns that same object afterwards.
     */
    public static JukeboxManager getInstance() {
        if (instance == null) {
            instance = new JukeboxManager();
        }
        return instance;
    }

    public Scene getScene() {
        if (jukeBoxStage != null) {
            return jukeBoxStage.getScene();
        }
        return null;
    }

    public JukeboxManagerInterface getJukeboxManagerImpl() {
        return jukeboxManagerImpl;
    }

    public void setJukeboxManagerImpl(JukeboxManagerInterface jukeboxManagerImpl) {
        this.jukeboxManagerImpl = jukeboxManagerImpl;
    }

    @Override
    public FileArchiveGroup getGroups() {
        return jukeboxManagerImpl.getGroups();
    }

    @Override
    public ArrayList<? extends FileArchiveGroup> getArtists() {
        return jukeboxManagerImpl.getArtists();
    }

    @Override
    public ArrayList<? extends FileArchiveGroup> getAlbums() {
        return jukeboxManagerImpl.getAlbums();
    }

    public ArrayList<? extends FileArchiveFile> getFilesForGroup(FileArchiveGroup fileArchiveGroup) {
        return getFilesForGroup(fileArchiveGroup, -1);
    }

    @Override
    public ArrayList<? extends FileArchiveFile> getFilesForGroup(FileArchiveGroup fileArchiveGroup, int maxFiles) {
        return jukeboxManagerImpl.getFilesForGroup(fileArchiveGroup, maxFiles);
    }

    @Override
    public ArrayList<? extends FileArchiveFile> getAllFiles() {
        return jukeboxManagerImpl.getAllFiles();
    }

    @Override
    public void addToWaitlistEnd(FileArchiveFile faf) {
        
        // Playability is checked before membership, so an unplayable track already in the waitlist
        // shows the already-played hint. Each rejection posts its hint to the FX thread and adds
        // nothing.
        if(!checkPlayableFile(faf)){
            PlatformImpl.runLater(new Runnable(){
                @Override
                public void run() {
                    ControllerManager.getInstance().getController(MainViewController.class).showAlreadyPlayedHint(true);
                }
            });
            return;
        }
        
        if(inWaitList(faf)){
            PlatformImpl.runLater(new Runnable(){
                @Override
                public void run() {
                    ControllerManager.getInstance().getController(MainViewController.class).showAlreadyInPlaylistHint(true);
                }
            });
            return;
        }
        jukeboxManagerImpl.addToWaitlistEnd(faf);
    }

    @Override
    public void setCurrentPlayingTrack(FileArchiveFile faf) {
        jukeboxManagerImpl.setCurrentPlayingTrack(faf);
    }

    /**
     * shows the Jukebox
     *
     * @param jukeBoxBaseDir The base directory of the Jukebox.
     * @param fullscreen whether the Jukebox is switched to fullscreen mode
     */
    public void showJukeBox(File jukeBoxBaseDir, boolean fullscreen) {
        // Keeps the FX runtime from exiting when the stage is hidden, so the jukebox can be shown
        // again later.
        Platform.setImplicitExit(false);
        if (invisibleJFXPanel == null) {
            // The panel is assigned inside the startup task, so invisibleJFXPanel becomes non-null
            // only once that task has run.
            PlatformImpl.startup(new Runnable() {
                @Override
                public void run() {
                    invisibleJFXPanel = new JFXPanel();
                    invisibleJFXPanel.setSize(100, 100);
                    invisibleJFXPanel.setVisible(true);
                }
            });
        }
        PlatformImpl.runLater(new Runnable() {
            @Override
            public void run() {
                // A new stage is built on each call and replaces any earlier one in jukeBoxStage.
                jukeBoxStage = new JukeBoxStage(jukeBoxBaseDir);
                jukeBoxStage.show();
                if (fullscreen) {
                    jukeBoxStage.getMainViewController().handleUseFullscreenMode(null);
                }
                // The flag turns true only after the stage is shown and fullscreen applied, and
                // then ensureUMJukeBoxState is called on the implementation.
                jukeBoxVisible = true;
                jukeboxManagerImpl.ensureUMJukeBoxState();
            }
        });
    }

    public JukeBoxStage getJukeBoxStage() {
        return jukeBoxStage;
    }

    public void hideJukeBox() {
        Platform.setImplicitExit(false);
        if (jukeBoxStage != null) {
            // Cleanup runs at once on the caller's thread, before the stage is hidden on the FX
            // thread; without a stage neither happens.
            JukeboxManager.getInstance().clean();
            Platform.runLater(new Runnable(){
                @Override
                public void run() {
                    jukeBoxStage.hide();
                    jukeBoxVisible = false;
                }
            });
            
        }
    }

    /**
     * Displays the new waitlist items.
     *
     * @param files The new waitlist items
     */
    public void setWaitlistItems(ArrayList<? extends FileArchiveFile> files) {
        // Skipped until the stage exists, whereas setCurrentTrack below posts its update without
        // this check.
        if (JukeBoxStage.isCreated()) {
            Platform.runLater(() -> {
                ControllerManager.getInstance().getController(WaitlistViewController.class).setWaitlistItems(files);
            });
        }
    }

    public void setCurrentTrack(FileArchiveFile faf) {
        Platform.runLater(() -> {
            ControllerManager.getInstance().getController(WaitlistViewController.class).setCurrentTrack(faf);
        });
    }

    public void setCurrentPlayerID(int playerID) {
        // This and the two player-state methods below call their controllers directly on the
        // caller's thread instead of posting with runLater.
        ControllerManager.getInstance().getController(SpectrumView2PlayerController.class).addCurrentPlayer(playerID);
    }

    public void setActualPlayerStopped() {
        ControllerManager.getInstance().getController(WaitlistViewController.class).setActualPlayerStopped();
        // Stopping also resets the spectrum levels; starting only notifies the waitlist.
        ControllerManager.getInstance().getController(SpectrumView2PlayerController.class).resetLevels();
    }

    public void setActualPlayerStarted() {
        ControllerManager.getInstance().getController(WaitlistViewController.class).setActualPlayerStarted();
    }

    public void setPlaylistItems(FileArchiveGroup groups) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // The groups are fetched through getGroups() from the implementation when the task
                // runs on the FX thread.
                ControllerManager.getInstance().getController(PlaylistsGridViewController.class).setPlaylistItems(getGroups());
            }
        });
    }

    @Override
    public ArrayList<? extends FileArchiveFile> search(String keyword) {
        return jukeboxManagerImpl.search(keyword);
    }

    @Override
    public ArrayList<? extends FileArchiveGroup> getGenres() {
        return jukeboxManagerImpl.getGenres();
    }

    @Override
    public void hideJukeBoxEvent() {
        jukeboxManagerImpl.hideJukeBoxEvent();
    }

    @Override
    public boolean checkPlayableFile(FileArchiveFile faf) {
        return jukeboxManagerImpl.checkPlayableFile(faf);
    }

    @Override
    public boolean inWaitList(FileArchiveFile faf) {
        return jukeboxManagerImpl.inWaitList(faf);
    }

    @Override
    public void ensureUMJukeBoxState() {
        if (jukeboxManagerImpl != null) {
            jukeboxManagerImpl.ensureUMJukeBoxState();
        }
    }
    
    @Override
    public void fireFocusGained() {
        if (jukeboxManagerImpl != null) {
            jukeboxManagerImpl.fireFocusGained();
        }
    }

    @Override
    public byte[] getResampledCoverRGB(FileArchiveFile fileArchiveFile, int width, int height) {
        // Without an implementation an empty array is returned instead of null.
        if (jukeboxManagerImpl != null) {
            return jukeboxManagerImpl.getResampledCoverRGB(fileArchiveFile, width, height);
        }
        return new byte[0];
    }

    /**
     * Changed only inside the runLater tasks of show and hide, so it flips after the stage change
     * has run on the FX thread.
     */
    public boolean isJukeBoxVisible() {
        return jukeBoxVisible;
    }

    @Override
    public File getCoverCacheDirectory() {
        return jukeboxManagerImpl.getCoverCacheDirectory();
    }

    @Override
    public void clean() {
        // The spectrum controller is cleaned even when no implementation is set.
        ControllerManager.getInstance().getController(SpectrumView2PlayerController.class).clean();
        if (jukeboxManagerImpl != null) {
            jukeboxManagerImpl.clean();
        }
    }

}

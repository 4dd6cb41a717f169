/*
 * Feeds spectrum levels from a native player into the level channels of a SpectrumView, using a
 * background thread. initialize allocates the 64-float buffer, fetches the native system and
 * registers this controller with SpectrumView2PlayerController. addCurrentPlayer stops any running
 * level thread, binds the new player and starts a thread that reads the spectrum about every
 * REFRESH_RATE ms, averages it per channel and posts each value to the FX thread. clean stops that
 * thread, and reset sets the channels to zero.
 */
package com.solvato.jukebox.waitlist.controller;

import com.solvato.jukebox.util.UMController_AC;
import com.solvato.jukebox.waitlist.view.SpectrumView;
import com.solvato.model.pn.PlayerFmod4;
import com.solvato.util.UMBufferUtils2;

import java.io.File;
import java.net.URL;
import java.nio.FloatBuffer;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.util.Duration;

import model.playernative.gotcha.GException;
import model.playernative.gotcha.GPlayer;
import model.playernative.gotcha.GResult;
import model.playernative.gotcha.GSystem;
import model.playernative.gotcha.Gotcha;

public class SpectrumViewController extends UMController_AC {


	private SpectrumView spectrumView;


	private GPlayer player;

	private Logger logger = Logger.getLogger(this.getClass().getName());
	private FloatBuffer spectrumBuffer;
	private Thread levelThread;
	private Boolean levelThreadStop = false;
	/**
	 * The one monitor that guards levelThreadStop, as the flag itself is reassigned.
	 */
	private final Object levelThreadStopLock = new Object();
	/**
	 * Static, so every instance shares the system that initialize fetched last.
	 */
	private static GSystem system;
    /**
     * About 16.67 ms; the level thread sleeps the (long) of it, which is 16 ms per round plus the
     * work done.
     */
    public static final double REFRESH_RATE = 1000.0/60; //60Hz


	public SpectrumViewController(SpectrumView spectrumView) {
		this.spectrumView = spectrumView;
		initialize(null, null);
	}

	public void addCurrentPlayer(int playerID) {

		try {
			// If the lookup fails, the method returns before touching the thread, so a thread that
			// is running keeps reading the previous player.
			player = system.retrievePlayerByID(playerID);
		} catch (GException e) {
			logger.log(Level.WARNING, "", e);
			return;
		}


		if (levelThread!=null&&levelThread.isAlive()){
			synchronized (levelThreadStopLock) {
				levelThreadStop = true;
			}		

			try {
				// Joining waits for the old loop to see the flag and exit, so two threads never
				// feed the channels at once.
				levelThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();			
			}
		}
				
		// Reset before the start, so a stop asked for before the thread runs is not lost.
		synchronized (levelThreadStopLock) {
			levelThreadStop = false;
		}

		levelThread = new Thread() {
			public void run() {

				while (true ) {

					//check termination
					synchronized (levelThreadStopLock) {
						if(levelThreadStop){
							break;
						}
					}

					try {
						if (player != null && player.isPlaying()) {

							int counter = 0;
							int leftOrRight = spectrumView.levelmode.equals(com.solvato.jukebox.waitlist.view.Level.MODE.UP)? 0 : 1;
							GResult result = player.getSpectrum(spectrumBuffer, 64, leftOrRight);

							int spectrumSize = SpectrumView.spectrumSize;
							int oversamplingFactor = 64/spectrumSize;
							if (oversamplingFactor==0) oversamplingFactor = 1;
							if( result.equals(GResult.OK)) {

							    // Channels take consecutive slices of the buffer: with
							    // spectrumSize 16 the factor is 4, so the first channel averages
							    // values 0 to 3, the next 4 to 7, and so on; counter has to stay
							    // below the buffer's 64 values.
							    for(com.solvato.jukebox.waitlist.view.Level levelChannel : spectrumView.levelChannels) {
                                    float curValue = 0;
                                    for (int i = 0; i<oversamplingFactor; i++) {
                                        curValue+=spectrumBuffer.get(counter++);
                                    }

                                    // The values are copied into effectively final locals so the
                                    // lambda can capture them, and the update is posted to the FX
                                    // thread rather than made from this background thread.
                                    float finalCurValue = curValue;
                                    int finalOversamplingFactor = oversamplingFactor;
                                    Platform.runLater(() -> levelChannel.setValue(finalCurValue/ finalOversamplingFactor));
                                }
							}
						}else {
                            for(com.solvato.jukebox.waitlist.view.Level levelChannel : spectrumView.levelChannels) {
                                Platform.runLater(() -> levelChannel.setValue(0.0));
                            }
                        }

					} catch (GException e) {
						logger.log(Level.WARNING, "", e);
					}

					try {
						// An interrupt is only printed and the loop goes on, so the stop flag is
						// what ends the thread.
						Thread.sleep( (long)REFRESH_RATE);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		levelThread.start();
	}
		

	/**
	 * Blocks the caller until the level thread has exited and does nothing when no thread is
	 * alive; the flag stays true until the next addCurrentPlayer resets it.
	 */
	public void clean() {
		if (levelThread!=null&&levelThread.isAlive()){
			try {
				synchronized (levelThreadStopLock) {
					levelThreadStop = true;
				}		

				levelThread.join();
			} catch (InterruptedException e) {
				logger.log(Level.WARNING, "", e);
			}
		}
	}

	private void demoPNPlayback() {
		PlayerFmod4 player;
		GPlayer gplayer = null;
		File fileJ = new File("../_stuff/test2.mp3");
		System.out.println("file.getAbsolutePath() = " + fileJ.getAbsolutePath());


		player = new PlayerFmod4(0);
		player.setMainSoundcard(0);
		player.setMonitorSoundcard(0);
		player.initPlayer();
		player.setMainVolume(10000);
		player.setMonitorVolume(10000);
		player.loadFile(fileJ.getAbsoluteFile());
		player.play();
		player.setLoopOn(true, true);

		// hook
		try {
			gplayer = system.retrievePlayerByID(0);
		} catch (GException e) {
			e.printStackTrace();
		}

		try {
			addCurrentPlayer(gplayer.getId());
		} catch (GException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initView() {

	}

	public void initialize(URL location, ResourceBundle resources) {

		// init
		spectrumBuffer = UMBufferUtils2.newFloatBuffer(64);

		try {
			system = Gotcha.GetGotchaSystemInstance();
		} catch (GException e) {
			logger.log(Level.WARNING, "", e);
		}

		// UP registers this controller as the left side and any other mode as the right side,
		// replacing whatever controller held that side before.
		if( spectrumView.levelmode.equals(com.solvato.jukebox.waitlist.view.Level.MODE.UP)) {
			SpectrumView2PlayerController.getInstance().setSpectrumLeft(this);
		}else {
			SpectrumView2PlayerController.getInstance().setSpectrumRight(this);
		}
	}

	private void fakeLevels() {
		Timeline timeline = new Timeline();
		timeline.getKeyFrames().add(new KeyFrame(Duration.millis(REFRESH_RATE), new EventHandler<ActionEvent>() {
			@Override
            public void handle(ActionEvent actionEvent)
            {
				if (spectrumView==null) {
					return;
				}

				int counter = 0;
				int leftOrRight = spectrumView.levelmode.equals(com.solvato.jukebox.waitlist.view.Level.MODE.UP)? 0 : 1;
				int spectrumSize = SpectrumView.spectrumSize;
				int oversamplingFactor = 64/spectrumSize;
				if (oversamplingFactor==0) oversamplingFactor = 1;


				for(com.solvato.jukebox.waitlist.view.Level levelChannel : spectrumView.levelChannels) {
					
					float curValue = 0;
					for (int i = 0; i<oversamplingFactor; i++) {
						curValue+=Math.random();
					}		
					
					levelChannel.setValue(curValue/ oversamplingFactor);
				}

				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
        }));
		timeline.setCycleCount(Timeline.INDEFINITE);
	}

	/**
	 * Posts a zero for each channel to the FX thread; a running level thread may overwrite it on
	 * its next round.
	 */
	public void reset() {
		for(com.solvato.jukebox.waitlist.view.Level levelChannel : spectrumView.levelChannels) {
			Platform.runLater(() -> levelChannel.setValue(0.0));
		}
	}
}

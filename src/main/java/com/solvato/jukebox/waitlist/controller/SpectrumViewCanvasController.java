/*
 * Drives a canvas spectrum display with two JavaFX timelines that tick at
 * SpectrumViewController.REFRESH_RATE. The constructor runs initialize, which allocates a 64-float
 * buffer, looks up the native system, builds the player timeline and starts a second timeline that
 * paints random bars. addCurrentPlayer binds a player by ID and restarts the player timeline. That
 * timeline reads the spectrum of the channel chosen by the view's level mode, but only while the
 * player is playing.
 */
package com.solvato.jukebox.waitlist.controller;

import com.solvato.jukebox.util.UMController_AC;
import com.solvato.jukebox.waitlist.view.SpectrumView;
import com.solvato.jukebox.waitlist.view.SpectrumViewCanvas;
import com.solvato.util.UMBufferUtils2;

import java.net.URL;
import java.nio.FloatBuffer;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import model.playernative.gotcha.GException;
import model.playernative.gotcha.GPlayer;
import model.playernative.gotcha.GResult;
import model.playernative.gotcha.GSystem;
import model.playernative.gotcha.Gotcha;

public class SpectrumViewCanvasController extends UMController_AC {

	public SpectrumViewCanvas spectrumView;


	private GPlayer player;

	private Logger logger = Logger.getLogger(this.getClass().getName());
	private GSystem system;
	/**
	 * Filled by player.getSpectrum with 64 values per tick; its size matches the 64 passed there
	 * and the 64 used for the oversampling factor.
	 */
	private FloatBuffer spectrumBuffer;
	private Timeline timeline;


	public SpectrumViewCanvasController(SpectrumViewCanvas spectrumViewCanvas) {
		this.spectrumView = spectrumViewCanvas;
		initialize(null, null);
	}

	@Override
	public void initView() {

	}

	public void initialize(URL location, ResourceBundle resources) {

		// init
		spectrumBuffer = UMBufferUtils2.newFloatBuffer(64);

		try {
			// A failure here is only logged, which leaves system null.
			system = Gotcha.GetGotchaSystemInstance();
		} catch (GException e) {
			logger.log(Level.WARNING, "", e);
		}


		timeline = new Timeline();
		timeline.getKeyFrames().add(new KeyFrame(Duration.millis(SpectrumViewController.REFRESH_RATE), new EventHandler<ActionEvent>() {
			@Override
            public void handle(ActionEvent actionEvent)
            {
				if (spectrumView==null || player==null) {
					return;
				}


				try {

                    if( !player.isPlaying()){ // only while playing
                        return;
                    }

					int counter = 0;
					// Level mode UP reads channel 0, and any other mode reads channel 1.
					int leftOrRight = spectrumView.levelmode.equals(com.solvato.jukebox.waitlist.view.Level.MODE.UP)? 0 : 1;
					GResult result = player.getSpectrum(spectrumBuffer, 64, leftOrRight);

					int spectrumSize = SpectrumViewCanvas.spectrumSize;
					// Each bar averages 64/spectrumSize buffer values, so 16 bars give 4 values
					// per bar; a size above 64 would give 0, so the factor is clamped to 1.
					int oversamplingFactor = 64/spectrumSize;
					if (oversamplingFactor==0) oversamplingFactor = 1;
					if( result.equals(GResult.OK)) {
						float curValue = 0;
						for (int i = 0; i<oversamplingFactor; i++) {
							curValue+=spectrumBuffer.get(counter++);
						}
					}
				} catch (GException e) {
					logger.log(Level.WARNING, "", e);
				}
            }
        }));
		timeline.setCycleCount(Timeline.INDEFINITE);


        // Started from the constructor, so random bars are drawn from construction on, whether or
        // not a player is bound.
        fakeLevels();

    }

    public void addCurrentPlayer(int playerID) {
		try {
			player = system.retrievePlayerByID(playerID);
		} catch (GException e) {
			logger.log(Level.WARNING, "", e);
			return;
		}

        // Stopping first makes play restart the cycle from its beginning, instead of play being
        // ignored on an animation that is already running.
        if( timeline != null) {
            timeline.stop();
        }

        timeline.play();

    }


    /**
     * Paints one frame per tick: it clears the canvas and fills spectrumSize black bars that hang
     * from the top edge, each as tall as the average of oversamplingFactor random values in [0, 1)
     * times the canvas height.
     */
    private void fakeLevels() {
        Timeline timeline2 = new Timeline();
        timeline2.getKeyFrames().add(new KeyFrame(Duration.millis(SpectrumViewController.REFRESH_RATE), new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                if (spectrumView == null)
                    return;

                int counter = 0;
                int leftOrRight = spectrumView.levelmode.equals(com.solvato.jukebox.waitlist.view.Level.MODE.UP) ? 0 : 1;
                int spectrumSize = SpectrumView.spectrumSize;
                int oversamplingFactor = 64 / spectrumSize;
                if (oversamplingFactor == 0) oversamplingFactor = 1;



                GraphicsContext g2d = spectrumView.getGraphicsContext2D();

                g2d.clearRect(0, 0,spectrumView.getWidth(),spectrumView.getHeight());
                g2d.setFill(Color.BLACK);

                // The bars share the width left by the 1 px gaps between them. For example, a
                // width of 335 with 16 bars gives 20 px bars at x = 0, 21, 42 and so on.
                double levelSpace = 1.0;
                double levelWidth = (spectrumView.getWidth() - (spectrumSize - 1) * levelSpace)/spectrumSize;
                double levelHeight = 0.0d;

                for(int x = 0; x<spectrumSize; x++) {
                    float curValue = 0;
                    for (int i = 0; i<oversamplingFactor; i++) {
                        curValue +=Math.random();
                    }

                        // With 4 samples that sum to 2.0, v is 0.5, so on a 100 px canvas the bar
                        // is 50 px tall.
                        float v = curValue/oversamplingFactor;
                        levelHeight = v*spectrumView.getHeight();
                        g2d.fillRect(x*levelWidth+x*levelSpace, 0, levelWidth, levelHeight);
                }
            }
        }));
        timeline2.setCycleCount(Timeline.INDEFINITE);
        timeline2.play();
    }
}

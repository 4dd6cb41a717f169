/*
 * Keeps one shared instance that holds at most a left and a right spectrum controller. It forwards
 * player, clean and reset calls to whichever of them have been set. Each SpectrumViewController
 * registers itself here as left or right according to its level mode, so a later registration for
 * the same side replaces the earlier one.
 */
package com.solvato.jukebox.waitlist.controller;

import com.solvato.jukebox.util.UMController_AC;

import java.net.URL;
import java.util.ResourceBundle;

public class SpectrumView2PlayerController extends UMController_AC {

	// singleton instance
	private static SpectrumView2PlayerController ourInstance = new SpectrumView2PlayerController();
	public static SpectrumView2PlayerController getInstance() {
		return ourInstance;
	}
	private SpectrumView2PlayerController() {
		initialize(null, null);
	}


	// working vars
	private SpectrumViewController spectrumLeft;
	private SpectrumViewController spectrumRight;




	@Override
	public void initView() {

	}

	public void initialize(URL location, ResourceBundle resources) {

	}



	// API

	public void setSpectrumLeft(SpectrumViewController spectrumViewController){
		this.spectrumLeft = spectrumViewController;
	}

	public void setSpectrumRight(SpectrumViewController spectrumViewController){
		this.spectrumRight = spectrumViewController;
	}


	/**
	 * Both sides pick up the same player ID, and an unset side is skipped, so calls made before
	 * registration do nothing.
	 */
	public void addCurrentPlayer(int playerID) {
		if (spectrumLeft!=null) {
			spectrumLeft.addCurrentPlayer(playerID);
		}

		if (spectrumRight!=null) {
			spectrumRight.addCurrentPlayer(playerID);
		}

	}


	public void clean() {
		if (spectrumLeft!=null) {
			spectrumLeft.clean();
		}

		if (spectrumRight!=null) {
			spectrumRight.clean();
		}
	}

	public void resetLevels() {
		if (spectrumLeft!=null) {
			spectrumLeft.reset();
		}

		if (spectrumRight!=null) {
			spectrumRight.reset();
		}
	}
}

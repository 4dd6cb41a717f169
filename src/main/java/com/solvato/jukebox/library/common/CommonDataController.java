/*
 * Loads a view's items off the FX thread and hands them to the view. loadData wraps the subclass's
 * getData in a Task, starts it on a new thread and returns the task. A state listener shows the
 * main view's progress indicator while the task runs. Once the task succeeds, the listener passes
 * the result to setData, using an empty list in place of null, and hides the indicator.
 */
package com.solvato.jukebox.library.common;

import com.solvato.jukebox.main.controller.MainViewController;
import com.solvato.jukebox.main.view.ProgressIndicatorMessagePane;
import com.solvato.jukebox.util.ControllerManager;
import com.solvato.jukebox.util.UMController_AC;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;

public abstract class CommonDataController extends UMController_AC {

	protected abstract void setData(ObservableList data);
	
	public abstract ObservableList getData();

	public Task<ObservableList> loadData() {
		
		Task<ObservableList> task = new Task<ObservableList>() {
			@Override
			protected ObservableList call() throws Exception {
				return getData();
			}
		};
		
		ProgressIndicatorMessagePane pimp = ControllerManager.getInstance().getController(MainViewController.class).getProgressIndicatorMessagePane();
		
		// Task state changes are reported on the FX application thread, so setData and the
		// indicator calls can touch the scene graph from inside this listener.
		task.stateProperty().addListener(new ChangeListener<Worker.State>() {
			@Override
			public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue) {
				if(newValue.equals(Worker.State.RUNNING)) pimp.showProgressIndicator(true);
				
				if (newValue.equals(Worker.State.SUCCEEDED)) {
					ObservableList data = task.getValue();
					if(data != null) setData(data);
					else setData(FXCollections.emptyObservableList());
					pimp.showProgressIndicator(false);
				}
			}
		});
		
		new Thread(task).start();
		
		return task;
		
	}
	
}

/*
 * Runs the waitlist panel, which shows a list of archive files with a custom cell, a status line
 * with the track count, and a current-track area whose round cover spins while the player runs.
 * Drags of tracks, groups or albums onto the pane are sent to JukeboxManager, not added to the
 * list view, so the list only shows them once setWaitlistItems installs a new list. Backspace on
 * the list and removeWaitlistItem delete entries from the shown list. initialize must run before
 * setActualPlayerStarted or setActualPlayerStopped, because it creates the rotation they use.
 */
package com.solvato.jukebox.waitlist.controller;

import com.solvato.id3.FileArchiveFile;
import com.solvato.id3.FileArchiveGroup;
import com.solvato.jukebox.library.model.Track;
import com.solvato.jukebox.library.tracksmode.view.AlbumDataFormat;
import com.solvato.jukebox.library.tracksmode.view.FileArchiveGroupDataFormat;
import com.solvato.jukebox.library.tracksmode.view.TrackDataFormat;
import com.solvato.jukebox.main.controller.JukeboxManager;
import com.solvato.jukebox.util.CoverUtils;
import com.solvato.jukebox.util.UMController_AC;
import com.solvato.jukebox.waitlist.view.WaitlistViewFileArchiveFileCell;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.RotateTransition;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

public class WaitlistViewController extends UMController_AC
{
	public ListView<FileArchiveFile>	waitlistView;
	public ImageView					currentTrackCover;
	public Label						currentTrackTitle;
	public Label						currentTrackArtist;
	public Label						currentTrackTime;
	public StackPane					waitlistPane;
	public Label						addToWaitlistLabel;
	public Label						statusLabel;
	/**
	 * Created in initWaitListView, so it is null until initialize has run, and play or stop before
	 * then throws NullPointerException.
	 */
	private RotateTransition			rt;			// used for rotating cover

	public void initialize (URL location, ResourceBundle resources)
	{
		initWaitListView();

	}

	/**
	 * Appends through the manager rather than the list view, so the item is shown only after the
	 * manager's list is installed with setWaitlistItems.
	 */
	public void addFileArchiveFile (FileArchiveFile faf)
	{
		JukeboxManager.getInstance().addToWaitlistEnd(faf);
	}

	private void initWaitListView ()
	{
		// Placeholder so getItems works before the first setWaitlistItems; it has no change
		// listener, so removals from it do not refresh the count.
		waitlistView.setItems(FXCollections.observableArrayList());
		waitlistView.setCellFactory(listView ->
			new WaitlistViewFileArchiveFileCell());
		initDND();

		// initialize rotating animation for cover
		rt = new RotateTransition(Duration.millis(2000), currentTrackCover);
		// One turn per 2000 ms with a linear interpolator gives a steady 180 degrees per second,
		// repeated until stopped.
		rt.setCycleCount(Animation.INDEFINITE);
		rt.setFromAngle(0);
		rt.setToAngle(360);
		rt.setInterpolator(Interpolator.LINEAR);

		// Stays hidden until a drag carrying an accepted format enters the pane.
		addToWaitlistLabel.setVisible(false);
	}

	private void initDND ()
	{
		waitlistPane.setOnDragOver(new EventHandler<DragEvent>()
		{
			@Override
			public void handle (DragEvent event)
			{
				Set<DataFormat> types = event.getDragboard().getContentTypes();
				if(types.contains(TrackDataFormat.dataFormat) || types.contains(FileArchiveGroupDataFormat.dataFormat) || types.contains(AlbumDataFormat.dataFormat))
				{
					// Only COPY is offered, and only for the three formats, so other drags get no
					// drop and onDragDropped is not called for them.
					event.acceptTransferModes(TransferMode.COPY);
				}
				event.consume();
			}
		});
		waitlistPane.setOnDragEntered(new EventHandler<DragEvent>()
		{
			@Override
			public void handle (DragEvent event)
			{
				Set<DataFormat> types = event.getDragboard().getContentTypes();
				if(types.contains(TrackDataFormat.dataFormat) || types.contains(FileArchiveGroupDataFormat.dataFormat) || types.contains(AlbumDataFormat.dataFormat))
				{
					// Dims the list behind the label; the exit handler tests the same formats, so
					// it restores opacity 1.0 for exactly the drags dimmed here.
					waitlistView.setOpacity(0.3);
					addToWaitlistLabel.setVisible(true);
					addToWaitlistLabel.setText("\uf055");
				}
			}
		});
		waitlistPane.setOnDragExited(new EventHandler<DragEvent>()
		{
			@Override
			public void handle (DragEvent event)
			{
				Set<DataFormat> types = event.getDragboard().getContentTypes();
				if(types.contains(TrackDataFormat.dataFormat) || types.contains(FileArchiveGroupDataFormat.dataFormat) || types.contains(AlbumDataFormat.dataFormat))
				{
					waitlistView.setOpacity(1.0);
					addToWaitlistLabel.setVisible(false);
				}
			}
		});

		waitlistPane.setOnDragDropped(new EventHandler<DragEvent>()
		{
			@Override
			public void handle (DragEvent event)
			{

				// Track is tested before group, so content carrying both formats is handled as a
				// track. An album is a group and is handled as one.
				Set<DataFormat> types = event.getDragboard().getContentTypes();
				if(types.contains(TrackDataFormat.dataFormat))
				{

					// The cast relies on the content under the track format being a Track.
					Track albumTrack = ((Track)event.getDragboard().getContent(TrackDataFormat.dataFormat));
					// The waitlist holds archive files, so the track is queued as one.
					FileArchiveFile faf = new FileArchiveFile();
					// Only artist, title and length are copied; any other field keeps what the
					// no-arg constructor set.
					faf.setArtist(albumTrack.getArtist());
					faf.setTitle(albumTrack.getTitle());
					faf.setLength(albumTrack.getLength());
					addFileArchiveFile(faf);
					// Reports success to the drag source.
					event.setDropCompleted(true);
				}
				else if(types.contains(FileArchiveGroupDataFormat.dataFormat) || types.contains(AlbumDataFormat.dataFormat))
				{
					// When both group and album formats are present, the group format is read.
					FileArchiveGroup fileArchiveGroup = (FileArchiveGroup)event.getDragboard().getContent(types.contains(FileArchiveGroupDataFormat.dataFormat) ? FileArchiveGroupDataFormat.dataFormat : AlbumDataFormat.dataFormat);
					// The manager expands the group into its files, which are then appended one by
					// one in the returned order.
					ArrayList<? extends FileArchiveFile> filesForGroup = JukeboxManager.getInstance().getFilesForGroup(fileArchiveGroup);
					// Each track is queued through the manager, as a single add is, so the
					// provider's waitlist holds it and its next update keeps it.
					for(FileArchiveFile faf : filesForGroup) addFileArchiveFile(faf);
					event.setDropCompleted(true);
				}
				else
				{
					// Any other content is reported as not completed.
					event.setDropCompleted(false);
				}

			}
		});
		waitlistView.setOnKeyReleased(new EventHandler<KeyEvent>()
		{
			@Override
			public void handle (KeyEvent event)
			{
				// Fires only while the list view has focus.
				if(event.getCode().equals(KeyCode.BACK_SPACE))
				{
					removeSelectedItem();
				}

			}
		});

	}

	/**
	 * The listener is attached before the list is shown, so every later change refreshes the
	 * count, and installing the list refreshes it once. The list is set inside runLater, so this
	 * method can be called off the FX thread.
	 */
	public void setWaitlistItems (ArrayList<? extends FileArchiveFile>waitList)
	{
		// A new observable list with the given elements, so later changes to the caller's list are
		// not seen here.
		ObservableList<FileArchiveFile> list = FXCollections.observableArrayList(waitList);
		list.addListener(new ListChangeListener()
		{
			@Override
			public void onChanged (Change change)
			{
				// Fires on any change, including removals by backspace or removeWaitlistItem.
				refreshStatus();
			}
		});
		Platform.runLater(() ->
		{
			waitlistView.setItems(list);
			refreshStatus();
		});
	}

	private void removeSelectedItem ()
	{
		// The selection model returns -1 when no row is selected.
		int selectedIndex = waitlistView.getSelectionModel().getSelectedIndex();
		// nothing selected
		if(selectedIndex < 0)
		{
			return;
		}
		// Only the shown list changes here; the listener then updates the count.
		waitlistView.getItems().remove(selectedIndex);

	}

	private void refreshStatus ()
	{
		int count = waitlistView.getItems().size();
		// For example, three items give "3 tracks"; this replaces any text set by setStatus.
		statusLabel.setText(String.format("%s tracks", count));
	}

	public void setCurrentTrack (final FileArchiveFile item)
	{
		// A null item leaves the previous track's display in place.
		if(item != null)
		{
			currentTrackArtist.setText(item.getArtist());
			currentTrackTitle.setText(item.getTitle());
			currentTrackTime.setText(item.getLengthStr());
			currentTrackCover.setImage(CoverUtils.getCover(item));
			double coverSize = currentTrackCover.getFitHeight();
			// A square whose side equals the fit height, with arcs as large as the side, is a
			// circle; a fit height of 100 gives a circle of diameter 100.
			Rectangle clip = new Rectangle(coverSize, coverSize);
			clip.setArcWidth(coverSize);
			clip.setArcHeight(coverSize);
			currentTrackCover.setClip(clip);
			// snapshot the rounded image.
			SnapshotParameters parameters = new SnapshotParameters();
			parameters.setFill(Color.TRANSPARENT);
			WritableImage image = currentTrackCover.snapshot(parameters, null);
			// remove the rounding clip.
			currentTrackCover.setClip(null);
			// store the rounded image in the imageView.
			currentTrackCover.setImage(image);

		}
	}

	/**
	 * Nothing to do here; all setup runs in initialize.
	 */
	@Override
	public void initView ()
	{
	}

	public void setStatus (String status)
	{
		// Kept only until the next list change, when refreshStatus overwrites it.
		statusLabel.setText(status);
	}

	public void removeWaitlistItem (FileArchiveFile fileArchiveFile)
	{
		// Locks the items list, which only excludes other code locking the same object.
		synchronized(waitlistView.getItems())
		{
			waitlistView.getItems().remove(fileArchiveFile);
		}

	}

	public void setActualPlayerStopped ()
	{
		// Stops the spin; a later play starts again from 0 degrees.
		rt.stop();
	}

	public void setActualPlayerStarted ()
	{
		rt.play();

	}
}

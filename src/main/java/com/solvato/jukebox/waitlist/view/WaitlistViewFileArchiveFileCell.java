/*
 * List cell showing a waitlist file's title above its artist, with the cover spanning both rows on
 * the left. Each update with an item records the cell in a static map keyed by that item, so other
 * code can find the cell showing a given file. A private removal animation slides the cell left by
 * its own width while fading it out, then runs a callback.
 */
package com.solvato.jukebox.waitlist.view;

import com.solvato.id3.FileArchiveFile;
import com.solvato.jukebox.util.CoverUtils;

import java.util.HashMap;
import java.util.logging.Logger;

import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.TranslateTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;
import javafx.util.Duration;

import org.tbee.javafx.scene.layout.MigPane;

public class WaitlistViewFileArchiveFileCell extends ListCell<FileArchiveFile>
{
	public static final int			COVER_SIZE	= 64;

	private final ImageView			imageView;
	/**
	 * The last cell updated with an item wins; entries are never removed here, so a reused cell
	 * stays mapped under the items it showed before. Lookups depend on FileArchiveFile equals and
	 * hashCode.
	 */
	public static HashMap<FileArchiveFile, WaitlistViewFileArchiveFileCell> cells = new HashMap<>();

	private final MigPane			pane;
	private final Label				artistLabel;
	private final Label				titleLabel;
	private Logger					logger		= Logger.getLogger(this.getClass().getName());

	public WaitlistViewFileArchiveFileCell ()
	{
		// Columns are a 12-pixel gap, the cover, another 12-pixel gap and a growing text column;
		// the title row aligns to its bottom and the artist row to its top, so the two lines meet
		// in the middle.
		pane = new MigPane("ins 0, gap 0, fill", "12![]12![fill,grow]", "[grow,bottom][top,grow]");
		artistLabel = new Label();
		artistLabel.getStyleClass().addAll("artist");
		titleLabel = new Label();
		titleLabel.getStyleClass().addAll("title");
		imageView = new ImageView();
		imageView.getStyleClass().addAll("cover");
		imageView.setFitWidth(COVER_SIZE);
		// Width is fixed at 64 and the height follows the picture's ratio.
		imageView.setPreserveRatio(true);

		pane.add(titleLabel, "cell 1 0,growx");
		pane.add(artistLabel, "cell 1 1,growx");
		pane.add(imageView, "cell 0 0, spany 2");
		setGraphic(pane);
	}

	private void startRemoveCellAnimation (final Runnable postTask)
	{
		TranslateTransition moveTransition = new TranslateTransition(Duration.millis(400), this);
		// Moves by the full width, so a 300-pixel-wide cell ends at x -300; the 300 ms fade
		// finishes before the 400 ms move, and the callback runs when both are done.
		moveTransition.setToX(-1 * getWidth());
		FadeTransition fadeTransition = new FadeTransition(Duration.millis(300), this);
		fadeTransition.setToValue(0);
		ParallelTransition parallelTransition = new ParallelTransition();
		parallelTransition.getChildren().addAll(moveTransition, fadeTransition);
		parallelTransition.setOnFinished(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle (ActionEvent event)
			{
				if(postTask != null)
				{
					postTask.run();
				}
			}
		});
		parallelTransition.play();
	}

	@Override
	protected void updateItem (final FileArchiveFile waitListItem, boolean empty)
	{
		super.updateItem(waitListItem, empty);
		// fill Cell
		if(empty || waitListItem == null)
		{
			// A reused cell is cleared so it shows no earlier entry.
			artistLabel.setText("");
			titleLabel.setText("");
			imageView.setImage(null);
		}
		else
		{
			cells.put(waitListItem, this);
			artistLabel.setText(waitListItem.getArtist());
			titleLabel.setText(waitListItem.getTitle());
			imageView.setImage(CoverUtils.getCover(waitListItem));
		}
		return;
	}

	public Label getArtistLabel ()
	{
		return artistLabel;
	}

}

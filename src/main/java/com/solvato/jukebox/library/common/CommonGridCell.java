/*
 * Renders one group in a grid as a rounded square cover above a name label and a description
 * label, stacked in a single column. The grid recycles the cell, and updateItem fills or clears
 * the labels and cover each time, taking the cover from the shared group cover service. A press
 * records the pointer's scene Y position. A release calls the subclass's handleMouseReleased only
 * when the pointer moved at most 10 pixels vertically and the cell holds a group, so a scrolling
 * drag does not count as a tap.
 */
package com.solvato.jukebox.library.common;

import com.solvato.id3.FileArchiveGroup;
import com.solvato.jukebox.library.covercreator.FileArchiveGroupCoverCreatorService;

import javafx.event.EventHandler;
import javafx.scene.CacheHint;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.shape.Rectangle;

import org.controlsfx.control.GridCell;
import org.controlsfx.control.GridView;
import org.tbee.javafx.scene.layout.MigPane;

public abstract class CommonGridCell extends GridCell<FileArchiveGroup> {

	private static final double COVER_BORDER_RADIUS = 4.0;

	private final Label nameLabel;
	private final Label descriptionLabel;
	private final ImageView imageView;
	private final MigPane container;

	private final FileArchiveGroupCoverCreatorService coverService;
	
	protected FileArchiveGroup fileArchiveGroup;
	
	private GridView playlistsGrid;
	
	/**
	 * Scene Y position of the last press, compared on release to tell a tap from a scroll.
	 */
	private double touchStartY = 0;

	
	public CommonGridCell(GridView playlistsGrid) {
		this.playlistsGrid = playlistsGrid;

		this.coverService = FileArchiveGroupCoverCreatorService.getInstance();
		
		this.container = new MigPane("ins 0, gap 0, flowy", "[fill,grow]", "[][][]");
		this.container.getStyleClass().addAll("playlist", "empty");
		
		this.nameLabel = new Label();
		this.nameLabel.getStyleClass().addAll("name");
		this.nameLabel.setCache(true);
		
		this.descriptionLabel = new Label();
		this.descriptionLabel.getStyleClass().addAll("description");
		this.descriptionLabel.setCache(true);
		
		this.imageView = new ImageView();
		this.imageView.getStyleClass().addAll("cover");
		this.imageView.setFitWidth(CommonGridViewController.COVER_GRID_CELL_WIDTH);
		this.imageView.setPreserveRatio(true);
		this.imageView.setSmooth(false);
		this.imageView.setCache(true);
		this.imageView.setCacheHint(CacheHint.QUALITY);
		
		/* create a rect node to round the corners */
		Rectangle r = new Rectangle(CommonGridViewController.COVER_GRID_CELL_WIDTH, CommonGridViewController.COVER_GRID_CELL_WIDTH);
		r.setArcWidth(COVER_BORDER_RADIUS);
        r.setArcHeight(COVER_BORDER_RADIUS);
        this.imageView.setClip(r);
        
		// The "!" makes width and height fixed rather than preferred, so every cover takes a 190
		// by 190 square whatever its image's ratio.
		this.container.add(this.imageView, String.format("w %d!,h %d!", (int)CommonGridViewController.COVER_GRID_CELL_WIDTH, (int)CommonGridViewController.COVER_GRID_CELL_WIDTH));
		this.container.add(this.nameLabel, "");
		this.container.add(this.descriptionLabel, "gaptop 2");

		this.container.setCache(true);
        
		this.setGraphic(this.container);
		this.setCache(true);
		
		setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				touchStartY = event.getSceneY();
			}
		});
		
		setOnMouseReleased(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				double scrollDistance = Math.abs(event.getSceneY() - touchStartY);
				// Example: a press at Y 300 and a release at 308 give a distance of 8, which
				// counts as a tap; a release at 320 gives 20, which is treated as scrolling and
				// ignored.
				if(scrollDistance > 10) return;
				if(fileArchiveGroup == null) return;
				
				handleMouseReleased();
			}
		});
	
	}

	public abstract void handleMouseReleased();
	
	
	@Override
	protected void updateItem(FileArchiveGroup fileArchiveGroup, boolean empty) {		
		super.updateItem(fileArchiveGroup, empty);
		// The group is stored before the empty check, so the release handler sees null for an
		// empty cell and ignores clicks on it.
		this.fileArchiveGroup = fileArchiveGroup;
		
		if (empty || this.fileArchiveGroup == null) {
			nameLabel.setText("");
			descriptionLabel.setText("");
			imageView.setImage(null);
		} else {
			nameLabel.setText(this.fileArchiveGroup.getName());
			Image cover = coverService.getCover(this.fileArchiveGroup);
			imageView.setImage(cover);
		}
	}
	
	/**
	 * Returns the image currently shown, which is null for an empty cell; the tracks pane reuses
	 * it as the opened group's cover.
	 */
	public Image getCoverImage() {
		return imageView.getImage();
	}

}

package com.solvato.jukebox.library.covercreator;

import com.solvato.id3.FileArchiveGroup;

import javafx.scene.image.ImageView;

/**
 * Pairs a group with the ImageView that shows it. Both fields are set only in the constructor and
 * have no setters.
 */
public class FAGroupImageViewItem {

	
	private FileArchiveGroup group;
	private ImageView imageView;



	/**
	 * Constructor for FAGroupImageViewItem.
	 */
	public FAGroupImageViewItem(FileArchiveGroup group, ImageView imageView) {
		super();
		this.group = group;
		this.imageView = imageView;
	}

	/**
	 * Getter for FileArchiveGroup
	 * 
	 * @return FileArchiveGroup
	 */
	public FileArchiveGroup getGroup() {
		return group;
	}


	/**
	 * Getter for ImageView
	 * 
	 * @return ImageView
	 */
	public ImageView getImageView() {
		return imageView;
	}
}

/*
 * Drives the overlay that opens when a group in a grid is tapped. showPlaylist loads the group's
 * files from JukeboxManager into the list, fills in the name, the track count and the tapped
 * cell's cover, then scales the content in; a click reaching the overlay root scales it out and
 * hides it. Dragging the cover carries the whole group as drag content. Adding the selected track
 * first flies its cover to the waitlist and only then appends the track there. As a listener of
 * the file cover service, the controller refreshes rows whose covers arrive later.
 */
package com.solvato.jukebox.library.common;

import com.solvato.id3.FileArchiveFile;
import com.solvato.id3.FileArchiveGroup;
import com.solvato.jukebox.library.covercreator.FileArchiveFileCoverService;
import com.solvato.jukebox.library.covercreator.FileArchiveFileItemCoverCreatorServiceListener;
import com.solvato.jukebox.library.playlistsmode.view.FileArchiveFileListCell;
import com.solvato.jukebox.library.tracksmode.view.FileArchiveGroupDataFormat;
import com.solvato.jukebox.library.view.AddTrackMenu2;
import com.solvato.jukebox.main.controller.JukeboxManager;
import com.solvato.jukebox.util.ControllerManager;
import com.solvato.jukebox.util.CoverUtils;
import com.solvato.jukebox.util.UMController_AC;
import com.solvato.jukebox.waitlist.controller.WaitlistViewController;
import com.solvato.jukebox.waitlist.view.WaitlistViewFileArchiveFileCell;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.ParallelTransition;
import javafx.animation.RotateTransition;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.DataFormat;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import org.controlsfx.control.GridCell;
import org.tbee.javafx.scene.layout.fxml.MigPane;

/* Shows the tracks of the selected group in a listview. */
public class TracksPaneViewController extends UMController_AC implements FileArchiveFileItemCoverCreatorServiceListener {

	private static final Number MAX_HEIGHT = 600; 

	public ListView tracksListView;
	
	public MigPane content;
	public MigPane tracksPaneViewRoot;

	public Button addToPlaylistButton;
	
	public Label nameLabel;
	public Label descriptionLabel;
	public ImageView cover;
	
	/**
	 * The group currently shown, which the cover drag puts on the dragboard; it stays null until
	 * showPlaylist first runs.
	 */
	private FileArchiveGroup fileArchiveGroup;
	
	/**
	 * The current open animation, kept so a new open can stop it first; hideAlbum builds its own
	 * local timeline instead.
	 */
	private Timeline timeline;
	
	public void initialize(URL location, ResourceBundle resources) {
		// Mouse clicks that reach the overlay root close it.
		tracksPaneViewRoot.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				hideAlbum();
			}
		});
		
		// One menu instance is shared by every list cell the factory creates; its action adds the
		// list's selected track to the waitlist.
		final AddTrackMenu2 menu = new AddTrackMenu2(this::addSelectedFileArchiveFileToWaitlist);
		
		tracksListView.setCellFactory(cell -> new FileArchiveFileListCell(menu)); 
		
		
		/* Dragging the cover drags the whole group */
		cover.setOnDragDetected(new EventHandler<MouseEvent>() {
		    @Override
		    public void handle(MouseEvent event) {
		    	// Only COPY is offered as a transfer mode, so drop targets must accept COPY to
		    	// receive the group.
		    	Dragboard db = cover.startDragAndDrop(TransferMode.COPY);

		    	// When no cover is loaded, no drag image is set and the platform's default drag
		    	// feedback is used.
		    	if(cover.getImage() != null) db.setDragView(cover.getImage(), event.getX(), event.getY());
		    	Map<DataFormat, Object> cont = new HashMap<DataFormat, Object>();
		    	cont.put(FileArchiveGroupDataFormat.dataFormat, fileArchiveGroup);
                db.setContent(cont);

		        // Consuming the event stops parent nodes from handling the same drag detection.
		        event.consume();
		    }
		 });
		
		FileArchiveFileCoverService.getInstance().addCoverCreaterListener(this);
	}
	
	
	public void addSelectedFileArchiveFileToWaitlist() {
		System.out.println("tracksListView.hashCode() = " + tracksListView.hashCode());
		// Works on the list's current selection; with nothing selected it returns without
		// animating or adding anything.
		FileArchiveFile fileArchiveFile = (FileArchiveFile)tracksListView.getSelectionModel().getSelectedItem();
		if(fileArchiveFile == null) return;
		
		
		// The waitlist add runs in the animation's finish callback, so the track appears in the
		// waitlist only after the flying cover lands, 500 ms later.
		showPlaylistTrackToWaitlistAnimation(fileArchiveFile, new Runnable() {
			@Override
			public void run() { 
				ControllerManager.getInstance().getController(WaitlistViewController.class).addFileArchiveFile(fileArchiveFile);
			}});
		
	}
	
	
	@Override
	public void initView() {

	}
	
	
	/**
	 * Stops an open that is still running so two timelines never drive the scale properties at
	 * once. The new timeline makes the root visible and the content scale zero at 1 ms, then grows
	 * the content linearly to full size by 200 ms.
	 */
	private void showOpenAnimation(GridCell cell) {	        
		if(timeline != null) timeline.stop();
		
		timeline = new Timeline();
        timeline.setCycleCount(1);
        timeline.setAutoReverse(false);
        
        timeline.getKeyFrames().addAll(
                new KeyFrame(Duration.millis(1),
                        new KeyValue(tracksPaneViewRoot.visibleProperty(), true),
                        new KeyValue(content.scaleXProperty(), 0),
                        new KeyValue(content.scaleYProperty(), 0)
                ),
                new KeyFrame(Duration.millis(200),
                        new KeyValue(content.scaleXProperty(), 1),
                        new KeyValue(content.scaleYProperty(), 1)
                )
        );

        timeline.play();
	}
	
	
    /**
     * Sets a fresh observable list of the group's files, so the count shown matches the list; for
     * example, 12 files give "12 Tracks".
     */
    public void showPlaylist(FileArchiveGroup fileArchiveGroup, CommonGridCell cell) {
    	this.fileArchiveGroup = fileArchiveGroup;
		
    	ArrayList<? extends FileArchiveFile> files = JukeboxManager.getInstance().getFilesForGroup(fileArchiveGroup);
    	
    	ObservableList<FileArchiveFile> tracks = FXCollections.observableArrayList(files);
        tracksListView.setItems(tracks);
        
    	nameLabel.setText(fileArchiveGroup.getName());
    	descriptionLabel.setText(String.format("%d Tracks", tracks.size()));
    	// The cover is taken from the tapped cell's current image rather than loaded again, so it
    	// is null if that cell had no image yet.
    	cover.setImage(cell.getCoverImage());
    	
    	showOpenAnimation(cell);
    }
    
    
    /**
     * Scale and visibility share the 200 ms keyframe. The scale shrinks smoothly, while the
     * boolean visibility keeps its start value until the frame is reached, so the shrink is seen
     * before the root disappears.
     */
    public void hideAlbum() {
	        Timeline timeline = new Timeline();
	        timeline.setCycleCount(1);
	        timeline.setAutoReverse(false);
	        
	        timeline.getKeyFrames().addAll(
	                new KeyFrame(Duration.millis(200),
	                		new KeyValue(content.scaleXProperty(), 0),
	                        new KeyValue(content.scaleYProperty(), 0),
	                        new KeyValue(tracksPaneViewRoot.visibleProperty(), false)
	                )
	        );

	        timeline.play();
    }

    /**
     * Another close variant: it hides the list at once and shrinks the content's maximum width and
     * height to zero over 200 ms, leaving the root visible.
     */
    public void hideAlbum3() {
        Timeline timeline = new Timeline();
        timeline.setCycleCount(1);
        timeline.setAutoReverse(false);
        
        timeline.getKeyFrames().addAll(
                new KeyFrame(Duration.millis(0),
                        new KeyValue(tracksListView.visibleProperty(), false)
                ),
                new KeyFrame(Duration.millis(200),
                        new KeyValue(content.maxWidthProperty(), 0),
                        new KeyValue(content.maxHeightProperty(), 0)
                )
        );

        timeline.play();
    }
    
    
    /**
     * Flies a copy of the track's cover from its row in the list to the end of the waitlist,
     * spinning as it goes, then removes the copy and runs finishedCallback.
     */
    private void showPlaylistTrackToWaitlistAnimation(FileArchiveFile albumTrack, Runnable finishedCallback) {
    	Image trackCover = CoverUtils.getCover(albumTrack);
    	
    	ImageView iv = new ImageView(trackCover);
    	iv.setFitWidth(64);
    	iv.setPreserveRatio(true);
    	
    	// The flying image is laid over the scene by adding it to the root StackPane, and it is
    	// positioned only through its translate properties.
    	StackPane root = (StackPane)JukeboxManager.getInstance().getScene().getRoot();
    	root.getChildren().add(iv);
    	
    	StackPane waitlistPane = ControllerManager.getInstance().getController(WaitlistViewController.class).waitlistPane;
                
        //Get Bounds of waitlist pane representing target coordinates of animation 
    	Bounds waitlistPaneBounds = waitlistPane.localToScene(waitlistPane.getBoundsInLocal());
    	
    	//Get Bounds of selected cell representing start coordinates of animation
    	FileArchiveFileListCell trackListCell = FileArchiveFileListCell.cells.get(albumTrack);
    	// Start point: the scene bounds of the cover in the list cell that currently shows this
    	// track, found by track in FileArchiveFileListCell.cells.
    	Bounds coverBounds = trackListCell.getImageView().localToScene(trackListCell.getImageView().getLayoutBounds());
        
        ListView waitlistView = ControllerManager.getInstance().getController(WaitlistViewController.class).waitlistView;
        ObservableList<FileArchiveFile> items = waitlistView.getItems();
    	
        WaitlistViewFileArchiveFileCell waitListViewItemCell = null;
        // The target lies just below the last waitlist row when that row has a cell; otherwise it
        // is the waitlist pane's top-left corner. Example: a last row at Y 400 with height 48
        // gives toY 448.
        if(items.size() > 0) {
        	FileArchiveFile lastWaitlistItem = items.get(items.size() - 1);
        	waitListViewItemCell = WaitlistViewFileArchiveFileCell.cells.get(lastWaitlistItem);
        }
        
        Bounds waitListViewItemCellBounds = null;
        double toY = 0;
        double toX = 0;
        if(waitListViewItemCell != null) {
        	waitListViewItemCellBounds = waitListViewItemCell.localToScene(waitListViewItemCell.getLayoutBounds());
        	toX = waitListViewItemCellBounds.getMinX();
    		toY = waitListViewItemCellBounds.getMinY()+waitListViewItemCellBounds.getHeight();	
    	} else {
    		toX = waitlistPaneBounds.getMinX();
    		toY = waitlistPaneBounds.getMinY();
    	}

    	double fromX = coverBounds.getMinX();
    	double fromY = coverBounds.getMinY(); 
    	// The image starts at the row cover's width and ends 64 pixels wide, keeping its ratio
    	// throughout.
    	double fromWidth = coverBounds.getWidth();
    	double toWidth = 64;
            
        // A cycle count of -1 is Animation.INDEFINITE, so the image turns once every 2 seconds
        // until something stops it.
        RotateTransition rt = new RotateTransition(Duration.millis(2000), iv);
        rt.setByAngle(360);
        rt.setCycleCount(-1);
        rt.setInterpolator(Interpolator.LINEAR);
        rt.setAutoReverse(false);
        
        ParallelTransition pp = new ParallelTransition();
        
        // The image moves from the start bounds to the target with ease-out over 500 ms; at 2000
        // ms per turn, it rotates about 90 degrees before landing.
        Timeline tt = new Timeline();
        tt.getKeyFrames().addAll(
        		new KeyFrame(Duration.millis(0),
	                    new KeyValue(iv.translateXProperty(), fromX),
	                    new KeyValue(iv.translateYProperty(), fromY),
	                    new KeyValue(iv.fitWidthProperty(), fromWidth),
	                    new KeyValue(iv.visibleProperty(), true)
        		),
        		new KeyFrame(Duration.millis(500),
                        new KeyValue(iv.translateXProperty(), toX, Interpolator.EASE_OUT),
                        new KeyValue(iv.translateYProperty(), toY, Interpolator.EASE_OUT),
                        new KeyValue(iv.fitWidthProperty(), toWidth, Interpolator.EASE_OUT)
                )
        );
        tt.setOnFinished(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// The rotation never finishes on its own, so the parallel transition is stopped
				// here when the movement ends; otherwise the image would keep animating.
				pp.stop();
				iv.setVisible(false);
				// The flown image has done its work and leaves the scene.
				root.getChildren().remove(iv);
				if(finishedCallback != null) finishedCallback.run();
			}
		});

        
        pp.getChildren().addAll(tt, rt);
        pp.play();
    }
	

	@Override
	public void coverCreated(FileArchiveFile fileArchiveFile) {
    	// Cover updates are ignored while the list is hidden.
    	if(!tracksListView.isVisible()) return; 
		
    	ObservableList items = tracksListView.getItems();
    	int indexOf = items.indexOf(fileArchiveFile);
    	// The replace is posted to the FX thread with an index taken now, so it checks that the
    	// track still stands there, as another group can have been opened meanwhile.
    	if(indexOf >= 0) Platform.runLater(() -> {
    		if(indexOf < items.size() && items.get(indexOf) == fileArchiveFile) items.set(indexOf, fileArchiveFile);
    	});
	}

}

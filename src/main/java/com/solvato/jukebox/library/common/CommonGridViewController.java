/*
 * Base controller for the cover grids. It sizes the injected GridView, makes each cell a
 * FileArchiveGroupGridCell, and fills the grid through the inherited background load, which ends
 * in setData. It registers with the group cover service when constructed; when a cover is
 * finished, it re-sets that group at its index so the grid redraws the cell. Opening a group is
 * forwarded to the tracks pane.
 */
package com.solvato.jukebox.library.common;

import com.solvato.id3.FileArchiveGroup;
import com.solvato.jukebox.library.covercreator.FileArchiveGroupCoverCreatorService;
import com.solvato.jukebox.library.covercreator.FileArchiveGroupCoverCreatorServiceListener;
import com.solvato.jukebox.library.playlistsmode.view.FileArchiveGroupGridCell;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;

import org.controlsfx.control.GridView;

public abstract class CommonGridViewController<T> extends CommonDataController implements FileArchiveGroupCoverCreatorServiceListener {
    
	public static final double COVER_GRID_CELL_WIDTH = 190;
	public static final double COVER_GRID_CELL_HEIGHT = 210;
	public static final double COVER_GRID_CELL_SPACING = 6;
	    
	
	@FXML public TracksPaneView tracksPaneView;
	
	@FXML public GridView<T> gridView;

	
	public CommonGridViewController() {
		FileArchiveGroupCoverCreatorService.getInstance().addCoverCreaterListener(this);
	}
	
	
	public void initialize(URL location, ResourceBundle resources) {
    	initGridView();
    	
    	gridView.setCellFactory(col -> new FileArchiveGroupGridCell(getGridView(), this)); 
	}
    

    @Override
	public void coverCreated(FileArchiveGroup fileArchiveGroup) {
    	GridView gridView = getGridView();
    	if(gridView == null) return;

    	if(gridView.isVisible()) {
			int indexOf = getGridView().getItems().indexOf(fileArchiveGroup);
	    	// Setting the same element fires a list replace change, which makes the GridView run
	    	// updateItem again and pick up the new cover. indexOf gives -1 when the group is not
	    	// among the items.
	    	if(indexOf >= 0) gridView.getItems().set(indexOf, fileArchiveGroup);
    	}
	}

	@Override
	public void initView() {
		loadData();
	}
	

	public GridView<T> getGridView() {
		return gridView;
	}
	
   
    @Override
	protected void setData(ObservableList data) {
    	getGridView().setItems(data);
	}
    
	public void initGridView() {
    	getGridView().setCellWidth(COVER_GRID_CELL_WIDTH);
    	getGridView().setCellHeight(COVER_GRID_CELL_HEIGHT);
    	getGridView().setHorizontalCellSpacing(COVER_GRID_CELL_SPACING);
    	getGridView().setVerticalCellSpacing(COVER_GRID_CELL_SPACING);
	}
	

    public void showPlaylist(FileArchiveGroup fileArchiveGroup, CommonGridCell cell) {
    	tracksPaneView.getController().showPlaylist(fileArchiveGroup, cell);
    }
	
    	
}

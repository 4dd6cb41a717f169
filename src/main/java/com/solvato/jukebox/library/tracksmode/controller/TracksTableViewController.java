/*
 * Shows the library's tracks in a JavaFX table and lets the user queue one onto the waitlist.
 * `initialize` sets up how each column gets its value and width, and wires the selection, mouse
 * and key handlers to a shared add-track menu. Choosing the menu entry or pressing Enter flies the
 * track's cover towards the waitlist pane, and only after that 500 ms animation adds the file
 * there. `initView` loads the data through the base class's task and then sorts by play count. The
 * cover service calls back into `coverCreated`, which re-sets that row's item so the table redraws
 * it with the new cover.
 */
package com.solvato.jukebox.library.tracksmode.controller;

import com.sun.glass.ui.Application;
import com.sun.glass.ui.GlassRobot;
import com.solvato.id3.FileArchiveFile;
import com.solvato.jukebox.library.common.CommonDataController;
import com.solvato.jukebox.library.covercreator.FileArchiveFileCoverService;
import com.solvato.jukebox.library.covercreator.FileArchiveFileItemCoverCreatorServiceListener;
import com.solvato.jukebox.library.tracksmode.view.CoverCell;
import com.solvato.jukebox.library.tracksmode.view.NoColumn;
import com.solvato.jukebox.library.tracksmode.view.TracksTableView;
import com.solvato.jukebox.library.util.DateUtil_HC;
import com.solvato.jukebox.library.view.AddTrackMenu2;
import com.solvato.jukebox.main.controller.JukeboxManager;
import com.solvato.jukebox.util.ControllerManager;
import com.solvato.jukebox.util.CoverUtils;
import com.solvato.jukebox.waitlist.controller.WaitlistViewController;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.ParallelTransition;
import javafx.animation.RotateTransition;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;
import javafx.util.Duration;

public class TracksTableViewController extends CommonDataController
    implements FileArchiveFileItemCoverCreatorServiceListener {

  /**
   * Reads the pointer's global screen position, which the selection listener compares with the
   * selected row's screen rectangle.
   */
  private static final GlassRobot robot = Application.GetApplication().createRobot();
  /**
   * The same singleton instance supplies each cover cell value and receives this controller as a
   * cover-created listener in `initialize`.
   */
  private final FileArchiveFileCoverService coverService;
  public TableView<FileArchiveFile> tracksTable;
  public TableColumn artistColumn;
  public TableColumn titleColumn;
  public TableColumn<FileArchiveFile, String> lengthColumn;
  public TableColumn noColumn;
  public TableColumn<FileArchiveFile, String> playCountColumn;
  public TableColumn lastPlayedColumn;
  public TableColumn<FileArchiveFile, Image> coverColumn;
  public TracksTableView tracksListView;
  public StackPane tracksTableView;
  /**
   * Y position of the last mouse press in table coordinates. The release handler measures against
   * it to tell a tap from a scroll.
   */
  private double touchStartY = 0;
  private Logger logger = Logger.getLogger(getClass().getName());
  private Label noSearchResultsLabel;
  private Label noTracksLabel;
  private AddTrackMenu2 menu;
  /**
   * Only recomputed when a cover cell is found for the selected row. Otherwise the previous
   * selection's value still decides whether the menu opens at the pointer.
   */
  private boolean mouseInCell;

  public TracksTableViewController() {
    coverService = FileArchiveFileCoverService.getInstance();
  }

  /**
   * Creates the menu and both placeholder labels that the setters and handlers use later, so it
   * must run before any of them.
   */
  public void initialize(URL location, final ResourceBundle resources) {
    // The menu's action is `addSelectedTrackToWaitlist`, so it acts on whatever row is selected
    // when it is chosen.
    menu = new AddTrackMenu2(this::addSelectedTrackToWaitlist);
    noSearchResultsLabel = new Label("No Search Results");
    noSearchResultsLabel.getStyleClass().add("noSearchResults");
    noTracksLabel = new Label("No Tracks");
    noTracksLabel.getStyleClass().add("noTracks");
    // The placeholder appears while the items are empty or null. `setTracks` restores this label,
    // and `setSearchResultTracks` swaps in the search one.
    tracksTable.setPlaceholder(noTracksLabel);
    artistColumn.setCellValueFactory(new PropertyValueFactory("artist"));
    titleColumn.setCellValueFactory(new PropertyValueFactory("title"));
    lengthColumn.setStyle("-fx-text-align:right;");
    // Builds a fresh, unobserved property on each request, so the text reflects `getLengthStr` at
    // the moment the cell asks for it.
    lengthColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<FileArchiveFile, String>, ObservableValue<String>>() {
      @Override
      public ObservableValue<String> call(final TableColumn.CellDataFeatures<FileArchiveFile, String> param) {
        return new SimpleStringProperty(param.getValue()
            .getLengthStr());
      }
    });
    lengthColumn.setPrefWidth(70);
    lengthColumn.setMaxWidth(200);
    lengthColumn.setMinWidth(70);
    // The cover is read once per cell request. `coverCreated` forces a new request when the
    // service reports a cover for a track.
    coverColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<FileArchiveFile, Image>, ObservableValue<Image>>() {
      @Override
      public ObservableValue<Image> call(final TableColumn.CellDataFeatures<FileArchiveFile, Image> param) {
        return new SimpleObjectProperty(coverService.getCover(param.getValue()));
      }
    });
    // Cover cells are also looked up by row index through `CoverCell.cells`, for positioning the
    // menu and the start of the flight animation.
    coverColumn.setCellFactory(column -> {
      return new CoverCell();
    });
    coverColumn.setMaxWidth(60);
    coverColumn.setMinWidth(60);
    coverColumn.setPrefWidth(60);
    lastPlayedColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<FileArchiveFile, String>, ObservableValue<String>>() {
      @Override
      public ObservableValue<String> call(final TableColumn.CellDataFeatures<FileArchiveFile, String> param) {
        // The stored last-played value is a long, turned into display text by `DateUtil_HC`.
        return new SimpleStringProperty(DateUtil_HC.getInstance()
                              .longToFormattedDate(param.getValue()
                                                   .getLastPlayed()));
      }
    });
    lastPlayedColumn.setMaxWidth(150);
    lastPlayedColumn.setMinWidth(100);
    playCountColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<FileArchiveFile, String>, ObservableValue<String>>() {
      @Override
      public ObservableValue<String> call(final TableColumn.CellDataFeatures<FileArchiveFile, String> param) {
        return new SimpleStringProperty(String.valueOf(param.getValue()
                                                       .getHits()));
      }
    });
    playCountColumn.setMaxWidth(100);
    playCountColumn.setMinWidth(80);
    playCountColumn.setPrefWidth(80);
    noColumn.setPrefWidth(30);
    noColumn.setMaxWidth(50);
    noColumn.setMinWidth(30);
    noColumn.setCellFactory(column -> {
      return new NoColumn();
    });
    tracksTable.setEditable(true);
    // Columns share the table's width with no horizontal scrolling, each kept within the min and
    // max widths set above.
    tracksTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    tracksTable.getSelectionModel()
        .selectedItemProperty()
        .addListener(new ChangeListener<FileArchiveFile>() {
          @Override
          public void changed(ObservableValue<? extends FileArchiveFile> observable, FileArchiveFile oldValue, FileArchiveFile newValue) {
            // Both coordinates stay 0 when no cover cell is found and `mouseInCell` is false, so
            // the menu then opens at the screen origin.
            double x = 0;
            double y = 0;
            final ObservableList<TablePosition> selectedCells = tracksTable.getSelectionModel()
                .getSelectedCells();
            // A cleared selection shows no menu.
            if(selectedCells == null || selectedCells.size() <= 0) {
              return;
            }
            final TablePosition tablePosition = selectedCells.get(0);
            if(tablePosition.getTableColumn() == null) {
              return;
            }
            CoverCell coverCell = CoverCell.cells.get(tablePosition.getRow());
            if(coverCell != null) {
              final Bounds coverCellScreenBounds = coverCell.localToScreen(coverCell.getLayoutBounds());
              final Bounds tableScreenBounds = tracksTable.localToScreen(tracksTable.getLayoutBounds());
              // Row rectangle in screen space: the table's x and width with the cover cell's y and
              // height. For example, a table at x 100 with width 800 and a cell at y 300 with
              // height 60 give a box from 100 to 900 and 300 to 360, centred at (500, 330).
              final BoundingBox rowBounds = new BoundingBox(tableScreenBounds.getMinX(), coverCellScreenBounds.getMinY(),
                                                            tableScreenBounds.getWidth(), coverCellScreenBounds.getHeight());
              x = rowBounds.getMinX() + (rowBounds.getWidth() / 2);
              y = rowBounds.getMinY() + (rowBounds.getHeight() / 2);
              mouseInCell = rowBounds.contains(robot.getMouseX(), robot.getMouseY());
            }
            // If the pointer is inside the row, the menu opens at the pointer instead of the row's
            // centre.
            if(mouseInCell) {
              x = robot.getMouseX();
              y = robot.getMouseY();
            }
            menu.showMenu(tracksTable, x, y);
          }
        });
    tracksTable.setOnMousePressed(new EventHandler<MouseEvent>() {
      @Override public void handle(MouseEvent event) {
        touchStartY = event.getY();
        // Also hands the menu the press's screen location before any selection change shows it.
        menu.setLocation(event.getScreenX(), event.getScreenY());
      }
    });
    tracksTable.setOnMouseReleased(new EventHandler<MouseEvent>() {
      @Override public void handle(MouseEvent event) {
        // Example: a press at y 120 and release at y 126 gives 6, which counts as a tap. A release
        // at y 135 gives 15 and is ignored.
        double scrollDistance = Math.abs(event.getY() - touchStartY);

        // A drag over more than a few pixels is a scroll, not a tap
        if (scrollDistance > 10) {
          return;
        }

        // A menu already opened, for instance by the selection listener, is left where it is.
        if (!menu.isShowing()) {
          menu.showMenu(tracksTable, event.getScreenX(), event.getScreenY());

        }
      }
    });
    tracksTable.setOnKeyPressed(new EventHandler<KeyEvent>() {
      @Override
      public void handle(KeyEvent event) {
        // Enter takes the same path as the menu entry.
        if(event.getCode().equals(KeyCode.ENTER)) {
          addSelectedTrackToWaitlist();
        }
      }
    });
    FileArchiveFileCoverService.getInstance().addCoverCreaterListener(this);
  }

  /**
   * The file is captured now, so a selection change during the 500 ms flight does not change which
   * file is added.
   */
  public void addSelectedTrackToWaitlist() {
    final FileArchiveFile file = tracksTable.getSelectionModel().getSelectedItem();
    if(file == null) {
      return;
    }
    showAlbumTrackToWaitlistAnimation(file, new Runnable() {
      @Override
      public void run() {
        // Queues the add on the FX thread as a separate step after the animation's finish handler
        // has returned.
        Platform.runLater(new Runnable() {
          @Override
          public void run() {
            ControllerManager.getInstance().getController(WaitlistViewController.class).addFileArchiveFile(file);
          }
        });
      }
    });
  }

  /**
   * Adds a 64-pixel-wide cover image to the scene root and moves it from the selected cover cell
   * towards the waitlist pane, fading and turning it, then removes it before running the callback.
   */
  private void showAlbumTrackToWaitlistAnimation(FileArchiveFile file, final Runnable finishedCallback) {
    final Image trackCover = CoverUtils.getCover(file);
    final ImageView imageView = new ImageView(trackCover);
    imageView.setFitWidth(64);
    imageView.setPreserveRatio(true);
    // The scene root is cast to `StackPane`, so any other root type fails here with a
    // `ClassCastException`.
    StackPane root = (StackPane) JukeboxManager.getInstance().getScene().getRoot();
    root.getChildren().add(imageView);
    final StackPane waitlistPane = ControllerManager.getInstance().getController(WaitlistViewController.class).waitlistPane;

    final Bounds waitlistPaneBounds = waitlistPane.localToScene(waitlistPane.getBoundsInLocal());
    final ObservableList<TablePosition> selectedCells = tracksTable.getSelectionModel().getSelectedCells();
    // With no cover cell for the row, the flight starts from the zero box, that is (0, 0).
    Bounds coverBounds = new BoundingBox(0, 0, 0, 0, 0, 0);
    if(selectedCells != null) {
      final TablePosition tablePosition = selectedCells.get(0);
      CoverCell coverCell = CoverCell.cells.get(tablePosition.getRow());
      if(coverCell != null) {
        coverBounds = coverCell.localToScene(coverCell.getLayoutBounds());
      }
    }

    double fromX = coverBounds.getMinX();
    double fromY = coverBounds.getMinY();
    double toX = waitlistPaneBounds.getMinX();
    // Only the pane's height is used here, not its y position. For a 600-pixel-high pane the
    // target y is 300 + 100 = 400.
    double toY = (waitlistPaneBounds.getHeight() / 2) + 100;

    final Timeline timeline = new Timeline();
    timeline.getKeyFrames()
        .addAll(
            new KeyFrame(
                Duration.millis(0),
                new KeyValue(imageView.translateXProperty(), fromX),
                new KeyValue(imageView.translateYProperty(), fromY)
            ),
            new KeyFrame(
                Duration.millis(500),
                new KeyValue(imageView.translateXProperty(), toX, Interpolator.EASE_OUT),
                new KeyValue(imageView.translateYProperty(), toY, Interpolator.EASE_OUT),
                new KeyValue(imageView.opacityProperty(), 0)

            )
        );
    // The callback hangs on the timeline, which ends after 500 ms.
    timeline.setOnFinished(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent t) {
        // The flown image has done its work and leaves the scene.
        root.getChildren().remove(imageView);
        if(finishedCallback != null) {
          finishedCallback.run();
        }
      }
    });
    RotateTransition rotate = new RotateTransition(Duration.millis(500), imageView);
    rotate.setByAngle(1);
    // When both are set, toAngle takes precedence over byAngle. One turn lasts as long as the
    // flight, so the ParallelTransition finishes with it.
    rotate.setToAngle(360);
    rotate.setCycleCount(1);

    // Starts the flight and the rotation together, so both run over the same 500 ms.
    final ParallelTransition parallel = new ParallelTransition();
    parallel.getChildren().addAll(timeline, rotate);
    parallel.play();
  }

  @Override
  public void initView() {
    // `loadData` comes from the base class and returns a task whose state changes are observed
    // here.
    Task<ObservableList> observableListTask = loadData();
    observableListTask.stateProperty()
        .addListener(new ChangeListener<Worker.State>() {
          @Override
          public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue) {
            // Only success sorts. Placing `playCountColumn` first in the sort order makes it the
            // primary key, and the descending type puts the most-played tracks on top.
            if(newValue.equals(Worker.State.SUCCEEDED)) {
              try {
                tracksTable.getSortOrder()
                    .add(0, playCountColumn);
                playCountColumn.setSortType(TableColumn.SortType.DESCENDING);
              } catch(Exception e) {
                // Any failure while sorting is logged at WARNING with an empty message, and the
                // table stays unsorted.
                logger.log(Level.WARNING, "", e);
              }
            }
          }
        });
  }

  @Override
  public ObservableList getData() {
    // Copies the manager's files into a new observable list, or returns null when there are none
    // to copy.
    List<? extends FileArchiveFile> files = JukeboxManager.getInstance().getAllFiles();
    if(files != null) {
      return FXCollections.observableArrayList(files);
    }
    return null;
  }

  @Override
  protected void setData(ObservableList data) {
    // Null data leaves the table with no items, so the current placeholder shows.
    tracksTable.setItems(data);
  }

  /**
   * Unlike `setSearchResultTracks`, this has no branch for null input. It always puts back the "No
   * Tracks" placeholder.
   */
  public void setTracks(ArrayList<? extends FileArchiveFile> files) {
    final ObservableList<FileArchiveFile> tracks = FXCollections.observableArrayList(files);
    tracksTable.setItems(tracks);
    tracksTable.setPlaceholder(noTracksLabel);
  }

  public void setSearchResultTracks(ArrayList<? extends FileArchiveFile> files) {
    if(files != null) {
      final ObservableList<FileArchiveFile> tracks = FXCollections.observableArrayList(files);
      tracksTable.setItems(tracks);
    }
    else {
      // A null result empties the table, which then shows the "No Search Results" label set just
      // below.
      tracksTable.setItems(null);
    }
    // This placeholder stays in place until `setTracks` swaps the label back.
    tracksTable.setPlaceholder(noSearchResultsLabel);
  }

  @Override
  public void coverCreated(FileArchiveFile track) {
    // Skips a table that is missing or hidden, so covers created meanwhile cause no row update.
    if(tracksTable == null) {
      return;
    }
    if(!tracksTable.isVisible()) {
      return;
    }
    // indexOf relies on FileArchiveFile equality, and the index is taken before the deferred set
    // runs, so the set checks that the track still stands there. A table with no items has no row.
    final ObservableList<FileArchiveFile> items = tracksTable.getItems();
    int indexOf = items == null ? -1 : items.indexOf(track);
    if(indexOf >= 0) {
      // Re-setting the item makes the table refresh the row with the new cover
      Platform.runLater(() -> {
        // Uses identity, not equality. For example, if the track was at index 5 and the list has
        // shrunk to 3 rows, or another object now sits there, nothing is set.
        if(indexOf < items.size() && items.get(indexOf) == track) {
          items.set(indexOf, track);
        }
      });
    }
  }

}

/*
 * Renders one track row, showing its number, cover, title, artist, duration and play statistics,
 * and opens an AddTrackMenu2 for it. The menu opens when the cell becomes selected, or on release
 * after a press that moved no more than 10 pixels vertically. The press handler records where the
 * touch started and the menu location, and the release handler then decides between a tap and a
 * scroll. A static map shared by all instances records which cell last displayed each file.
 */
package com.solvato.jukebox.library.playlistsmode.view;

import com.sun.glass.ui.Application;
import com.sun.glass.ui.GlassRobot;
import com.solvato.id3.FileArchiveFile;
import com.solvato.jukebox.library.covercreator.FileArchiveFileCoverService;
import com.solvato.jukebox.library.util.DateUtil_HC;
import com.solvato.jukebox.library.view.AddTrackMenu2;

import java.util.HashMap;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

import org.tbee.javafx.scene.layout.MigPane;

public class FileArchiveFileListCell extends ListCell<FileArchiveFile> {

    /**
     * Entries are added on every non-empty update and never removed here, so a file maps to the
     * cell that last showed it. Cells are reused, so that cell may now show another file.
     */
    public static HashMap<FileArchiveFile, FileArchiveFileListCell> cells = new HashMap<>();

    private AddTrackMenu2 menu;
    private final Label trackNoLabel;
    private final Label trackLabel;
    private final Label artistLabel;

    private final Label durationLabel;
    private final Label playStatsLabel;
    private final ImageView imageView;
    private final FileArchiveFileCoverService coverService;
    private FileArchiveFile fileArchiveFile;
    /**
     * Set by the enter and exit handlers; it decides whether the selection menu opens at the
     * pointer or at the cell centre.
     */
    private boolean mouseInCell;
    private double touchStartY = 0;
    /**
     * Created once when the class initializes, so the Glass application must already exist at that
     * point; it reads the pointer's screen position.
     */
    private static final GlassRobot robot = Application.GetApplication().createRobot();

    public FileArchiveFileListCell(AddTrackMenu2 menu) {
        this.menu = menu;
        this.coverService = FileArchiveFileCoverService.getInstance();
        StackPane sp = new StackPane();
        // There are four columns: a fixed 25-pixel centred number, the cover, a growing text
        // column and a right-aligned column. The two outer rows grow, which centres the two text
        // rows vertically.
        MigPane pane = new MigPane("ins 0, gap 0", "[25!,center]14![]14![fill,grow]10![right]", "[fill,grow][][][fill,grow]");

        trackNoLabel = new Label();
        trackNoLabel.getStyleClass().addAll("trackNo");

        trackLabel = new Label();
        trackLabel.getStyleClass().addAll("title");

        artistLabel = new Label();
        artistLabel.getStyleClass().addAll("artist");

        durationLabel = new Label();
        durationLabel.getStyleClass().addAll("duration");

        imageView = new ImageView();
        imageView.getStyleClass().addAll("cover");
        imageView.setFitWidth(50);
        imageView.setPreserveRatio(true);

        playStatsLabel = new Label();
        playStatsLabel.getStyleClass().addAll("playStats");


        // The number spans the two middle rows and the cover spans all four.
        pane.add(trackNoLabel, "cell 0 1,spany 2");
        pane.add(imageView, "cell 1 0,spany 4");
        pane.add(trackLabel, "cell 2 1, grow");
        pane.add(artistLabel, "cell 2 2, grow");
        pane.add(durationLabel, "cell 3 1");
        pane.add(playStatsLabel, "cell 3 2");

        StackPane.setAlignment(pane, Pos.CENTER_LEFT);
        setOnMouseEntered(event -> mouseInCell = true);
        setOnMouseExited(event -> mouseInCell = false);
        selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // The listener fires on every change but acts only when the cell becomes selected;
                // deselection shows nothing.
                if (isSelected()) {
                    // Show the menu at the cell's centre, or at the pointer if it is over the cell
                    Bounds bounds = getBoundsInLocal();
                    Bounds screenBounds = localToScreen(bounds);
                    // If the screen bounds have minX 100 and width 300, the menu's x is 100 + 150
                    // = 250.
                    double x = screenBounds.getMinX() + screenBounds.getWidth() / 2.0;
                    double y = screenBounds.getMinY() + screenBounds.getHeight() / 2.0;
                    if (mouseInCell) {
                        x = robot.getMouseX();
                        y = robot.getMouseY();
                    }
                    menu.showMenu(FileArchiveFileListCell.this, x, y);
                }
            }
        });

        setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                touchStartY = event.getY();
                menu.setLocation(event.getScreenX(), event.getScreenY());
            }
        });
        setOnMouseReleased(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // A press at y 20 and a release at y 35 give 15, which counts as a scroll, so
                // nothing opens. A release at y 26 gives 6, which counts as a tap.
                double scrollDistance = Math.abs(event.getY() - touchStartY);

                // A longer vertical drag is a scroll, not a tap; a blank row below the tracks
                // holds no track to add.
                if (scrollDistance > 10 || isEmpty()) {
                    return;
                } else {
                    // This skips a second show when the menu is already open, such as when the
                    // selection listener has opened it.
                    if (!menu.isShowing()) {
                        menu.showMenu(FileArchiveFileListCell.this, event.getScreenX(), event.getScreenY());
                    }
                }
            }
        });

        sp.getChildren().addAll(pane);
        setGraphic(sp);

    }


    public AddTrackMenu2 getMenu() {
        return menu;
    }


    protected void updateItem(FileArchiveFile fileArchiveFile, boolean empty) {
        this.fileArchiveFile = fileArchiveFile;
        super.updateItem(fileArchiveFile, empty);
        // Every label and the image are cleared so a reused cell shows no data left over from its
        // previous item.
        if (empty || fileArchiveFile == null) {
            imageView.setImage(null);
            trackNoLabel.setText("");
            trackLabel.setText("");
            artistLabel.setText("");
            durationLabel.setText("");
            playStatsLabel.setText("");
        } else {
            cells.put(fileArchiveFile, this);

            trackLabel.setText(fileArchiveFile.getTitle());
            artistLabel.setText(fileArchiveFile.getArtist());
            durationLabel.setText(fileArchiveFile.getLengthStr());
            // A file with 3 hits shows "3 times played, last " followed by its formatted
            // last-played date.
            playStatsLabel.setText(String.format("%d times played, last %s",
                    fileArchiveFile.getHits(),
                    DateUtil_HC.getInstance().longToFormattedDate(fileArchiveFile.getLastPlayed())));

            imageView.setImage(coverService.getCover(fileArchiveFile));
        }

    }


    @Override
    public void updateIndex(int index) {
        // The zero-based index is shown one-based, so index 0 displays "1". For an empty row,
        // updateItem clears the number again.
        trackNoLabel.setText(String.valueOf(index + 1));
        super.updateIndex(index);
    }

    public Label getArtistLabel() {
        return artistLabel;
    }

    public ImageView getImageView() {
        return imageView;
    }
}

package com.solvato.jukebox.library.covercreator;

import com.solvato.id3.FileArchiveFile;
import com.solvato.id3.FileArchiveGroup;
import com.solvato.jukebox.main.controller.JukeboxManager;
import com.solvato.jukebox.util.CoverUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;

import javax.imageio.ImageIO;

import org.tbee.javafx.scene.layout.MigPane;

/**
 * Service for creating covers for FileArchiveGroup objects.
 */
public class FileArchiveGroupCoverCreatorService extends CommonCoverService<FileArchiveGroup> {

	/** Size of the cover. */
	public static final double COVER_SIZE = 190;
	/** Scale of the cover. */
	public static final double COVER_SCALE = 2;
	/** Maximum number of Covers per row of a Cover. */
	public static final double MAX_NO_COVERS_PER_ROW = 5;
	/** Minimum number of Covers per row of a Cover. */
	public static final int MIN_NO_COVERS_PER_ROW = 1;
	/** Extension of the cache files. */
	public static final String IMAGE_EXTENSION = "png";
	/** Filename pattern for cached Cover files. */
	private static final String CACHE_FILE_NAME_PATTERN = "fag-%s." + IMAGE_EXTENSION;
	/** Instance of the Cover Service. */
	public static FileArchiveGroupCoverCreatorService instance;
	/**
	 * Static, so registrations belong to the class rather than to the single instance.
	 */
	private static ArrayList<FileArchiveGroupCoverCreatorServiceListener> coverCreatorServiceListeners = new ArrayList<>();
	/** The params for the Snapshot. */
	private SnapshotParameters params = new SnapshotParameters();
	/** The Snapshot. */
	private WritableImage snapshot;

	/**
	 * Constructor for CoverService.
	 */
	private FileArchiveGroupCoverCreatorService() {
		// Areas of the snapshot not painted by the node come out black.
		params.setFill(Color.BLACK);
	}

	/**
	 * Returns the instance of FileArchiveGroupCoverCreatorService. If there is no
	 * instance available a new one will be created.
	 * 
	 * @return FileArchiveGroupCoverCreatorService
	 */
	public static FileArchiveGroupCoverCreatorService getInstance() {
		if (instance == null) {
			instance = new FileArchiveGroupCoverCreatorService();
		}
		return instance;
	}

	/**
	 * Returns a random Color.
	 * 
	 * @return Color
	 */
	public static Color getRandomColor() {
		// Each channel is in 0..254, never 255. For example, a random value of 0.5 gives 5000 %
		// 255 = 155.
		int r = (int) (Math.random() * 10000 % 255);
		int g = (int) (Math.random() * 10000 % 255);
		int b = (int) (Math.random() * 10000 % 255);
		return Color.rgb(r, g, b);
	}

	/**
	 * Calculates the number of covers per row from the number of tracks of the
	 * Cover. The maximum number is bounded.
	 * 
	 * @param noTracks
	 *            Number of tracks
	 * @return int Number of covers per row
	 */
	private static int calcNoCoversPerRow(int noTracks) {
		// 10 tracks give sqrt 3.16, so 3 per row. 0 tracks give 0, which is raised to 1. Since at
		// most 25 tracks are fetched, the cap of 5 is the most the square root can reach.
		int noCoversPerRow = (int) Math.sqrt(noTracks);
		noCoversPerRow = Math.max(MIN_NO_COVERS_PER_ROW, noCoversPerRow);
		noCoversPerRow = (int) Math.min(MAX_NO_COVERS_PER_ROW, noCoversPerRow);
		return noCoversPerRow;
	}

	/**
	 * Builds a COVER_SIZE square in a random colour that darkens from mid-height to the bottom,
	 * with the group name centred in white.
	 */
	private Parent createColorCover(FileArchiveGroup playlistItem) {
		StackPane sp = new StackPane();
		sp.resize(COVER_SIZE, COVER_SIZE);
		sp.setAlignment(Pos.CENTER);

		Canvas canvas = new Canvas(COVER_SIZE, COVER_SIZE);

		Color c = getRandomColor();
		canvas.getGraphicsContext2D().setFill(
				new LinearGradient(COVER_SIZE / 2, 0, COVER_SIZE / 2, COVER_SIZE, false,
						CycleMethod.NO_CYCLE, new Stop(.5, c), new Stop(1, c.darker())));
		canvas.getGraphicsContext2D().fillRect(0, 0, COVER_SIZE, COVER_SIZE);
		Label l = new Label(playlistItem.getName());
		l.setStyle("-fx-font-size: 18px;-fx-text-fill: white;");
		sp.getChildren().addAll(canvas, l);
		sp.requestLayout();
		return sp;
	}

	/**
	 * This method will create a cover image for the given FileArchiveGroup and
	 * store it in the cover cache.
	 * 
	 * @param job
	 *            FileArchiveGroup to create the cover for
	 */
	@Override
	protected void doService(FileArchiveGroup job) {
		try {
			String filename = createCacheFilename(job);
			// A cover is rendered only if no cache file exists yet. Existing files are never
			// rebuilt here.
			if (!coverCache.hasFile(filename)) {

				final Parent coverNode = createCoverGridCover(job);

				// Snapshots must be taken on the FX application thread. The task is handed to
				// runLater and this thread blocks on t.get(), so doService must not run on the FX
				// thread.
				Task<WritableImage> t = new Task<WritableImage>() {
					@Override
					protected WritableImage call() throws Exception {
						// The image is 2 × 190 = 380 px per side to hold the node scaled by
						// COVER_SCALE.
						WritableImage wi = new WritableImage((int) (COVER_SIZE * COVER_SCALE), (int) (COVER_SIZE * COVER_SCALE));
						coverNode.setScaleX(COVER_SCALE);
						coverNode.setScaleY(COVER_SCALE);
						coverNode.setScaleZ(COVER_SCALE);
						// The Scene only gives the node a scene for CSS and layout before the
						// snapshot. It is not kept.
						new Scene(coverNode, COVER_SIZE, COVER_SIZE);
						return coverNode.snapshot(params, wi);

					}
				};

				Platform.runLater(t);
				snapshot = t.get();

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					ImageIO.write(SwingFXUtils.fromFXImage(snapshot, null), IMAGE_EXTENSION, baos);
					InputStream is = new ByteArrayInputStream(baos.toByteArray());
					// Once stored, getCover finds the PNG under the same filename through hasFile.
					coverCache.putFile(is, 0, filename, filename, filename);
				} catch (IOException e) {
					logger.log(Level.WARNING, "", e);
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}

				// Listeners are notified on the FX thread, even when writing the PNG failed. In
				// that case getCover finds no file and queues the group again.
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						fireCoverCreated(job);
					}
				});

			}
		} catch (Exception e) {
			// Render or wait failures are only logged, and listeners are not notified.
			logger.log(Level.WARNING, "", e);
		}
	}

	/**
	 * Creates a Node with some covers as a grid for the given FileArchiveGroup and
	 * all it's tracks.
	 * 
	 * @param fileArchiveGroup
	 *            FileArchiveGroup with tracks
	 * @return Node
	 */
	private Parent createCoverGridCover(FileArchiveGroup fileArchiveGroup) {
		// At most 25 tracks, which makes a grid of at most 5 × 5 tiles.
		int maxVisibleCovers = 25;
		ObservableList<FileArchiveFile> tracks = FXCollections.observableArrayList(
				JukeboxManager.getInstance().getFilesForGroup(fileArchiveGroup, maxVisibleCovers));
		int noCoversPerRow = FileArchiveGroupCoverCreatorService.calcNoCoversPerRow(tracks.size());
		StackPane sp = new StackPane();
		sp.setAlignment(Pos.CENTER);
		sp.setStyle("-fx-background-color: black;-fx-effect: innershadow(gaussian,black,10,0.2,0,0);");

		// Fixed COVER_SIZE square with no insets or gaps, so the tiles touch.
		MigPane mp = new MigPane(String.format("ins 0, gap 0, w %d!, h %d!", (int) COVER_SIZE,
				(int) COVER_SIZE), "[]", "[]");
		mp.setStyle("-fx-background-color: black;-fx-opacity: 1;");

		Region colorLayer = new Region();
		Color c = getRandomColor();
		String style = String.format(
				"-fx-opacity: 0.3; -fx-background-color: rgb(%d,%d,%d);",
				(int) (c.getRed() * 255), (int) (c.getGreen() * 255),
				(int) (c.getBlue() * 255));
		colorLayer.setStyle(style);

		Region textLayer = new Region();
		textLayer.setStyle("-fx-background-color: white;-fx-max-height: 30px;-fx-opacity: .75;-fx-border-color:black;-fx-border-width: .5 0 .5 0;");

		Label textLabel = new Label(fileArchiveGroup.getName().toUpperCase());
		textLabel
				.setStyle("-fx-font-weight: bold;-fx-font-size: 16px;-fx-text-fill: black;-fx-padding: 4px 6px;");

		// With 3 per row, each tile is 190 / 3 ≈ 63.3 px square.
		double singleCoverSize = COVER_SIZE / noCoversPerRow;
		int i = 0;
		for (FileArchiveFile track : tracks) {
			Image img = CoverUtils.getCover(track);
			ImageView iv = new ImageView(img);
			iv.setFitWidth(singleCoverSize);
			iv.setFitHeight(iv.getFitWidth());
			iv.setSmooth(true);

			// A new row starts at every multiple of noCoversPerRow except 0. With 3 per row and 10
			// tracks, indices 3, 6 and 9 start rows 2 to 4, and the last row holds one tile.
			if (i > 0 && i % noCoversPerRow == 0) {
				mp.add(iv, "newline,grow");
			} else {
				mp.add(iv, "grow");
			}
			i++;
		}

		// Stacked bottom to top: the grid, then the white band, then the name, all centred.
		sp.getChildren().addAll(mp, textLayer, textLabel);
		return sp;
	}

	/**
	 * Creates a Node with some covers as a grid for the given FileArchiveGroup and
	 * all it's tracks.
	 * 
	 * @param fileArchiveGroup
	 *            FileArchiveGroup with tracks
	 * @return Node
	 */
	@SuppressWarnings("unused")
	private Parent createCoverGridCover2(FileArchiveGroup fileArchiveGroup) {
		int maxCovers = 25;
		ObservableList<FileArchiveFile> tracks = FXCollections.observableArrayList(
				JukeboxManager.getInstance().getFilesForGroup(fileArchiveGroup, maxCovers));
		int noCoversPerRow = FileArchiveGroupCoverCreatorService.calcNoCoversPerRow(tracks.size());
		StackPane sp = new StackPane();
		sp.setAlignment(Pos.CENTER);
		sp.setStyle("-fx-background-color: black;-fx-effect: innershadow(gaussian,black,10,0.2,0,0);");

		MigPane mp = new MigPane(String.format("ins 0, gap 0, w %d!, h %d!", (int) COVER_SIZE,
				(int) COVER_SIZE), "[fill,grow]", "[fill,grow]");
		mp.setStyle("-fx-background-color: black;-fx-opacity: .6;");

		Region colorLayer = new Region();
		Color c = getRandomColor().brighter().brighter().brighter();
		String style = String.format(
				"-fx-opacity: 0.3; -fx-background-color: rgb(%d,%d,%d);",
				(int) (c.getRed() * 255), (int) (c.getGreen() * 255),
				(int) (c.getBlue() * 255));
		colorLayer.setStyle(style);

		Region textLayer = new Region();
		textLayer
				.setStyle(String
						.format("-fx-background-color: white;-fx-max-height: 30px;-fx-opacity: .75;-fx-border-color:black;-fx-border-width: .5 0 .5 0;-fx-background-color: rgb(%d,%d,%d);",
								(int) (c.getRed() * 255), (int) (c.getGreen() * 255),
								(int) (c.getBlue() * 255)));

		Label textLabel = new Label(fileArchiveGroup.getName());
		textLabel
				.setStyle(String
						.format("-fx-font-weight: bold;-fx-font-size: 18px;-fx-text-fill: black;-fx-effect: dropshadow(gaussian,white,4.0,.2,0,0);"));

		int i = 0;
		for (FileArchiveFile track : tracks) {
			Image img = CoverUtils.getCover(track);
			ImageView iv = new ImageView(img);
			iv.setFitWidth(COVER_SIZE / noCoversPerRow);
			iv.setFitHeight(iv.getFitWidth());
			iv.setSmooth(true);

			if (i % noCoversPerRow == 0) {
				mp.add(iv, "newline,grow");
			} else {
				mp.add(iv, "grow");
			}
			i++;
		}

		sp.getChildren().addAll(mp, textLayer, textLabel);
		return sp;
	}

	/**
	 * Return the Cover as an Image instance for the given FileArchiveGroup object.
	 * If it is not cached yet, the group is queued for cover creation.
	 * 
	 * @param fileArchiveGroup
	 *            Object to get Cover for
	 * @return Image as Cover, or null if not cached yet
	 */
	public Image getCover(FileArchiveGroup fileArchiveGroup) {
		String fileName = createCacheFilename(fileArchiveGroup);

		// A cached file is loaded as a new Image on every call. On a miss, the group is queued
		// instead.
		if (coverCache.hasFile(fileName)) {
			try {
				return new Image(coverCache.getFile(fileName).toURI().toURL().toExternalForm());
			} catch (MalformedURLException e) {
				// A bad URL is logged and falls through to return null without queueing.
				logger.log(Level.WARNING, "", e);
			}
		} else {
			synchronized (queue) {
				if (queue.contains(fileArchiveGroup)) {
					queue.remove(fileArchiveGroup);
				}
				// The most recent request moves to the head of the queue. notify wakes one thread
				// waiting on queue.
				queue.addFirst(fileArchiveGroup);
				queue.notify();
			}
		}

		return null;
	}

	public void addCoverCreaterListener(
			FileArchiveGroupCoverCreatorServiceListener fileArchiveGroupCoverCreatorServiceListener) {
		coverCreatorServiceListeners.add(fileArchiveGroupCoverCreatorServiceListener);
	}

	public void removeCreaterListener(
			FileArchiveGroupCoverCreatorServiceListener fileArchiveGroupCoverCreatorServiceListener) {
		coverCreatorServiceListeners.remove(fileArchiveGroupCoverCreatorServiceListener);
	}

	public void fireCoverCreated(FileArchiveGroup fileArchiveGroup) {
		for (FileArchiveGroupCoverCreatorServiceListener coverCreatorServiceListener : coverCreatorServiceListeners) {
			coverCreatorServiceListener.coverCreated(fileArchiveGroup);
		}
	}

	/**
	 * Creates the cache filename for the given FileArchiveGroup from the hash of
	 * its ID.
	 */
	private static String createCacheFilename(FileArchiveGroup fileArchiveGroup) {
		// The name comes from the ID's hashCode, so a hash of 42 gives "fag-42.png". Groups whose
		// IDs have equal hashes share one file.
		return String.format(CACHE_FILE_NAME_PATTERN, fileArchiveGroup.getID().hashCode());
	}
}

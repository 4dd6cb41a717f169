package com.solvato.jukebox.library.covercreator;

import com.solvato.id3.FileArchiveFile;
import com.solvato.jukebox.util.CoverUtils;

import java.util.ArrayList;
import java.util.logging.Level;

import javafx.scene.image.Image;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

/**
 * Service for creating covers for FileArchiveFiles Objects.
 */
public class FileArchiveFileCoverService extends CommonCoverService<FileArchiveFile> {


	/** Filename pattern for cached cover files. */
	private static final String CACHE_FILE_NAME_PATTERN = "faf-%s.png";
	/** Size of the cache. */
	private static final int CACHE_SIZE = 30;
	/** Instance of the Cover Service. */
	public static FileArchiveFileCoverService instance = null;
	/** Cache for covers. */
	private final Cache coverMemoryCache;
	/**
	 * Listeners are called in registration order after each cover is put in the memory cache.
	 */
	private ArrayList<FileArchiveFileItemCoverCreatorServiceListener> coverCreatorServiceListeners = new ArrayList<>();

	/**
	 * Constructor for CoverService.
	 */
	private FileArchiveFileCoverService() {
		// Set before CacheManager.create so ehcache skips its update check.
		System.setProperty("net.sf.ehcache.skipUpdateCheck", "true");
		CacheManager manager = CacheManager.create(getClass().getResource(
				"/res/system/ehcache.xml"));
		// Memory-only cache of 30 covers with no overflow to disk. Time to live and time to idle
		// are 0, so entries never expire by time and only leave when the 30-entry limit evicts
		// them.
		coverMemoryCache = new Cache("CoverCache", CACHE_SIZE, false, false, 0,
				0);
		// addCache rejects a second cache named "CoverCache", so this constructor must run only
		// once. The synchronized getInstance ensures that.
		manager.addCache(coverMemoryCache);
	}

	/**
	 * Returns the instance of FileArchiveFileCoverService. If there is no
	 * instance available a new one will be created.
	 * 
	 * @return FileArchiveFileCoverService
	 */
	public synchronized static FileArchiveFileCoverService getInstance() {
		if (instance == null) {
			instance = new FileArchiveFileCoverService();
		}
		return instance;
	}

	/**
	 * Creates the cache filename for the given FileArchiveFile from the hash
	 * of its ID.
	 * 
	 * @param fileArchiveFile
	 *            FileArchiveFile to create the cache file name for
	 * @return String Name of cache file
	 */
	private static String createCacheFilename(FileArchiveFile fileArchiveFile) {
		// The key comes from the ID's hashCode, so a hash of 42 gives "faf-42.png". Two IDs with
		// equal hashes share one cache entry.
		return String.format(CACHE_FILE_NAME_PATTERN, fileArchiveFile.getID().hashCode());
	}

	/**
	 * This method will create a Cover for the given FileArchiveFile.
	 * 
	 * @param fileArchiveFile
	 */
	@Override
	protected void doService(FileArchiveFile fileArchiveFile) {
		String filename = createCacheFilename(fileArchiveFile);
		try {
			Image img = CoverUtils.getCover(fileArchiveFile);
			// A null image is stored as well, and getCover then answers with the default cover
			// instead of queueing the file again.
			coverMemoryCache.put(new Element(filename, img));
			fireCoverCreated(fileArchiveFile);
		} catch (Throwable throwable) {
			// On failure nothing is stored and no listener is called, so the next getCover queues
			// the file again.
			logger.log(Level.WARNING, "", throwable);
		}
	}

	public void addCoverCreaterListener(FileArchiveFileItemCoverCreatorServiceListener fileArchiveFileItemCoverCreatorServiceListener) {
		coverCreatorServiceListeners.add(fileArchiveFileItemCoverCreatorServiceListener);
	}

	public void removeCreaterListener(FileArchiveFileItemCoverCreatorServiceListener fileArchiveFileItemCoverCreatorServiceListener) {
		coverCreatorServiceListeners.remove(fileArchiveFileItemCoverCreatorServiceListener);
	}

	public void fireCoverCreated(FileArchiveFile fileArchiveFile) {
		for (FileArchiveFileItemCoverCreatorServiceListener coverCreatorServiceListener : coverCreatorServiceListeners) {
			coverCreatorServiceListener.coverCreated(fileArchiveFile);
		}
	}

	/**
	 * Return the Cover as an Image instance for the given FileArchiveFiles
	 * object.
	 * 
	 * @param fileArchiveFile
	 *            Object to get cover for
	 * @return null if the Cover not cached yet Image as cover else
	 */
	public Image getCover(FileArchiveFile fileArchiveFile) {
		
		String fileName = createCacheFilename(fileArchiveFile);
		// Only a key that is absent gets queued.
		if (coverMemoryCache.isKeyInCache(fileName)) {
			Element coverCacheElement = coverMemoryCache.get(fileName);
			if (coverCacheElement != null) {
				Image image = (Image) coverCacheElement.getObjectValue();
				if (image != null) {
					if (image.getException() != null) {
					}
					return image;
				} else {
					return CommonCoverService.getDefaultCover();
				}
			}
		} else {
			// Moving the file to the head of the queue makes the most recent request the next one
			// served. notify wakes one thread waiting on queue.
			synchronized (queue) {
				if (queue.contains(fileArchiveFile)) {
					queue.remove(fileArchiveFile);
				}
				queue.addFirst(fileArchiveFile);
				queue.notify();
			}
		}

		// Also reached when the key was present but get returned null, for example after an
		// eviction between the two calls. In that case nothing is queued.
		return null;
	}
}

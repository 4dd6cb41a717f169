/*
 * Stands in for the jukebox manager by answering every library query with generated placeholder
 * groups and files instead of reading an archive. Its only state is the waitlist. addToWaitlistEnd
 * appends to it and then pushes the whole list to the JukeboxManager singleton, which also
 * receives the player start and stop notifications. Search builds a random-sized result and blocks
 * for two seconds, so callers should run it off the UI thread, as SearchService does. Most other
 * hooks are empty or return fixed answers.
 */
package com.solvato.jukebox.main.controller;

import com.solvato.id3.FileArchiveFile;
import com.solvato.id3.FileArchiveGroup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class JukeboxManagerDummy
  implements JukeboxManagerInterface
{
  /**
   * Files queued for playback in insertion order, with duplicates kept; this same list object is
   * passed to JukeboxManager after each change.
   */
  private ArrayList<FileArchiveFile> waitlist = new ArrayList<FileArchiveFile>();

  @Override
  public FileArchiveGroup getGroups()
  {
    FileArchiveGroup root = new FileArchiveGroup("Root");

    FileArchiveGroup fag = new FileArchiveGroup();
    fag.setName("60er Jahre");

    FileArchiveGroup fag2 = new FileArchiveGroup();
    fag2.setName("Schlager");

    root.addItem(fag);
    root.addItem(fag2);
    return root;
  }

  @Override
  public ArrayList<? extends FileArchiveGroup> getArtists()
  {
    ArrayList<FileArchiveGroup> artistGroups = new ArrayList<FileArchiveGroup>();

    for (int i = 0; i < 10; i++)
    {
      FileArchiveGroup group = new FileArchiveGroup("Artist " + i);
      artistGroups.add(group);
    }

    return artistGroups;
  }

  @Override
  public ArrayList<? extends FileArchiveGroup> getAlbums()
  {
    ArrayList<FileArchiveGroup> albumsGroups = new ArrayList<FileArchiveGroup>();

    for (int i = 0; i < 1000; i++)
    {
      FileArchiveGroup group = new FileArchiveGroup("Album " + i);
      albumsGroups.add(group);
    }

    return albumsGroups;
  }

  public ArrayList<? extends FileArchiveFile> getFilesForGroup(FileArchiveGroup fileArchiveGroup)
  {
    // Passing -1 selects the default limit applied in the two-argument overload.
    return getFilesForGroup(fileArchiveGroup, -1);
  }

  @Override
  public ArrayList<? extends FileArchiveFile> getFilesForGroup(FileArchiveGroup fileArchiveGroup, int maxFiles)
  {
    ArrayList<FileArchiveFile> files = new ArrayList<>();

    // Any negative limit counts as "no limit given" and becomes 100, which the cap of 12 below
    // then overrides.
    if (maxFiles < 0)
    {
      maxFiles = 100;
    }

    // The count is the smaller of 12 and the limit. For example, maxFiles 5 gives 5 files, -1
    // becomes 100 and gives 12, and 0 gives an empty list. The group argument is never consulted.
    for (int i = 0; i < Math.min(12, maxFiles); i++)
    {
      FileArchiveFile faf = new FileArchiveFile();
      faf.setArtist("Artist " + i);
      faf.setTitle("Title " + i);
      faf.setLength(120000L);
      files.add(faf);
    }

    return files;
  }

  private void _fireWaitlistChanged()
  {
    // Keeps the real manager's view of the queue in step after each change.
    JukeboxManager.getInstance().setWaitlistItems(waitlist);
  }

  @Override
  public ArrayList<? extends FileArchiveFile> getAllFiles()
  {
    ArrayList<FileArchiveFile> files = new ArrayList<>();

    // A fixed set of 23 placeholder tracks, numbered 0 to 22, all with the same length value.
    for (int i = 0; i < 23; i++)
    {
      FileArchiveFile faf = new FileArchiveFile();
      faf.setArtist("Artist " + i);
      faf.setTitle("Title " + i);
      faf.setLength(120000L);
      files.add(faf);
    }

    return files;
  }

  @Override
  public void addToWaitlistEnd(FileArchiveFile faf)
  {
    waitlist.add(faf);
    _fireWaitlistChanged();
  }

  @Override
  public void setCurrentPlayingTrack(FileArchiveFile faf)
  {
  }

  public void setCurrentPlayerID(int playerID)
  {
  }

  @Override
  public ArrayList<? extends FileArchiveFile> search(String keyword)
  {
    ArrayList<FileArchiveFile> files = new ArrayList<>();

    // The bound is recomputed from a fresh random value on every check and always lies below 20,
    // so a search yields between 0 and 20 entries whatever the keyword; these entries carry no
    // length.
    for (int i = 0; i < (Math.random() * 10000) % 20; i++)
    {
      FileArchiveFile faf = new FileArchiveFile();
      faf.setArtist("Artist " + i);
      faf.setTitle("Title " + i);
      files.add(faf);
    }

    try
    {
      // Blocks the calling thread for two seconds to imitate a slow search.
      Thread.sleep(2000);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
      // A cancelled search keeps its interrupt, so the caller sees it was cancelled.
      Thread.currentThread().interrupt();
    }

    return files;
  }

  @Override
  public ArrayList<? extends FileArchiveGroup> getGenres()
  {
    ArrayList<FileArchiveGroup> genreGroups = new ArrayList<FileArchiveGroup>();

    for (int i = 0; i < 10; i++)
    {
      FileArchiveGroup genre = new FileArchiveGroup("Genre " + i);
      genreGroups.add(genre);
    }

    return genreGroups;
  }

  @Override
  public void hideJukeBoxEvent()
  {
  }

  @Override
  public boolean checkPlayableFile(FileArchiveFile faf)
  {
    return true;
  }

  @Override
  public boolean inWaitList(FileArchiveFile faf)
  {
    return false;
  }

  @Override
  public void ensureUMJukeBoxState()
  {
  }

  @Override
  public void fireFocusGained()
  {
  }

  @Override
  public byte[] getResampledCoverRGB(FileArchiveFile fileArchiveFile, int width, int height)
  {
    // An empty array whatever width and height are requested.
    return new byte[0];
  }

  @Override
  public File getCoverCacheDirectory()
  {
    try
    {
      // The parent of a freshly created temp file is the system temp directory; the file itself
      // is not kept.
      File temp = File.createTempFile("covercache", "");
      temp.delete();
      return temp.getParentFile();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    // fallback
    File f = new File("cache");

    // The relative directory resolves against the working directory and is created on first use.
    if (!f.exists())
    {
      f.mkdirs();
    }

    return f;
  }

  /**
   * Forwarded unchanged to the JukeboxManager singleton, as is the start notification below.
   */
  public void setActualPlayerStopped()
  {
    JukeboxManager.getInstance().setActualPlayerStopped();
  }

  public void setActualPlayerStarted()
  {
    JukeboxManager.getInstance().setActualPlayerStarted();
  }

  @Override
  public void clean()
  {
  }
}

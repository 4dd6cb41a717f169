/*
 * Holds one track's details as JavaFX properties so views can bind to them, and serializes them by
 * hand. Property objects are not serializable, so every property field is transient. writeObject
 * and readObject instead write and read eight plain values in one fixed order. The four string
 * properties are created lazily on first access. The four numeric ones are built by field
 * initializers or, after deserialization, by readObject. writeObjectSuper and readObjectSuper let
 * subclasses reach these private serialization hooks.
 */
package com.solvato.jukebox.library.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;

public class Track implements Serializable {
  private transient SimpleStringProperty title = null;
  private transient SimpleStringProperty artist = null;
  /**
   * New tracks start with trackNo -1 and playCounter 0 until a setter changes them.
   */
  private transient SimpleIntegerProperty trackNo = new SimpleIntegerProperty(-1);
  private transient SimpleLongProperty length = new SimpleLongProperty();
  private transient SimpleStringProperty cover = null;
  private transient SimpleIntegerProperty playCounter = new SimpleIntegerProperty(0);
  private transient SimpleLongProperty lastPlayed = new SimpleLongProperty();
  private transient SimpleStringProperty src = null;

  /**
   * Each setter goes through its property accessor, so the four string properties exist once this
   * constructor returns.
   */
  public Track(String src, String title, String artist, String cover) {
    setSrc(src);
    setTitle(title);
    setArtist(artist);
    setCover(cover);
  }

  public Track() {
  }

  public String getSrc() {
    return srcProperty().get();
  }

  public void setSrc(String src) {
    srcProperty().set(src);
  }

  public SimpleStringProperty srcProperty() {
    // Lazy creation means a getter on an unset string property returns null rather than failing.
    if (src == null) {
      src = new SimpleStringProperty();
    }
    return src;
  }

  public String getTitle() {
    return titleProperty().get();
  }

  public void setTitle(String title) {
    titleProperty().set(title);
  }

  public SimpleStringProperty titleProperty() {
    if (title == null) {
      title = new SimpleStringProperty();
    }
    return title;
  }

  public int getTrackNo() {
    return trackNo.get();
  }

  public void setTrackNo(int trackNo) {
    this.trackNo.set(trackNo);
  }

  public SimpleIntegerProperty trackNoProperty() {
    return trackNo;
  }

  public long getLength() {
    return length.get();
  }

  public void setLength(long length) {
    this.length.set(length);
  }

  public SimpleLongProperty lengthProperty() {
    return length;
  }

  public String getArtist() {
    return artistProperty().get();
  }

  public void setArtist(String artist) {
    artistProperty().set(artist);
  }

  public SimpleStringProperty artistProperty() {
    if (artist == null) {
      artist = new SimpleStringProperty();
    }
    return artist;
  }

  public String getCover() {
    return coverProperty().get();
  }

  public void setCover(String cover) {
    coverProperty().set(cover);
  }

  public SimpleStringProperty coverProperty() {
    if (cover == null) {
      cover = new SimpleStringProperty();
    }
    return cover;
  }

  protected void writeObjectSuper(ObjectOutputStream out) throws IOException {
    writeObject(out);
  }

  /**
   * The numbers are autoboxed to Long and Integer objects. readObject must read the same eight
   * values in exactly this order: src, artist, title, cover, lastPlayed, playCounter, trackNo,
   * length.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.writeObject(getSrc());
    out.writeObject(getArtist());
    out.writeObject(getTitle());
    out.writeObject(getCover());
    out.writeObject(getLastPlayed());
    out.writeObject(getPlayCounter());
    out.writeObject(getTrackNo());
    out.writeObject(getLength());
  }

  protected void readObjectSuper(ObjectInputStream in) throws ClassNotFoundException, IOException {
    readObject(in);
  }

  /**
   * Java serialization does not run this class's field initializers when rebuilding an object, so
   * every transient property is null until assigned here. For that reason all eight are rebuilt,
   * the numeric ones included. Each cast unboxes the stored wrapper, and a value of another type
   * would throw ClassCastException.
   */
  private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
    this.src = new SimpleStringProperty((String) in.readObject());
    this.artist = new SimpleStringProperty((String) in.readObject());
    this.title = new SimpleStringProperty((String) in.readObject());
    this.cover = new SimpleStringProperty((String) in.readObject());
    this.lastPlayed = new SimpleLongProperty((long) in.readObject());
    this.playCounter = new SimpleIntegerProperty((int) in.readObject());
    this.trackNo = new SimpleIntegerProperty((int) in.readObject());
    this.length = new SimpleLongProperty((long) in.readObject());
  }

  public long getLastPlayed() {
    return lastPlayed.get();
  }

  public void setLastPlayed(long lastPlayed) {
    this.lastPlayed.set(lastPlayed);
  }

  public SimpleLongProperty lastPlayedProperty() {
    return lastPlayed;
  }

  public int getPlayCounter() {
    return playCounter.get();
  }

  public void setPlayCounter(int playCounter) {
    this.playCounter.set(playCounter);
  }

  public SimpleIntegerProperty playCounterProperty() {
    return playCounter;
  }

  /**
   * The list text is the artist alone, which may be null.
   */
  public String toString() {
    return getArtist();
  }

  /**
   * The result is the sum of the hash codes of the index's decimal text, the artist and the title.
   * For example, index 3 contributes "3".hashCode(), which is 51.
   */
  public int getHashcode(int index) {
    return (String.valueOf(index).hashCode()) + getArtist().hashCode() + getTitle().hashCode();
  }

}

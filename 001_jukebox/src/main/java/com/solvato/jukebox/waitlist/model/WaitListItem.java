package com.solvato.jukebox.waitlist.model;

/**
 * An entry of the waitlist: artist, title and cover of a track.
 */
public class WaitListItem
{
	private final String	artist;
	private final String	title;
	private final String	cover;

	public WaitListItem (String artist, String title, String cover)
	{
		this.artist = artist;
		this.title = title;
		this.cover = cover;
	}
}

/*
 * Pairs a track's chosen output format with its enabled flag for the dialog.
 */
package app.media;

import javax.media.Format;

class TrackOption
{
	final PreviewManager owner;
	Format format;
	boolean enabled = false;
	
	TrackOption(PreviewManager owner, Format format, boolean enabled)
	{
		this.owner = owner;
		this.format = format;
		this.enabled = enabled;
	}
}

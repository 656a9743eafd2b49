/*
 * Holds one track's display and playback details as a Serializable record with public fields plus
 * getters and setters. It can be filled in three ways. It can copy another AlbumInfo, read a Cling
 * MusicTrack's title, creator, album, artists and album-art property, or be built by the static
 * convertFromItem factory. That factory creates a new instance from a DIDL Item and substitutes
 * defaults for a missing creator, play URI and art. The parse overloads that take a source type
 * copy first and then overwrite sourceType.
 */
package com.bravevan.library.model;

import java.io.Serializable;
import java.util.List;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;

public class AlbumInfo implements Serializable

{

	public String title = "";

	public String album = "";

	public String creator = "";

	public String artist = "";

	public String albumArtURI = "";

	public String playUri = "";

	/**
	 * Starts at 1, not 0; parse(AlbumInfo) copies it, and the MusicTrack parsers leave it alone.
	 */
	public long duration = 1;

	public int songCount = 0;

	public String sourceType = ""; // 所属的源歌单类型

	public int pick_count = 0;

	public int bitrate = 0;

	public long song_id = 0l;

	public long Singer_ID = 0l;

	public String Format = "";

	public String strDuration = "";

	public String Size = "";

	public String Type_Description = "";

	public int type = 0;

	

	/**
	 * Copies every field except songCount, which keeps this object's own value.
	 */
	public void parse(AlbumInfo info)

	{


		title = info.title;

		album = info.album;

		creator = info.creator;

		artist = info.artist;

		albumArtURI = info.albumArtURI;

		playUri = info.playUri;

		duration = info.duration;

		sourceType = info.sourceType;

		pick_count = info.pick_count;

		bitrate = info.bitrate;

		song_id = info.song_id;

		Singer_ID = info.Singer_ID;

		Format = info.Format;

		strDuration = info.strDuration;

		Size = info.Size;

		Type_Description = info.Type_Description;

		type = info.type;

	}

	public void parse(AlbumInfo info, String assignSourceType)

	{

		parse(info);

		sourceType = assignSourceType;

	}

	public void parse(MusicTrack meta, String assignSourceType)

	{

		parse(meta);

		sourceType = assignSourceType;

	}

	

	/**
	 * A null meta changes nothing. All values are read into locals first and assigned only at the
	 * end. An exception thrown while reading, for example by a null property list, is therefore
	 * printed and leaves every field unchanged.
	 */
	public void parse(MusicTrack meta)

	{

		if (meta != null)

		{

			try

			{

				

				String title = meta.getTitle();

				String creator = meta.getCreator();

				String album = meta.getAlbum();

				String artist = "";

				String albumArtURI = "";

				

				PersonWithRole[] personWithRole = meta.getArtists();

				if (personWithRole != null && personWithRole.length > 0)

				{

					// Joins artist names with ';' and no trailing separator, so A, B, C gives
					// "A;B;C"; with no artists the result stays empty.
					for (int i = 0; i < personWithRole.length; i++)

					{

						if (i == personWithRole.length - 1)

							artist += personWithRole[i].getName();

						else

							artist += personWithRole[i].getName() + ";";

					}

				}

				

				List<DIDLObject.Property> p = meta.getProperties();



				for (DIDLObject.Property ppt : p)

				{

					// Takes the first property whose descriptor name matches "albumArtURI" in any
					// letter case.
					if (ppt.getDescriptorName().toLowerCase().equals("albumarturi"))

					{

						albumArtURI = ppt.getValue().toString();

						break;

					}

				}

				

				// A null value keeps the current field. Because artist and albumArtURI start as
				// empty strings rather than null, a track with no artists or no art property
				// resets those fields to empty.
				if (title != null && !title.equals(this.title)) this.title = title;

				if (creator != null && !creator.equals(this.creator)) this.creator = creator;

				if (album != null && !album.equals(this.album)) this.album = album;

				if (artist != null && !artist.equals(this.artist)) this.artist = artist;

				if (albumArtURI != null && !albumArtURI.equals(this.albumArtURI)) this.albumArtURI = albumArtURI;

			}

			catch (Exception e)

			{

				e.printStackTrace();

			}

		}

	}

	

	@Override

	public String toString()

	{

		// songCount, pick_count and bitrate are left out of this text.
		return "AlbumInfo [title=" + title + ", album=" + album + ", creator=" + creator + ", artist=" + artist + ", albumArtURI=" + albumArtURI + ", playUri=" + playUri + ", duration=" + duration + ", sourceType=" + sourceType + ", song_id=" + song_id + ", Singer_ID=" + Singer_ID + ", Format=" + Format + ", strDuration=" + strDuration + ", Size=" + Size + ", Type_Description=" + Type_Description + ", type=" + type + "]";

	}

	

	/**
	 * Final and delegating to Object, so equality is identity: two copies with identical fields
	 * are not equal.
	 */
	@Override

	public final boolean equals(Object o)

	{

		return super.equals(o);

	}

	

	public String getTitle()

	{

		return title;

	}

	public void setTitle(String title)

	{

		this.title = title;

	}

	public String getAlbum()

	{

		return album;

	}

	public void setAlbum(String album)

	{

		this.album = album;

	}

	public String getCreator()

	{

		return creator;

	}

	public void setCreator(String creator)

	{

		this.creator = creator;

	}

	public String getArtist()

	{

		return artist;

	}

	public void setArtist(String artist)

	{

		this.artist = artist;

	}

	public String getAlbumArtURI()

	{

		return albumArtURI;

	}

	public void setAlbumArtURI(String albumArtURI)

	{

		this.albumArtURI = albumArtURI;

	}

	public String getPlayUri()

	{

		return playUri;

	}

	public void setPlayUri(String playUri)

	{

		this.playUri = playUri;

	}

	public long getDuration()

	{

		return duration;

	}

	public void setDuration(long duration)

	{

		this.duration = duration;

	}

	public String getSourceType()

	{

		return sourceType;

	}

	public void setSourceType(String sourceType)

	{

		this.sourceType = sourceType;

	}

	

	public void setPick_Count(int pick_count)

	{

		this.pick_count = pick_count;

	}

	public int getPick_Count()

	{

		return pick_count;

	}

	

	public void setBitrate(int bitrate)

	{

		this.bitrate = bitrate;

	}

	public int getBitrate()

	{

		return bitrate;

	}

	

    /**
     * Returns null for a null item. A null creator becomes "Unknown", and the artist is always set
     * to that same creator value, so the item's artist entries are not read.
     */
    public static AlbumInfo convertFromItem(Item item) {
        if (item != null) {
            AlbumInfo albumInfo = new AlbumInfo();
            albumInfo.setTitle(item.getTitle());
            albumInfo.setCreator(item.getCreator());
            albumInfo.setCreator(albumInfo.getCreator() == null ? "Unknown" : albumInfo.getCreator());
            albumInfo.setArtist(albumInfo.getCreator());

            List<Res> resources = item.getResources();
            String url = null;
            // Uses the first resource whose value is neither null nor blank; for example,
            // resources "", "  " and "a.mp3" give "a.mp3".
            for (Res res : resources) {
                String uri = res.getValue();
                if (uri != null && uri.trim().length() != 0) {
                    url = uri;
                    break;
                }
            }

            if (url != null) {
                albumInfo.setPlayUri(url);
            } else {
                // placeholder when no resource carries a play uri
                albumInfo.setPlayUri("http://www.unknown.com/unknown.mp3");
            }

            // Stays "Unknown" when no property named albumArtURI, in any letter case, is present.
            String albumArtUrl = "Unknown";
            if (item != null) {
                for (DIDLObject.Property property : item.getProperties()) {
                    if (property.getDescriptorName().equalsIgnoreCase("albumArtURI")) {
                        albumArtUrl = property.getValue().toString();
                        break;
                    }
                }
            }

            albumInfo.setAlbumArtURI(albumArtUrl);
            return albumInfo;
        }
        return null;
    }
}

/*
 * Backs the "media" authority with an in-memory content provider, so app code run under
 * Robolectric can insert and query song rows. All rows sit in one static list that every instance
 * shares. install empties that list and registers the class, so each run starts with no rows and
 * its first insert gets id 1.
 */
package com.galtarix.lapsule;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The phone's media store under Robolectric: it holds the songs that a run puts there. */
public class MediaStoreHost extends ContentProvider {

	/**
	 * Static, so rows outlive any one provider instance; only install clears them.
	 */
	private static final List<ContentValues> sRows = new ArrayList<ContentValues>();

	public static void install() {
		sRows.clear();
		Robolectric.setupContentProvider(MediaStoreHost.class, "media");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Ignores the uri, selection and sort order and returns every stored row, projected to the
		// requested columns, with null for any column a row lacks; projection must not be null,
		// since its length sizes each row.
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues row : sRows) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Ids follow the insert order and start at 1: the third insert gets _id 3 and a uri ending
		// in "/3". The caller's ContentValues is changed and kept as the stored row.
		values.put("_id", sRows.size() + 1);
		sRows.add(values);
		return Uri.withAppendedPath(uri, String.valueOf(sRows.size()));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

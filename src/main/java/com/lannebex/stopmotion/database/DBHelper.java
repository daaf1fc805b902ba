/*
 * Stores stop-motion projects as rows of one SQLite table named video and maps them to and from
 * VideoData objects. SQLiteOpenHelper creates the table on first open through onCreate, and each
 * public method opens the database itself, so callers only need to construct the helper with a
 * Context. Inserts write every field except the video path, which only updateVideoPath sets. Both
 * read methods rebuild VideoData by column position, and the image and video-thumb lists pass
 * through Constant's encode and decode helpers on the way in and out.
 */
package com.lannebex.stopmotion.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannebex.stopmotion.model.VideoData;
import com.lannebex.stopmotion.utils.Constant;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

	public final String TABLE_COMPOSITION = "video";
	public final String COLUMN_ID = "Id";
	public final String Id = "V_Id";
	public final String Title_Name = "title_name";

	public final String Image = "Images";
	public final String VideoPath = "video_path";
	public final String Thumbnail = "Thumbnail";
	public final String VideoThumb = "video_thumb";
	public final String Type = "Type";

	/**
	 * Column order here fixes the positions 0 to 7 that getComposition and getAllComposition read
	 * by index (V_Id is 1, title_name is 7), so adding or moving a column shifts those reads. V_Id
	 * has no unique constraint, so the same project id can appear on several rows.
	 */
	public final String CREATE_TABLE_COMPOSTION_SQL = "create table "
			+ TABLE_COMPOSITION + " ("
			+ COLUMN_ID
			+ " integer primary key autoincrement, "
			+ Id
			+ " text, "
			+ Image
			+ " text, "
			+ VideoPath
			+ " text, "
			+ Thumbnail
			+ " text, "
			+ VideoThumb
			+ " text, "
			+ Type
			+ " text," + Title_Name + " text);";

	public DBHelper(Context context) {
		// The database file is stop_motion.db at schema version 1. onCreate runs only when the
		// file does not yet exist, and onUpgrade leaves the table untouched if this number is
		// raised.
		super(context, "stop_motion.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_COMPOSTION_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Returns true when at least one row has the given V_Id. The id is bound as a query argument
	 * rather than joined into the SQL text.
	 */
	public boolean CheckCompositionExist(String composition_id) {

		String query = "SELECT * FROM " + TABLE_COMPOSITION + " where " + Id
				+ "=?";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(composition_id)});
		int count = cursor.getCount();
		cursor.close();

		// close connection
		db.close();

		if (count == 0)
			return false;

		else
			return true;
	}

	public void deleteComposition(String id) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			// Table and column names are written out literally here and must stay in step with
			// TABLE_COMPOSITION and Id. Every row sharing the id is removed, and SQL errors are
			// only printed.
			String qry = "delete from  video where   V_Id=?";

			db.execSQL(qry, new Object[]{String.valueOf(id)});

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites the title, image list, video-thumb list and thumbnail of every row whose V_Id
	 * matches, while Type and video_path keep their stored values.
	 */
	public void updateComposition(final VideoData video) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();

		contentValues.put(Id, video.getVideo_id());
		contentValues.put(Title_Name, video.getProject_title());

		contentValues.put(Image, Constant.setJsonArrayImage(video.getImage_path()));
		contentValues.put(VideoThumb, Constant.setJsonArrayImage(video.getVideoThumb()));
		contentValues.put(Thumbnail, video.getThumb());

		db.update(TABLE_COMPOSITION, contentValues, Id + " = ?",
				new String[]{String.valueOf(video.getVideo_id())});
	}

	public void updateVideoPath(String video_id, String videoPath) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(VideoPath, videoPath);

		db.update(TABLE_COMPOSITION, cv, Id + " = ?", new String[]{video_id});
		db.close();
	}

	/**
	 * Returns null when no row matches, or when an exception is thrown before a match is found. If
	 * several rows share the id, the loop writes each one into the same object, so the last row
	 * read wins.
	 */
	public VideoData getComposition(String Id) {
		VideoData CompositionDetail = null;
		try {
			String selectQuery = "SELECT * FROM " + TABLE_COMPOSITION
					+ " where " + this.Id + "=?";
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(Id)});
			int count = cursor.getCount();

			db.close();
			if (count > 0) {
				CompositionDetail = new VideoData();
				if (cursor.moveToFirst()) {
					do {
						cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ID));
						String composition_id = cursor.getString(1);

						String image_path = cursor.getString(2);
						String vedeo_path = cursor.getString(3);
						String thumb = cursor.getString(4);
						String videoThumb = cursor.getString(5);
						String type = cursor.getString(6);

						String title = cursor.getString(7);

						CompositionDetail.setVideo_id(composition_id);
						CompositionDetail.setImage_path(Constant.getListImage(image_path));

						CompositionDetail.setVideoThumb(Constant.getListImage(videoThumb));

						CompositionDetail.setVedeo_path(vedeo_path);
						CompositionDetail.setThumb(thumb);
						CompositionDetail.setType(type);
						CompositionDetail.setProject_title(title);

					} while (cursor.moveToNext());

				}

			}
			cursor.close();
		} catch (Exception e) {
		}
		return CompositionDetail;
	}

	/**
	 * Returns every stored project except those whose decoded image list is empty. An exception
	 * ends the read and returns whatever was collected so far, which may be an empty list.
	 */
	public ArrayList<VideoData> getAllComposition() {
		ArrayList<VideoData> CompositionDetail_array = new ArrayList<VideoData>();

		try {
			String selectQuery = "SELECT * FROM " + TABLE_COMPOSITION;
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);
			int count = cursor.getCount();

			db.close();
			if (count > 0) {

				if (cursor.moveToFirst()) {
					do {
						VideoData CompositionDetail = new VideoData();
						String composition_id = cursor.getString(1);

						String image_path = cursor.getString(2);
						String vedeo_path = cursor.getString(3);
						String thumb = cursor.getString(4);

						String videoThumb = cursor.getString(5);
						String type = cursor.getString(6);

						String title = cursor.getString(7);

						CompositionDetail.setVideo_id(composition_id);
						CompositionDetail.setImage_path(Constant.getListImage(image_path));

						CompositionDetail.setVideoThumb(Constant.getListImage(videoThumb));

						CompositionDetail.setVedeo_path(vedeo_path);
						CompositionDetail.setThumb(thumb);
						CompositionDetail.setType(type);
						CompositionDetail.setProject_title(title);

						// keep only compositions that have images
						if (Constant.getListImage(image_path).size() != 0) {
							CompositionDetail_array.add(CompositionDetail);

						}

					} while (cursor.moveToNext());

				}

			}
			cursor.close();

		} catch (Exception e) {

		}
		return CompositionDetail_array;
	}

	/**
	 * Adds a new row even if the id already exists, leaving video_path null until updateVideoPath
	 * is called. Insert failures are printed, and the database is closed either way.
	 */
	public void insertComposition(final VideoData video) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(Id, video.getVideo_id());
		values.put(Title_Name, video.getProject_title());

		values.put(Image, Constant.setJsonArrayImage(video.getImage_path()));
		values.put(Thumbnail, video.getThumb());
		values.put(VideoThumb, Constant.setJsonArrayImage(video.getVideoThumb()));
		values.put(Type, video.getType());

		try {
			db.insert(TABLE_COMPOSITION, null, values);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		db.close();

	}


}

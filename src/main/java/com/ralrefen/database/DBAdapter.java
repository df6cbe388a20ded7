/*
 * Wraps one SQLite database file holding table "temp", one row per song with its path and tag text
 * fields plus an autoincrement id. open must be called before any other method because every query
 * and write uses the db field it sets, and close releases the helper afterwards. Rows are written
 * from String arrays whose positions map onto KEY_CONTENT, so index 0 is the path, 1 the song
 * title, and so on through the folder at 7. Read methods return raw Cursors that the caller must
 * close.
 */
package com.ralrefen.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class DBAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_PATH = "path";
	public static final String KEY_SONG = "song";
	public static final String KEY_YEAR = "year";
	public static final String KEY_ARTIST = "artist";
	public static final String KEY_ALBUM = "album";
	public static final String KEY_COMMENT = "comment";
	public static final String KEY_GENRE = "genre";
	public static final String KEY_FLODER = "floder";
	/**
	 * Array index to column mapping used by insertTitle, inseartMulTitle and updateTitle; the id
	 * is left out since SQLite assigns it.
	 */
	public static final String[] KEY_CONTENT = new String[] { KEY_PATH, KEY_SONG,
			KEY_YEAR, KEY_ARTIST, KEY_ALBUM, KEY_COMMENT, KEY_GENRE, KEY_FLODER };

	private static final String DATABASE_NAME = "my_data10";
	private static final String DATABASE_TABLE = "temp";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Every data column is NOT NULL, so SQLite rejects an insert that omits a column or gives it
	 * null.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ DATABASE_TABLE + "(" + KEY_ROWID + " "
			+ "integer primary key autoincrement," + KEY_PATH + " "
			+ " text not null," + KEY_SONG + " " + " text not null," + KEY_YEAR
			+ " text not null," + KEY_ARTIST + " text not null,"
			+ KEY_ALBUM + " text not null," + KEY_COMMENT + " text not null,"
			+ KEY_GENRE + " text not null," + KEY_FLODER + " text not null)";
	private final Context context;

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	/**
	 * onCreate runs only when the database file is first created; the version stays at 1 here.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP　TABLE　IF　EXISTS　titles");
			onCreate(db);
		}
	}

	public DBAdapter open() throws SQLException {
		// getWritableDatabase creates the file and calls onCreate on first use, and throws if the
		// storage cannot be opened.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		DBHelper.close();
	}

	/**
	 * Inserts every array as one row inside a single transaction, so the rows commit together. The
	 * same ContentValues is reused and each row overwrites keys by position, so a shorter array
	 * keeps the previous row's values in its remaining columns.
	 */
	public void inseartMulTitle(List<String[]> list) {
		ContentValues initialValues = new ContentValues();
		db.beginTransaction();// 开始事务
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.get(i).length; j++) {
				initialValues.put(KEY_CONTENT[j], list.get(i)[j]);
			}
			db.insert(DATABASE_TABLE, null, initialValues);
		}
		db.setTransactionSuccessful();// 设置事务处理成功
		db.endTransaction();// 处理完成
	}

	public void insertTitle(String[] data) {
		ContentValues initialValues = new ContentValues();
		for (int i = 0; i < data.length; i++) {
			initialValues.put(KEY_CONTENT[i], data[i]);
		}
		db.insert(DATABASE_TABLE, null, initialValues);
	}

	public boolean deleteTitle(long rowId) {
		return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Returns all rows with the id in column 0 and the path in column 1, the positions that
	 * AddToDBA's queryAlready and queryAlreadyIds read.
	 */
	public Cursor getAllTitles() {
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_PATH,
				KEY_SONG, KEY_YEAR, KEY_ARTIST, KEY_ALBUM, KEY_COMMENT,
				KEY_GENRE,KEY_FLODER }, null, null, null, null, null, null);
	}

	public Cursor getTitle(long rowId) throws SQLException {

		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_PATH, KEY_SONG, KEY_YEAR, KEY_ARTIST, KEY_ALBUM,
				KEY_COMMENT, KEY_GENRE,KEY_FLODER }, KEY_ROWID + "=" + rowId,
				null, null, null, null, null);
		// moveToFirst positions on the matching row; an unknown id gives an empty cursor on which
		// the move fails.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}
	/**
	 * Same lookup as getTitle but returns only path and song, at cursor columns 0 and 1.
	 */
	public Cursor getPathAndSong(long rowId) throws SQLException {

		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
				KEY_PATH, KEY_SONG }, KEY_ROWID + "='" + rowId + "'",
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Updates every row whose path equals the argument. info is ordered song, artist, album, year,
	 * comment, which differs from KEY_CONTENT, and needs at least five elements; path, genre and
	 * folder stay unchanged.
	 */
	public void updatePartner(String[] info, String path) {
		ContentValues args = new ContentValues();
		args.put(KEY_SONG, info[0]);
		args.put(KEY_ARTIST, info[1]);
		args.put(KEY_ALBUM, info[2]);
		args.put(KEY_YEAR, info[3]);
		args.put(KEY_COMMENT, info[4]);
		db.update(DATABASE_TABLE, args, KEY_PATH + "=?", new String[] { path });
	}

	/**
	 * True when at least one row with that id changed.
	 */
	public boolean updateTitle(long rowId, String[] data) {
		ContentValues args = new ContentValues();
		for (int i = 0; i < data.length; i++) {
			args.put(KEY_CONTENT[i], data[i]);
		}
		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Passes all clauses straight to SQLiteDatabase.query on the temp table with no row limit.
	 */
	public Cursor getData(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		return db.query(DATABASE_TABLE, columns, selection, selectionArgs,
				groupBy, having, orderBy, null);
	}
}

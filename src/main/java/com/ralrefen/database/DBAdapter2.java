/*
 * Wraps a per-list SQLite database whose single table stores one song path per row with an
 * autoincrement id. The constructor writes the database name, table name and create statement into
 * static fields that the helper reads. These fields are shared by all instances, so each new
 * instance replaces what the previous one set, and table-targeted methods use whichever name the
 * last constructor stored. open must be called before the other methods and close afterwards.
 */
package com.ralrefen.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class DBAdapter2 {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_PATH = "path";
	public static final String[] KEY_CONTENT = new String[] { KEY_PATH };

	private static final int DATABASE_VERSION = 1;
	/**
	 * Starting values, replaced on every constructor call.
	 */
	private static String DATABASE_NAME = "song_data1";
	private static String DATABASE_TABLE = "temp";
	private static String DATABASE_CREATE = "";
	private final Context context;

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	public DBAdapter2(Context ctx, String table, String base) {
		this.context = ctx;
		DATABASE_TABLE = table;
		DATABASE_NAME = base;
		// The table name is concatenated into SQL text unquoted, so it must be a valid SQLite
		// identifier.
		DATABASE_CREATE = "create table " + DATABASE_TABLE + "("
                + KEY_ROWID + " " + "integer primary key autoincrement,"
                + KEY_PATH + " text)";
		// Created after the statics are set because its super call reads DATABASE_NAME and
		// onCreate reads DATABASE_CREATE.
		DBHelper = new DatabaseHelper(context);
	}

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

	public DBAdapter2 open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}
	public void deleteTable(String sql){
		db.execSQL(sql);
	}

	public void close() {
		DBHelper.close();
	}

	public int getTableCount() {
		// Returns the size of the map from SQLiteDatabase.getSyncedTables, not a count from a
		// query.
		return db.getSyncedTables().size();
	}

	/**
	 * One transaction for all paths; reusing ContentValues is enough because each row sets only
	 * the path key.
	 */
	public void inseartMulTitle(List<String> list) {
		ContentValues initialValues = new ContentValues();
		db.beginTransaction();// 开始事务
		for (int i = 0; i < list.size(); i++) {
			initialValues.put(KEY_CONTENT[0], list.get(i));
			db.insert(DATABASE_TABLE, null, initialValues);
		}
		db.setTransactionSuccessful();// 设置事务处理成功
		db.endTransaction();// 处理完成
	}

	/**
	 * Only index 0 maps to a column; an array longer than one throws
	 * ArrayIndexOutOfBoundsException on KEY_CONTENT.
	 */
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
	 * selection is used as the raw WHERE clause with no arguments; null deletes every row.
	 */
	public void deleteTitle(String selection) {
		 db.delete(DATABASE_TABLE, selection, null);
	}
	/**
	 * Returns null instead of throwing when the query fails, for example when the table does not
	 * exist in this database, so callers must handle null.
	 */
	public Cursor getAllTitles() {
		Cursor cursor = null;
		try {

			cursor = db.query(DATABASE_TABLE, new String[] { KEY_ROWID,
					KEY_PATH }, null, null, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	public Cursor getTitle(long rowId) throws SQLException {

		// Only the id column is selected, so the cursor shows whether the row exists but not its
		// path.
		Cursor mCursor = db.query(true, DATABASE_TABLE,
				new String[] { KEY_ROWID },
				KEY_ROWID + "=" +rowId, null, null, null, null,
				null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	public boolean updateTitle(long rowId, String[] data) {
		ContentValues args = new ContentValues();
		for (int i = 0; i < data.length; i++) {
			args.put(KEY_CONTENT[i], data[i]);
		}
		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public Cursor getData(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		return db.query(DATABASE_TABLE, columns, selection, selectionArgs,
				groupBy, having, orderBy, null);
	}
}

/*
 * Keeps a single SQLite table, pairing, that maps a unique usn to an ip plus key and cid values.
 * Writes go through insertdata and the two update overloads, each of which opens the writable
 * database and closes it when done. Reads return a cursor sorted newest first, and the caller owns
 * that cursor. onCreate and onUpgrade both run the same create-if-missing statement, and deletable
 * empties the table.
 */
package cn.com.mivoria.candytime.application;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySqlLiteHelper extends SQLiteOpenHelper {
	public static final String TABLE_WISH = "pairing";

	/**
	 * Filled by InitCreateSql or InitUpgradeSql; these fields hold no statement until one of those
	 * has run.
	 */
	public String mCreateSql;
	public String mUpgradeSql;

	private String formatwhere = "usn=?";
	private String orderby = "_id desc";

	public MySqlLiteHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	public MySqlLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public void InitCreateSql() {
		mCreateSql = "create table if not exists " 
				+ "pairing"
				+ "("
				+ "_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "cid"
				+ "  varchar,"
				+ "key"
				+ "  varchar,"
				+ "usn"
				+ "  varchar NOT NULL UNIQUE,"
				+ "ip"
				+ "  varchar)";
	}

	public long insertdata(String usn, String ip) {

		ContentValues cv = new ContentValues();

		cv.put("usn", usn);
		cv.put("ip", ip);
		SQLiteDatabase db = this.getWritableDatabase();
		// insert returns the new row id, or -1 on failure, which includes inserting a usn already
		// present because of the UNIQUE constraint.
		long row = db.insert(TABLE_WISH, null, cv);
		db.close();
		return row;
	}

	public long insertdata(ContentValues cv) {

		SQLiteDatabase db = this.getWritableDatabase();
		long row = db.insert(TABLE_WISH, null, cv);
		db.close();
		return row;
	}

	public void update(String usn, String ip) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		String[] whereparams = { usn };
		cv.put("ip", ip);
		// Only ip changes. If no row has this usn, nothing is updated and no row is created.
		db.update(TABLE_WISH, cv, formatwhere, whereparams);
		db.close();
	}

	public void update(String usn, String key,String cid) {
		SQLiteDatabase db = this.getWritableDatabase();

String where = "usn=?";
		
		ContentValues cv = new ContentValues();
		String[] whereparams = { usn};
		cv.put("key", key);
		cv.put("cid", cid);
	
		db.update(TABLE_WISH, cv, where, whereparams);
		db.close();
	}
	
	
	
	public Cursor select(String usn){
		SQLiteDatabase db = this.getReadableDatabase();
		// The database is left open because closing it would invalidate the returned cursor, so
		// the caller must close the cursor. Ordering by _id desc puts the latest insert first.
		Cursor cursor = db.query(TABLE_WISH, null, formatwhere,
				new String[]{ usn}, null, null, orderby);
		return cursor;
	}
	
	public Cursor select(){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_WISH, null, null,
				null, null, null, orderby);
		return cursor;
	}
	
	
	
	

	public void InitUpgradeSql() {
		// The table has not changed since version 1: the upgrade only makes sure it exists and
		// keeps its rows.
		InitCreateSql();
		mUpgradeSql = mCreateSql;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		InitCreateSql();

		db.execSQL(mCreateSql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		InitUpgradeSql();
		db.execSQL(mUpgradeSql);

	}

	// Clears the table and resets its AUTOINCREMENT counter.
	public void deletable() {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "delete from " + "pairing";
		db.execSQL(sql);
		String updatesql = "update sqlite_sequence set seq=0 where name="
				+ "'pairing'";
		// Example: after rows with ids 1 to 5 are deleted, the next insert gets _id 1 instead of
		// 6.
		db.execSQL(updatesql);
		db.close();
	}






}

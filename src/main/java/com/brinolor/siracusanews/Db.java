package com.brinolor.siracusanews;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The app's database: the stored reports (segnalazioni) and the signature (firma).
 */
public class Db extends SQLiteOpenHelper {

	public Db(Context context) {
		super(context, "siracusanews.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table segnalazioni (id text primary key, data text, file text, testosegnalazione text, "
				+ "stato integer, firma text, lat text, long text, indirizzo text, tipo integer, sended text)");
		db.execSQL("create table firma (firma text, usa integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the cursor already on its first row. A statement that returns no rows, such as an
	 * insert or update, runs when the cursor is first read, so here.
	 */
	public Cursor query(String sql) {
		Cursor c = getWritableDatabase().rawQuery(sql, null);
		c.moveToFirst();
		return c;
	}

	/** Runs a statement that returns nothing; false on an SQL error. */
	public boolean querynoret(String sql) {
		try {
			getWritableDatabase().execSQL(sql);
			return true;
		} catch (SQLException e) {
			Log.e("Db", sql, e);
			return false;
		}
	}
}

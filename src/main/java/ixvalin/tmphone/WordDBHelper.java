/*
 * Opens the favourite.db SQLite database at schema version 1 and, when the file is first made,
 * creates its FavSong table with SongNo, Jemok and SinName columns.
 */
package ixvalin.tmphone;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class WordDBHelper extends SQLiteOpenHelper {
	public WordDBHelper(Context context) {
		super(context,"favourite.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("SQLiteDatabase", "onCreate 0");
		// SongNo is the primary key, so inserting a second row with the same SongNo fails the
		// constraint.
		String strQuery = "CREATE TABLE FavSong(SongNo unsigned char(8), Jemok unsigned char(45), SinName unsigned char(40), PRIMARY KEY(SongNo))";
		Log.i("SQLiteDatabase", strQuery);
		
		db.execSQL(strQuery);
		
		Log.i("SQLiteDatabase", "onCreate 1");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}

/*
 * Opens the app's SQLite database file and builds the language, translation and merchant tables on
 * first use. It reruns onCreate after an upgrade when DB_VERSION rises. Callers get a writable
 * connection from openConnection and release it with closeConnection.
 */
package melvero.dataaccess.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import melvero.common.entity.Languages;
import melvero.common.entity.Merchant;
import melvero.common.entity.Translation;

public class DatabaseUtil extends SQLiteOpenHelper{
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, passing the
	 * version stored on the device as oldVersion.
	 */
	private static int DB_VERSION = 9;
	private static String DB_NAME = "leocoin_db";


	public DatabaseUtil(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(Languages.CREATE_TABLE);
		db.execSQL(Translation.CREATE_TABLE);
		db.execSQL(Merchant.CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion >= newVersion) {
			return;
		}

		// Execute DROP table for existing tables.
		db.execSQL(Languages.DROP_TABLE);
		db.execSQL(Translation.DROP_TABLE);

		// Create tables again
		onCreate(db);
	}

	public SQLiteDatabase openConnection() {
		return getWritableDatabase();
	}

	public void closeConnection() {
		close();
	}

}

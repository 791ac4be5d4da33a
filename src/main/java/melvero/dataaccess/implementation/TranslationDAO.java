/*
 * Reads and rewrites the local SQLite translation table through DatabaseUtil. One method builds an
 * English-to-translated lookup for one page; the other swaps the table's contents for a new list.
 * The helper and connection are kept in fields that every method sets again at its start, so calls
 * on one instance share them.
 */
package melvero.dataaccess.implementation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import melvero.common.entity.Translation;
import melvero.dataaccess.helper.DatabaseUtil;

/**
 * Each method opens its own helper and connection and closes it in finally, so no connection is
 * kept between calls.
 */
public class TranslationDAO {
	Context context;
	DatabaseUtil dbUtil;
	private SQLiteDatabase db;

	public TranslationDAO(Context context) {
		this.context = context;
	}

	/**
	 * Maps each English text of the page to its translation. An empty map is returned when the
	 * page has no rows or the query throws; the error is only logged.
	 */
	public HashMap<String, String> getTranslationByPageId(int pageId) {
		// Created before the try, so the caller always gets a map and never null, even when
		// opening the database fails.
		HashMap<String, String> translations = new HashMap<String, String>();
		try {
			dbUtil = new DatabaseUtil(context);
			db = dbUtil.openConnection();
			// The page id is bound as a parameter in place of the "?" after "= ".
			Cursor cursor = db.rawQuery(Translation.SELECT_TRANSLATE_BY_PAGE_ID + "?",
					new String[] { String.valueOf(pageId) });

			// Column positions follow SELECT_TRANSLATE_BY_PAGE_ID: 0 PageId, 1 EnglishValue,
			// 2 TranslateValue. A repeated English text keeps the last row's translation.
			if (cursor.moveToFirst()) {
				do {
					translations.put(cursor.getString(1), cursor.getString(2));
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception exception) {
			Log.e("DB Exception", exception.toString());
		} finally {
			dbUtil.closeConnection();
		}
		return translations;
	}

	/**
	 * Replaces the whole table. All rows are deleted first, then each translation is inserted, in
	 * one transaction, so a failure keeps the old set. An empty list leaves the table empty.
	 */
	public Boolean addAllTranslation(List<Translation> translations) {
		try {
			dbUtil = new DatabaseUtil(context);
			db = dbUtil.openConnection();
			// The delete and the inserts are committed only if setTransactionSuccessful runs. Any
			// exception skips it, and endTransaction then rolls everything back.
			db.beginTransaction();
			try {
				db.delete(Translation.TABLE_NAME, null, null);

				Translation currentTranslation;
				// One ContentValues is reused for every row. Each row puts the same three
				// keys, so no value from the previous translation carries over.
				ContentValues rowValues = new ContentValues();
				// A null list throws NullPointerException here, which is not caught in this
				// method. The inner finally still ends the transaction unmarked, so the delete is
				// rolled back.
				for (int i = 0; i < translations.size(); i++) {
					currentTranslation = translations.get(i);

					rowValues.put(Translation.FIELD_PAGE_ID,
							currentTranslation.getPageId());
					rowValues.put(Translation.FIELD_ENGLISH_VALUE,
							currentTranslation.getEnglishValue());
					rowValues.put(Translation.FIELD_TRANSLATION,
							currentTranslation.getTranslateValue());

					// insertOrThrow throws SQLException on a failed insert instead of returning
					// -1. That is what lets one bad row abort the whole replacement.
					db.insertOrThrow(Translation.TABLE_NAME, null, rowValues);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

		} catch (SQLException exception) {
			// Only SQLException reaches this handler. The failure is logged and reported as false,
			// and the outer finally still closes the connection.
			Log.e("DB Exception", exception.toString());
			return false;
		} finally {
			dbUtil.closeConnection();
		}
		return true;

	}

}

package melvero.dataaccess.implementation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import melvero.common.entity.Languages;
import melvero.dataaccess.helper.DatabaseUtil;

/**
 * Each method opens its own helper and connection and closes it in finally, so no connection is
 * kept between calls.
 */
public class LanguageDAO {
	Context context;
	DatabaseUtil dbUtil;
	private SQLiteDatabase db;

	public LanguageDAO(Context context) {
		this.context = context;
	}

	/**
	 * Returns a Languages object holding only the id. It is empty when no row matches or the query
	 * throws; the error is only logged.
	 */
	public Languages getLanguageByLanguageName(String languageName) {
		Languages languages = new Languages();
		Cursor cursor = null;
		try {
			dbUtil = new DatabaseUtil(context);
			db = dbUtil.openConnection();
			// Quotes are doubled so the name stays inside the SQL string literal
			cursor = db.rawQuery(Languages.SELECT_L_ID_BY_LANGUAGE_QUERY
					+ String.valueOf(languageName).replace("'", "''") + "'", null);
			// The query selects only l_id, so only the id is read from the first row.
			if (cursor.moveToFirst()) {
				languages.setL_id(Integer.parseInt(cursor.getString(0)));
			}
		} catch (Exception exception) {
			Log.e("DB Exception", exception.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbUtil.closeConnection();
		}
		return languages;
	}

	public List<Languages> getAllLanguages() {
		List<Languages> languages = new ArrayList<Languages>();
		try {
			dbUtil = new DatabaseUtil(context);
			db = dbUtil.openConnection();
			Cursor cursor = db.rawQuery(Languages.SELECT_ALL_LANGUAGE_QUERY,
					null);

			// moveToFirst is false on an empty result, so an empty table gives an empty list.
			if (cursor.moveToFirst()) {
				do {
					languages.add(Languages.ConvertCursorToEntity(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLException exception) {
			Log.e("DB Exception", exception.toString());
		} finally {
			dbUtil.closeConnection();
		}

		return languages;
	}

	public Boolean deleteLanguages() {
		try {
			dbUtil = new DatabaseUtil(context);
			db = dbUtil.openConnection();

			db.delete(Languages.TABLE_NAME, null, null);
			return true;

		} catch (Exception exception) {
			Log.e("DB Exception", exception.toString());
		} finally {
			dbUtil.closeConnection();
		}
		return false;
	}


	/**
	 * Replaces the whole table. All rows are deleted first, then each language is inserted. An
	 * empty list leaves the table empty. Returns false when an insert fails.
	 */
	public Boolean addAllLanguages(List<Languages> languages) {
		try {
			this.deleteLanguages();
			dbUtil = new DatabaseUtil(context);
			db = dbUtil.openConnection();

			Languages currentLanguage = new Languages();
			// One ContentValues is reused for every row. Each row puts the same six keys, so no
			// value from the previous language carries over.
			ContentValues rowValues = new ContentValues();
			for (int i = 0; i < languages.size(); i++) {
				currentLanguage = languages.get(i);

				rowValues.put(Languages.FIELD_L_ID,
						currentLanguage.getL_id());
				rowValues.put(Languages.FIELD_L_LANGUAGE,
						currentLanguage.getL_language());

				rowValues.put(Languages.FIELD_L_LANGUAGE2,
						currentLanguage.getL_language2());
				rowValues.put(Languages.FIELD_COUNTRY_ID,
						currentLanguage.getCountry_id());

				rowValues.put(Languages.FIELD_ACTIVE,
						currentLanguage.getActive());
				rowValues.put(Languages.FIELD_SORT,
						currentLanguage.getSort());

				if (db.insert(Languages.TABLE_NAME, null, rowValues) == -1) {
					return false;
				}
			}

		} catch (SQLException exception) {
			Log.e("DB Exception", exception.toString());
			return false;
		} finally {
			dbUtil.closeConnection();
		}
		return true;

	}

}

/*
 * Stores category strings in a one-column SQLite table and reads them back. The framework opens
 * the database file on the first insert or query and creates the table then. Any increase of the
 * schema version rebuilds the table empty.
 */
package melvero.app.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CategoryDbHelper extends SQLiteOpenHelper {
    public CategoryDbHelper(Context context) {
        // Schema version 1; passing a higher number makes the framework call onUpgrade, which
        // discards every stored category.
        super(context, "catagories.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The single text column has no key or uniqueness constraint, so inserting the same
        // category twice stores two rows.
        db.execSQL("CREATE TABLE catagory (list text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS catagory");
        onCreate(db);
    }

    public boolean insertCategory(String list) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("list", list);
        db.insert("catagory", null, contentValues);
        return true;
    }

    public Cursor getCategories() {
        SQLiteDatabase db = this.getReadableDatabase();
        // The caller owns the returned cursor and must close it; with no ORDER BY clause, the row
        // order is not specified.
        return db.rawQuery("SELECT * FROM catagory", null);
    }
}

/*
 * Maps a language record between three forms. ConvertToList builds full entities from a JSON
 * array. The string constants hold the schema and queries for a local database table.
 * ConvertCursorToEntity turns a cursor row back into an entity. SELECT_ALL_LANGUAGE_QUERY returns
 * only the ID and the two language columns, in the order that ConvertCursorToEntity reads by
 * index. Rows read that way therefore leave Country_id and Sort at 0 and Active at null.
 */
package melvero.common.entity;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Languages {
    int l_id ;
    String l_language ;
    String l_language2 ;
    int Country_id ;
    Boolean Active ;
    int Sort ;

    public int getL_id() {
        return l_id;
    }

    public void setL_id(int l_id) {
        this.l_id = l_id;
    }

    public String getL_language() {
        return l_language;
    }

    public void setL_language(String l_language) {
        this.l_language = l_language;
    }

    public String getL_language2() {
        return l_language2;
    }

    public void setL_language2(String l_language2) {
        this.l_language2 = l_language2;
    }

    public int getCountry_id() {
        return Country_id;
    }

    public void setCountry_id(int country_id) {
        Country_id = country_id;
    }

    public Boolean getActive() {
        return Active;
    }

    public void setActive(Boolean active) {
        Active = active;
    }

    public int getSort() {
        return Sort;
    }

    public void setSort(int sort) {
        Sort = sort;
    }

    public Languages() {
    }

    @Override
    public String toString() {
       // The display text is the second language column, not l_language, so lists rendered through
       // toString show l_language2.
       return l_language2 ;
    }

    public static Languages ConvertCursorToEntity(Cursor cursor)
    {
        Languages l = new Languages() ;

        // Columns are read by position (0 is l_id, 1 is l_language, 2 is l_language2), so the
        // cursor must come from a query with that column order. A null ID makes Integer.parseInt
        // throw NumberFormatException.
        l.setL_id(Integer.parseInt(cursor.getString(0)));
        l.setL_language(cursor.getString(1));
        l.setL_language2(cursor.getString(2));

        return l ;
    }

    public static List<Languages> ConvertToList(String json)
    {
        List<Languages> list = new ArrayList<Languages>() ;

        try {
            JSONArray jsonArray = new JSONArray(json);
            int count = jsonArray.length() ;
            for(int i = 0 ; i < count ; i++)
            {
                Languages l = new Languages() ;

                JSONObject jsonLanguage = jsonArray.getJSONObject(i) ;
                // Every value is read as text and parsed, so a non-numeric l_id, Country_id or
                // Sort throws NumberFormatException, which the JSONException handler does not
                // catch.
                l.setL_id(Integer.parseInt(jsonLanguage.getString(JSON_FIELD_L_ID)));
                l.setL_language(jsonLanguage.getString(JSON_FIELD_L_LANGUAGE));
                l.setL_language2(jsonLanguage.getString(JSON_FIELD_L_LANGUAGE2));
                l.setCountry_id( Integer.parseInt(jsonLanguage.getString(JSON_FIELD_COUNTRY_ID)));
                // Only "true" in any letter case becomes true; a stored "1" becomes false.
                l.setActive(Boolean.valueOf(jsonLanguage.getString(JSON_FIELD_ACTIVE)));
                l.setSort(Integer.parseInt( jsonLanguage.getString(JSON_FIELD_SORT)));
                list.add(l) ;
            }
        } catch (JSONException e) {
            // Languages parsed before the bad element are returned, so malformed JSON yields a
            // partial list rather than an exception.
            e.printStackTrace();
        }

        return list ;
    }

    //Table Fields
    public static String TABLE_NAME = "tLanguages" ;
    public static String FIELD_L_ID = "l_id" ;
    public static String FIELD_L_LANGUAGE = "l_language" ;
    public static String FIELD_L_LANGUAGE2 = "l_language2" ;
    public static String FIELD_COUNTRY_ID = "Country_id" ;
    public static String FIELD_ACTIVE = "Active" ;
    public static String FIELD_SORT = "Sort" ;

    /**
     * No column is a primary key or marked unique, so the same l_id can be inserted more than
     * once. Active is declared INTEGER even though the entity holds a Boolean.
     */
    public static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + FIELD_L_ID + " INTEGER,"
            + FIELD_L_LANGUAGE + " TEXT,"
            + FIELD_L_LANGUAGE2 + " TEXT,"
            + FIELD_COUNTRY_ID + " INTEGER,"
            + FIELD_ACTIVE + " INTEGER,"
            + FIELD_SORT + " INTEGER" + ");";

    /**
     * IF EXISTS makes the drop a no-op when the table is absent, so it can run before CREATE_TABLE
     * on a new database.
     */
    public static String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME ;

    public static String SELECT_ALL_LANGUAGE_QUERY = "SELECT "
            +  FIELD_L_ID + ","
            +  FIELD_L_LANGUAGE  + ","
            +  FIELD_L_LANGUAGE2
            +  " FROM " + TABLE_NAME
            +  " ORDER BY " + FIELD_L_ID;

    /**
     * The text ends just after an opening quote, so the caller supplies the language and the
     * closing quote; for example, English completes it to WHERE l_language = 'English'.
     */
    public static String SELECT_L_ID_BY_LANGUAGE_QUERY = "SELECT "
            + FIELD_L_ID
            + " FROM " + TABLE_NAME
            + " WHERE " + FIELD_L_LANGUAGE
            + " = '";

//JSON Fields
    public static String JSON_FIELD_L_ID = "l_id" ;
    /**
     * These JSON keys repeat the table column names one for one, so a parsed object and a table
     * row use the same field names.
     */
    public static String JSON_FIELD_L_LANGUAGE = "l_language" ;
    public static String JSON_FIELD_L_LANGUAGE2 = "l_language2" ;
    public static String JSON_FIELD_COUNTRY_ID = "Country_id" ;
    public static String JSON_FIELD_ACTIVE = "Active" ;
    public static String JSON_FIELD_SORT = "Sort" ;

}

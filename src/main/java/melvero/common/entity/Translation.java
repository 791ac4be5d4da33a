/*
 * Holds one page's English text and its translation, along with the SQL to create, drop and query
 * a local tTranslation table. A parser turns a JSON array into Translation objects. Column names
 * and JSON keys share the same text but are separate constants, so changing one set leaves the
 * other as it was.
 */
package melvero.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Translation {
    int PageId;
    String EnglishValue;
    String TranslateValue;

    public static String TABLE_NAME = "tTranslation";
    public static String FIELD_PAGE_ID= "PageId";
    public static String FIELD_ENGLISH_VALUE= "EnglishValue";
    public static String FIELD_TRANSLATION= "TranslateValue";
    /**
     * Builds CREATE TABLE tTranslation(PageId INTEGER,EnglishValue TEXT,TranslateValue TEXT); with
     * no key or uniqueness rule, so the same page and English text can be stored more than once.
     */
    public static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
            "(" + FIELD_PAGE_ID + " INTEGER," +
            FIELD_ENGLISH_VALUE + " TEXT," +
            FIELD_TRANSLATION + " TEXT);";
    public static String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Ends in "= " with no value, so the caller appends the page id: adding 3 gives ... WHERE
     * PageId = 3.
     */
    public static String SELECT_TRANSLATE_BY_PAGE_ID = "SELECT " + FIELD_PAGE_ID +
            "," + FIELD_ENGLISH_VALUE + "," + FIELD_TRANSLATION + " FROM " + TABLE_NAME + " WHERE " + FIELD_PAGE_ID + " = ";

    /**
     * Keys for the JSON parser below, kept apart from the column-name constants above.
     */
    public static String JSON_FIELD_PAGE_ID = "PageId";
    public static String JSON_FIELD_ENGLISH_VALUE = "EnglishValue";
    public static String JSON_FIELD_TRANSLATION = "TranslateValue";

    public int getPageId() {
        return PageId;
    }

    public void setPageId(int pageId) {
        PageId = pageId;
    }

    public String getEnglishValue() {
        return EnglishValue;
    }

    public void setEnglishValue(String englishValue) {
        EnglishValue = englishValue;
    }

    public String getTranslateValue() {
        return TranslateValue;
    }

    public void setTranslateValue(String translateValue) {
        TranslateValue = translateValue;
    }

    public static List<Translation> ConvertToList(String jsonWP)
    {
        List<Translation> list = new ArrayList<>();
        try {
            JSONArray jsonArrayWPS = new JSONArray(jsonWP);
            int ArraySize = jsonArrayWPS.length();
            for (int ii = 0; ii < ArraySize; ii++) {
                Translation item = new Translation();
                JSONObject jsonObjectWP = jsonArrayWPS.getJSONObject(ii);
                // Page id text is parsed to int, so non-numbers throw NumberFormatException, which
                // is not caught. A JSONException returns the rows parsed before it, and invalid
                // array text gives an empty list.
                item.setPageId(Integer.parseInt(jsonObjectWP.getString(JSON_FIELD_PAGE_ID)));
                item.setEnglishValue(jsonObjectWP.getString(JSON_FIELD_ENGLISH_VALUE));
                item.setTranslateValue(jsonObjectWP.getString(JSON_FIELD_TRANSLATION));
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }



}

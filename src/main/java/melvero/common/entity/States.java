/*
 * Holds one state's id and name, and parses a JSON array of states, reading the id as text from
 * key "id" and the name from "sName".
 */
package melvero.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class States {
    int ID;
    String Name;

    public static String JSON_FIELD_ID = "id";
    public static String JSON_FIELD_NAME = "sName";

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    /**
     * Returns the name alone, so any string conversion of a States object shows just the name; a
     * null name gives null.
     */
    @Override
    public String toString() {
        return Name;
    }

    public static List<States> ConvertJSONObjectToList(String jsonWP)
    {
        List<States> list = new ArrayList<>();
        try {
            JSONArray jsonArrayWPS = new JSONArray(jsonWP);
            int ArraySize = jsonArrayWPS.length();
            for (int ii = 0; ii < ArraySize; ii++) {
                States item = new States();
                JSONObject jsonObjectWP = jsonArrayWPS.getJSONObject(ii);
                // The id text is parsed to int, so a non-numeric value throws
                // NumberFormatException past the JSONException catch. A JSONException instead ends
                // the loop and returns the states parsed so far.
                item.setID(Integer.parseInt(jsonObjectWP.getString(JSON_FIELD_ID)));
                item.setName(jsonObjectWP.getString(JSON_FIELD_NAME));
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}

/*
 * Holds one business category record and reads categories out of a JSON array, either as a list of
 * entities or as a single name looked up by ID. ConvertJSONObjectToList builds the list, and
 * toString supplies each item's display text. getBcategoryNamefromID scans the same kind of JSON
 * text for one name. Both read every value with getString, so IDs and flags arrive as text and are
 * parsed into int and Boolean here.
 */
package melvero.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessCategory {
    int BusinessCategory_ID ;
    String BusinessCategory_Name ;
    Boolean Is_Active ;
    String Entry_Datetime ;

    public int getBusinessCategory_ID() {
        return BusinessCategory_ID;
    }

    public void setBusinessCategory_ID(int businessCategory_ID) {
        BusinessCategory_ID = businessCategory_ID;
    }

    public String getBusinessCategory_Name() {
        return BusinessCategory_Name;
    }

    public void setBusinessCategory_Name(String businessCategory_Name) {
        BusinessCategory_Name = businessCategory_Name;
    }

    public Boolean getIs_Active() {
        return Is_Active;
    }

    public void setIs_Active(Boolean is_Active) {
        Is_Active = is_Active;
    }

    public String getEntry_Datetime() {
        return Entry_Datetime;
    }

    public void setEntry_Datetime(String entry_Datetime) {
        Entry_Datetime = entry_Datetime;
    }

    public BusinessCategory() {
    }

    @Override
    public String toString() {
        // Only the name is returned, so anything that renders items through toString shows the
        // name; the placeholder entry shows "Category", and an unset name gives null.
        return BusinessCategory_Name;
    }

    public static List<BusinessCategory> ConvertJSONObjectToList(String json) {
        List<BusinessCategory> list = new ArrayList<BusinessCategory>() ;

        try {
            // A placeholder with ID -1 and name "Category" is added before any parsing, so it is
            // present even for empty or unparsable JSON; index 0 is never a real category, and its
            // Is_Active and Entry_Datetime stay null.
            BusinessCategory bc = new BusinessCategory() ;
            bc.setBusinessCategory_ID(-1);
            bc.setBusinessCategory_Name("Category");
            list.add(bc) ;
            JSONArray jsonArray = new JSONArray(json);
            int count = jsonArray.length() ;
            for(int i = 0 ; i < count ; i++)
            {
                bc = new BusinessCategory() ;
                JSONObject jsonCategory = jsonArray.getJSONObject(i) ;
                // The ID must be a JSON string or value whose text is a plain integer; text such
                // as "abc" throws NumberFormatException, which the JSONException handler below
                // does not catch.
                bc.setBusinessCategory_ID(Integer.parseInt(jsonCategory.getString(BusinessCategory.FIELD_JSON_BUSINESSCATEGORY_ID)));
                bc.setBusinessCategory_Name(jsonCategory.getString(BusinessCategory.FIELD_JSON_BUSINESSCATEGORY_NAME));
                // Boolean.valueOf gives true only for "true" in any letter case; any other text,
                // such as "1", gives false.
                bc.setIs_Active(Boolean.valueOf(jsonCategory.getString(BusinessCategory.FIELD_JSON_IS_ACTIVE)));
                bc.setEntry_Datetime(jsonCategory.getString(BusinessCategory.FIELD_JSON_ENTRY_DATETIME));
                list.add(bc) ;
            }
        } catch (JSONException e) {
            // Entries parsed before the failing one stay in the list, so malformed JSON returns
            // the placeholder plus a partial list instead of throwing.
            e.printStackTrace();
        }

        return list ;
    }
    //JSON Fields
    public static String FIELD_JSON_BUSINESSCATEGORY_ID = "BusinessCategory_ID";
    public static String FIELD_JSON_BUSINESSCATEGORY_NAME = "BusinessCategory_Name";
    public static String FIELD_JSON_IS_ACTIVE = "Is_Active";
    public static String FIELD_JSON_ENTRY_DATETIME = "Entry_Datetime";


    public String getBcategoryNamefromID(String json,int BCID) {
        String BCategoryName = "" ;

        try {
            JSONArray jsonArray = new JSONArray(json);

            int count = jsonArray.length() ;
            for(int i = 0 ; i < count ; i++)
            {

                JSONObject category = jsonArray.getJSONObject(i);

                // The ID is compared as text, so with BCID 7 a value of "7" matches but "07" does
                // not. The first match wins, and "" is returned when nothing matches or parsing
                // fails.
                if(String.valueOf(BCID).equals(category.getString("BusinessCategory_ID")))
                {
                    BCategoryName = category.getString("BusinessCategory_Name");
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return BCategoryName;
    }
}

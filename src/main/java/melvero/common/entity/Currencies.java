/*
 * Holds a currency name and ID and converts between the two using a JSON array of currency
 * objects. ConvertJSONObjectToList builds name-only entities for display. getCurrencyIDfromname
 * and getCurrencyNamefromID each reparse the JSON text they are given and scan it in order for the
 * first match. The lookups use only their arguments, never the instance's own fields.
 */
package melvero.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Currencies {
    int Currency_ID ;
    String CurrencyName ;

    public void setCurrency_ID(int currency_ID) {
        Currency_ID = currency_ID;
    }

    public void setCurrencyName(String currencyName) {
        CurrencyName = currencyName;
    }

    public String getCurrencyName() {
        return CurrencyName;
    }

    public Currencies() {
    }

    @Override
    public String toString() {
        return CurrencyName ;
    }

    public static List<Currencies> ConvertJSONObjectToList(String json)
    {
        List<Currencies> list = new ArrayList<Currencies>() ;

        try {
            JSONArray jsonArray = new JSONArray(json);
            int count = jsonArray.length() ;

            for(int i = 0 ; i < count ; i++)
            {
                 // Only CurrencyName is set, so every entity in the returned list keeps
                 // Currency_ID 0; an ID has to be recovered through getCurrencyIDfromname.
                 Currencies currencies= new Currencies() ;
                JSONObject jsonCurrency = jsonArray.getJSONObject(i) ;
                currencies.setCurrencyName(jsonCurrency.getString("CurrencyName"));
                list.add(currencies) ;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list ;
    }

    public int getCurrencyIDfromname(String json,String currencyname)
    {
        // 0 is what comes back both when no name matches and when parsing fails, so callers cannot
        // tell the two apart.
        int currencyID = 0 ;
        try {
            JSONArray jsonArray = new JSONArray(json);
            int count = jsonArray.length() ;

            for(int i = 0 ; i < count ; i++)
            {

                JSONObject jsoncurrencyObject = jsonArray.getJSONObject(i);

                // The match is exact and case-sensitive, and a null currencyname throws
                // NullPointerException as soon as the array has an element.
                if(currencyname.equals(jsoncurrencyObject.getString("CurrencyName")))
                {
                    currencyID = Integer.parseInt(jsoncurrencyObject.getString("Currency_ID"));
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return currencyID;
    }


    public String getCurrencyNamefromID(String json,int currencyId) {
        String currencyName = "" ;

        try {
            JSONArray jsonArray = new JSONArray(json);

            int count = jsonArray.length() ;
            for(int i = 0 ; i < count ; i++)
            {

                JSONObject currency = jsonArray.getJSONObject(i);

                // The ID is compared as text, so with currencyId 3 a value of "3" matches but "03"
                // does not; "" is returned when none match.
                if(String.valueOf(currencyId).equals(currency.getString("Currency_ID")))
                {
                    currencyName = currency.getString("CurrencyName");
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return currencyName;
    }
}

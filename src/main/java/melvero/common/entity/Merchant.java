/*
 * Holds one merchant's profile and converts it between three forms: a row of the local SQLite
 * table described by the static SQL strings, a single JSON object, and a JSON array of objects.
 * CREATE_TABLE and SELECT_ALL_Merchant_QUERY list the same seventeen columns in the same order,
 * and ConvertCursorToEntity reads them back by position, so the three must change together. The
 * two JSON converters read different key names for the same fields, and each fills a different
 * subset of fields. Any field a path does not set keeps its Java default of 0 or null. toString
 * yields the address line, not the business name.
 */
package melvero.common.entity;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Merchant {

    /**
     * Fields have package access and no initializers, so each starts at 0, 0.0 or null until a
     * setter or one of the converters assigns it.
     */
    long MerchantId;
    long CustomerId;
    String BusinessName;
    long BusinessCategoryId;
    String BusinessDescription;
    String Keywords;
    String ContactPerson;
    /**
     * Filled by the cursor and list converters only; a merchant from ConvertJSONObjectToEntity
     * keeps null here.
     */
    String BusinessCategoryName;
    String CountryName;
    /**
     * Backs both the getEmail/setEmail and getContactEmail/setContactEmail pairs, so the two
     * setters overwrite each other.
     */
    String Email;
    String PictureURL;
    /**
     * Backs both the business-number and mobile-number accessors; there is no separate business
     * number.
     */
    String MobileNumber;
    double Latitude;
    double Longitude;
    String Location;
    String CityName;
    /**
     * Set only by ConvertJSONObjectToEntity; it is not stored in the table.
     */
    int language;
    int VersionNumber;
    /**
     * Stored in the table column named AddressLine and read from the list JSON under the key
     * "AddressLine".
     */
    String GEOAddressLine;
    long CountryID;
    long StateID;
    int CurrencyID;
    String FacebookURL;
    String TwitterURL;
    String LinkedInURL;
    String pic_url;

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;

    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLatitude(double latitude) {
        try {
            Latitude = latitude;
        } catch (Exception e) {
            e.printStackTrace();
            Latitude = 0;
        }

    }

    public void setLongitude(double longitude) {
        try {
            Longitude = longitude;
        } catch (Exception e) {
            e.printStackTrace();
            Longitude = 0;
        }
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int lang) {
        language = lang;
    }

    public int getVersionNumber() {
        return VersionNumber;
    }

    public void setVersionNumber(int versionNumber) {
        VersionNumber = versionNumber;
    }

    public String getBusinessCategoryName() {
        return BusinessCategoryName;
    }

    public void setBusinessCategoryName(String businessCategoryName) {
        BusinessCategoryName = businessCategoryName;
    }

    /**
     * Returns the same Email field as getEmail.
     */
    public String getContactEmail() {
        return Email;
    }

    public void setContactEmail(String contactEmail) {
        Email = contactEmail;
    }

    public String getPictureURL() {
        return PictureURL;
    }

    public void setPictureURL(String pictureURL) {
        PictureURL = pictureURL;
    }

    public long getMerchantId() {
        return MerchantId;
    }

    public void setMerchantId(long merchantId) {
        MerchantId = merchantId;
    }

    public void setCustomerId(long customerId) {
        CustomerId = customerId;
    }

    public String getBusinessName() {
        return BusinessName;
    }

    public void setBusinessName(String businessName) {
        BusinessName = businessName;
    }

    public long getBusinessCategoryId() {
        return BusinessCategoryId;
    }

    public void setBusinessCategoryId(long businessCategoryId) {
        BusinessCategoryId = businessCategoryId;
    }

    public String getBusinessDescription() {
        return BusinessDescription;
    }

    public void setBusinessDescription(String businessDescription) {
        BusinessDescription = businessDescription;
    }

    public String getKeywords() {
        return Keywords;
    }

    public String getContactPerson() {
        return ContactPerson;
    }

    /**
     * Returns the same MobileNumber field as getMobileNumber.
     */
    public String getBusinessNumber() {
        return MobileNumber;
    }

    public void setBusinessNumber(String contact) {
        MobileNumber = contact;
    }


    public String getMobileNumber() {
        return MobileNumber;
    }

    public void setMobileNumber(String contact) {
        MobileNumber = contact;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String pEmailAddress) {
        Email = pEmailAddress;
    }


    public void setCountryID(long countryId) {
        CountryID = countryId;
    }

    public long getStateID() {
        return StateID;
    }

    public void setStateID(long stateId) {
        StateID = stateId;
    }

    public String getFacebookURL() {
        return FacebookURL;
    }

    public void setFacebookURL(String facebookurl) {
        FacebookURL = facebookurl;
    }

    public String getTwitterURL() {
        return TwitterURL;
    }

    public void setTwitterURL(String twitterurl) {
        TwitterURL = twitterurl;
    }

    public String getLinkedinURL() {
        return LinkedInURL;
    }

    public void setLinkedinURL(String linkedinurl) {
        LinkedInURL = linkedinurl;
    }

    public int getCurrencyID() {
        return CurrencyID;
    }

    public void setCurrencyID(int currencyid) {
        CurrencyID = currencyid;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public String getCountryName() {
        return CountryName;
    }

    public void setCountryName(String countryName) {
        CountryName = countryName;
    }

    /**
     * Same value as getGEOAddressLine.
     */
    public String GEOAddressLine() {
        return GEOAddressLine;
    }

    public String getGEOAddressLine() {
        return GEOAddressLine;
    }

    public void setGEOAddressLine(String geoAddressLine) {
        GEOAddressLine = geoAddressLine;
    }

    public void setPicture_url(String pictureUrl) {
        pic_url = pictureUrl;
    }


    /**
     * These names are plain static fields, but the SQL strings below are concatenated once when
     * the class initializes, so reassigning a name later does not change CREATE_TABLE or the
     * queries.
     */
    public static String TABLE_NAME = "tMerchant";
    public static String FIELD_MERCHANT_ID = "MerchantId";
    public static String FIELD_BUSINESS_NAME = "BusinessName";
    public static String FIELD_BUSINESS_DESCRIPTION = "BusinessDescription";
    public static String FIELD_MOBILE_NUMBER = "MobileNumber";
    public static String FIELD_EMAIL = "Email";
    public static String FIELD_BUSINESS_KEYWORDS = "Keywords";
    public static String FIELD_PICTURE_URL = "PictureURL";
    public static String FIELD_BUSINESSCATEGORY_NAME = "BusinessCategoryName";
    public static String FIELD_VERSIONNUMBER = "VersionNumber";
    public static String FIELD_LATITUDE = "Latitude";
    public static String FIELD_LONGITUDE = "Longitude";
    public static String FIELD_LOCATION = "Location";
    public static String FIELD_CITYNAME = "CityName";
    public static String FIELD_COUNTRYNAME = "CountryName";
    /**
     * The column that holds GEOAddressLine.
     */
    public static String FIELD_ADDRESSLINE = "AddressLine";
    /**
     * Lowercase column names that hold FacebookURL, TwitterURL and LinkedInURL.
     */
    public static String FIELD_FACEBOOK = "facebook";
    public static String FIELD_TWITTER = "twitter";
    public static String FIELD_LINKEDIN = "linkedin";


    /**
     * Latitude and Longitude are declared TEXT, which is why ConvertCursorToEntity reads them as
     * strings and parses them. The table declares no key, so it does not by itself stop two rows
     * having the same MerchantId.
     */
    public static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + FIELD_MERCHANT_ID + " INTEGER,"
            + FIELD_BUSINESS_NAME + " TEXT,"
            + FIELD_BUSINESSCATEGORY_NAME + " TEXT,"
            + FIELD_BUSINESS_DESCRIPTION + " TEXT,"
            + FIELD_PICTURE_URL + " TEXT,"
            + FIELD_LATITUDE + " TEXT,"
            + FIELD_LONGITUDE + " TEXT,"
            + FIELD_LOCATION + " TEXT,"
            + FIELD_CITYNAME + " TEXT,"
            + FIELD_COUNTRYNAME + " TEXT,"
            + FIELD_ADDRESSLINE + " TEXT,"
            + FIELD_MOBILE_NUMBER + " TEXT,"
            + FIELD_EMAIL + " TEXT,"
            + FIELD_FACEBOOK + " TEXT,"
            + FIELD_TWITTER + " TEXT,"
            + FIELD_LINKEDIN + " TEXT,"
            + FIELD_VERSIONNUMBER + " INTEGER);";

    /**
     * IF EXISTS lets this run on a database where the table was never created.
     */
    public static String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * The column order here must match the indexes 0 to 16 read in ConvertCursorToEntity.
     * Reordering or inserting a column shifts every later field.
     */
    public static String SELECT_ALL_Merchant_QUERY =
            "SELECT " + FIELD_MERCHANT_ID + "," +
                    FIELD_BUSINESS_NAME + "," +
                    FIELD_BUSINESSCATEGORY_NAME + "," +
                    FIELD_BUSINESS_DESCRIPTION + "," +
                    FIELD_PICTURE_URL + "," +
                    FIELD_LATITUDE + "," +
                    FIELD_LONGITUDE + "," +
                    FIELD_LOCATION + "," +
                    FIELD_CITYNAME + "," +
                    FIELD_COUNTRYNAME + "," +
                    FIELD_ADDRESSLINE + "," +
                    FIELD_MOBILE_NUMBER + "," +
                    FIELD_EMAIL + "," +
                    FIELD_FACEBOOK + "," +
                    FIELD_TWITTER + "," +
                    FIELD_LINKEDIN + "," +
                    FIELD_VERSIONNUMBER + " FROM " + TABLE_NAME;

    /**
     * Returns one VersionNumber per stored row.
     */
    public static String SELECT_VERSION_NUMBER_QUERY = "SELECT " + FIELD_VERSIONNUMBER + " FROM " + TABLE_NAME;


    /**
     * Builds a merchant from the cursor's current row, which must come from
     * SELECT_ALL_Merchant_QUERY and be positioned on a row. Each column is read by index as a
     * string and passed to the matching setter. Numeric columns are parsed, and no parse error is
     * caught here. CustomerId, BusinessCategoryId, Keywords, ContactPerson, language and the
     * country, state and currency ids are not in the table and stay at their defaults.
     */
    public static Merchant ConvertCursorToEntity(Cursor cursor) {

        Merchant result = new Merchant();
        // Integer.parseInt limits the id to int range even though the field is long: a stored
        // "3000000000" throws NumberFormatException. A null column throws too.
        result.setMerchantId(Integer.parseInt(cursor.getString(0)));
        result.setBusinessName(cursor.getString(1));
        result.setBusinessCategoryName(cursor.getString(2));
        result.setBusinessDescription(cursor.getString(3));
        result.setPictureURL(cursor.getString(4));
        // A stored "12.5" becomes 12.5. A null column makes parseDouble throw
        // NullPointerException, and non-numeric text throws NumberFormatException.
        result.setLatitude(Double.parseDouble(cursor.getString(5)));
        result.setLongitude(Double.parseDouble(cursor.getString(6)));
        result.setLocation(cursor.getString(7));
        result.setCityName(cursor.getString(8));
        result.setCountryName(cursor.getString(9));
        result.setGEOAddressLine(cursor.getString(10));
        result.setMobileNumber(cursor.getString(11));
        result.setEmail(cursor.getString(12));
        result.setFacebookURL(cursor.getString(13));
        result.setTwitterURL(cursor.getString(14));
        result.setLinkedinURL(cursor.getString(15));
        // Same int parsing as the id at index 0.
        result.setVersionNumber(Integer.parseInt(cursor.getString(16)));

        return result;
    }

    /**
     * Parses a single merchant object. Its key names differ from the list format (for example
     * "MerchantId", "Email" and "GEOAddressLine"). A JSONException from bad JSON or a missing key
     * is caught, and the merchant is returned with every field after the failing key left at 0 or
     * null. A NumberFormatException from parseLong is not caught and reaches the caller; a
     * coordinate that does not parse is set to 0. Location, BusinessCategoryName and
     * VersionNumber are never set here.
     */
    public static Merchant ConvertJSONObjectToEntity(String jsonMerchant) {

        Merchant merchant = new Merchant();

        try {
            JSONObject record = new JSONObject(jsonMerchant);

            // Ids are read as strings and parsed to long.
            merchant.setMerchantId(Long.parseLong(record.getString("MerchantId")));
            merchant.setCustomerId(Long.parseLong(record.getString("CustomerId")));

            merchant.setBusinessName(record.getString("BusinessName"));
            merchant.setContactEmail(record.getString("Email"));
            // Two statements share this line: the category id is parsed to long, then the
            // description is stored.
            merchant.setBusinessCategoryId(Long.parseLong(record.getString("BusinessCategoryId"))); merchant.setBusinessDescription(record.getString("BusinessDescription"));
            merchant.setPictureURL(record.getString("PictureURL")); merchant.setMobileNumber(record.getString("MobileNumber")); merchant.setCountryName(record.getString("CountryName")); {
                // Both strings are read before either is parsed. A missing key throws
                // JSONException here, which skips the rest of the block and every setter after it.
                String latitudeText = record.getString("Latitude");
                String longitudeText = record.getString("Longitude");
                Double my_lat = null;
                Double my_long = null;
                try {
                    // Latitude and longitude are kept only as a pair. For example, "12.5" with
                    // "abc" leaves my_lat set but my_long null, so both are stored as 0.
                    my_lat = Double.parseDouble(latitudeText);
                    my_long = Double.parseDouble(longitudeText);
                } catch (NumberFormatException e) {
                    // Null, empty or non-numeric coordinates fall back to 0 below.
                }
                if ((my_lat == null) || (my_long == null)) {
                    merchant.setLatitude(0);
                    merchant.setLongitude(0);
                } else {
                    merchant.setLatitude(my_lat);
                    merchant.setLongitude(my_long);
                }
            }
            merchant.setCityName(record.getString("CityName"));
            merchant.setGEOAddressLine(record.getString("GEOAddressLine"));
            // Language and the country, state and currency ids are read as ints. setCountryID and
            // setStateID widen them to long.
            merchant.setLanguage(record.getInt("Language"));
            merchant.setCountryID(record.getInt("CountryID"));
            merchant.setStateID(record.getInt("StateID"));
            merchant.setFacebookURL(record.getString("FacebookURL"));
            merchant.setTwitterURL(record.getString("TwitterURL"));
            merchant.setLinkedinURL(record.getString("LinkedInURL"));
            merchant.setCurrencyID(record.getInt("CurrencyID"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return merchant;
    }


    /**
     * Parses a JSON array of merchants that uses the list key names ("Merchant_ID",
     * "Business_Name", "EmailAddress", "AddressLine" and so on). One JSONException, from bad array
     * text or a missing key in any record, ends the whole loop. Merchants finished before that
     * record stay in the list, the failing one is not added, and later ones are skipped. For
     * example, with three records where the second lacks "TwitterURL", the list holds one
     * merchant. A non-numeric "Merchant_ID" throws NumberFormatException out of the method.
     * CustomerId, BusinessCategoryId, language and the country, state and currency ids are never
     * set.
     */
    public static List<Merchant> ConvertJSONObjectToList(String jsonMerchant) {

        List<Merchant> list = new ArrayList<Merchant>();

        try {
            JSONArray jsonArray = new JSONArray(jsonMerchant);
            int len = jsonArray.length();

            for (int i = 0; i < len; i++) {

                Merchant merchant = new Merchant();
                JSONObject record = jsonArray.getJSONObject(i);
                merchant.setMerchantId(Long.parseLong(record.getString("Merchant_ID")));

                merchant.setBusinessName(record.getString("Business_Name"));
                merchant.setBusinessCategoryName(record.getString("BusinessCategory_Name"));
                merchant.setBusinessDescription(record.getString("Business_Description"));
                merchant.setPictureURL(record.getString("Picture_URL"));
                merchant.setMobileNumber(record.getString("MobileNo"));
                merchant.setEmail(record.getString("EmailAddress"));
                merchant.setCountryName(record.getString("CountryName"));
                merchant.setLocation(record.getString("Location")); {
                    String latitudeText = record.getString("Latitude");
                    String longitudeText = record.getString("Longitude");
                    Double my_lat = null;
                    Double my_long = null;
                    try {
                        // Same pairing rule as the single-object parser: if either value fails to
                        // parse, both coordinates are set to 0.
                        my_lat = new Double(latitudeText);
                        my_long = new Double(longitudeText);
                    } catch (NumberFormatException e) {
                        // Null, empty or non-numeric coordinates fall back to 0 below.
                    }
                    if ((my_lat == null) || (my_long == null)) {
                        merchant.setLatitude(0);
                        merchant.setLongitude(0);
                    } else {
                        merchant.setLatitude(my_lat);
                        merchant.setLongitude(my_long);
                    }
                }
                merchant.setCityName(record.getString("CityName"));
                // The list format names this key "AddressLine", not "GEOAddressLine" as in the
                // single-object format.
                merchant.setGEOAddressLine(record.getString("AddressLine"));
                merchant.setFacebookURL(record.getString("FacebookURL"));
                merchant.setTwitterURL(record.getString("TwitterURL"));
                merchant.setLinkedinURL(record.getString("LinkedInURL"));
                merchant.setVersionNumber(record.getInt("VersionNumber"));
                // A record is added only after every one of its keys has been read.
                list.add(merchant);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the address line, so anything that renders a Merchant through toString shows the
     * address rather than the name. It returns null when no address was set.
     */
    @Override
    public String toString() {
        return this.GEOAddressLine;

    }


}

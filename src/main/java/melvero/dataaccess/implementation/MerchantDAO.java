/*
 * Keeps a local SQLite table of merchants that search queries read and bulk inserts refill. Every
 * method builds a new DatabaseUtil, opens the writable database, does its work and closes the
 * helper in a finally block. The helper and the database sit in instance fields that each call
 * overwrites, so calls on one instance share them. Search methods append optional LIKE filters to
 * a fixed SELECT; the bulk-add methods delete each incoming merchant by id and then insert the
 * whole list in one transaction. SQLExceptions caught in the try blocks are logged and become an
 * empty list, 0 or false.
 */
package melvero.dataaccess.implementation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import melvero.common.entity.Merchant;
import melvero.dataaccess.helper.DatabaseUtil;

public class MerchantDAO {
    Context context;
    DatabaseUtil dbUtil;
    private SQLiteDatabase db;

    public MerchantDAO(Context context) {
        this.context = context;
    }

    /**
     * Reads the first column of the first row of SELECT_VERSION_NUMBER_QUERY as an int. An empty
     * result makes getString throw, and a null or non-numeric value makes parseInt throw; both are
     * caught, so the method returns 0.
     */
    public int getVersionNumber() {

        Cursor cursor = null;
        try {
            dbUtil = new DatabaseUtil(context);
            db = dbUtil.openConnection();
            cursor = db.rawQuery(Merchant.SELECT_VERSION_NUMBER_QUERY, null);

            cursor.moveToFirst();
            // The finally block still runs after this return and closes the cursor and the helper.
            return Integer.parseInt(cursor.getString(0));

        } catch (Exception exception) {
            Log.e("DB Exception", exception.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbUtil.closeConnection();
        }
        return 0;
    }


    /**
     * Returns every merchant row, each converted by Merchant.ConvertCursorToEntity, in the order
     * the query yields them. An empty table or a caught SQLException gives an empty list.
     */
    public List<Merchant> getAllMerchants() {

        // The result is unused.
        getVersionNumber();
        List<Merchant> merchants = new ArrayList<Merchant>();
        try {

            dbUtil = new DatabaseUtil(context);
            db = dbUtil.openConnection();

            Cursor cursor = db.rawQuery(Merchant.SELECT_ALL_Merchant_QUERY, null);

            System.out.print("All Query ::::" + Merchant.SELECT_ALL_Merchant_QUERY);
            // moveToFirst returns false when there are no rows, so the loop is skipped and the
            // list stays empty.
            if (null != cursor && cursor.moveToFirst() && cursor.getCount() >= 1) {
                do {
                    merchants.add(Merchant.ConvertCursorToEntity(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (SQLException exception) {
            Log.e("DB Exception", exception.toString());
        } finally {
            dbUtil.closeConnection();
        }

        return merchants;
    }

    /**
     * Searches merchants with up to four optional filters. Each filter is a substring LIKE match
     * on the trimmed input, which SQLite's default LIKE treats as case-insensitive for ASCII. The
     * filters are joined with AND and the results are sorted by business name.
     */
    public List<Merchant> getAllMerchantsBy(String businessName,
                                            String businessCategoryName, String location, String email) {
        getVersionNumber();
        // The database is opened before the try block, so an exception while opening reaches the
        // caller instead of being logged.
        dbUtil = new DatabaseUtil(context);
        db = dbUtil.openConnection();
        List<Merchant> merchants = new ArrayList<Merchant>();
        try {

            // WHERE 1=1 is always true, which lets every optional filter below be appended as an
            // AND clause whether or not an earlier one was added.
            String queryString = "SELECT MerchantId ,BusinessName ,BusinessCategoryName ,BusinessDescription, PictureURL ,Latitude ,Longitude,Location ,CityName ,CountryName ,AddressLine ,MobileNumber ,Email ,facebook ,twitter ,linkedin, VersionNumber FROM tMerchant WHERE 1=1";

            try {

                // Quotes in search terms are doubled so they stay inside the SQL string literals
                if (businessName != "" && businessName != null
                        && businessName.length() > 0) {
                    // A term is used only when it is non-null and non-empty. The length check runs
                    // before trim, so a term of only spaces becomes like '%%' and matches every
                    // non-null name.
                    queryString = queryString + " AND BusinessName like'%"
                            + businessName.trim().replace("'", "''") + "%'";
                }

                if (businessCategoryName != "" && businessCategoryName != null
                        && businessCategoryName.length() > 0) {
                    queryString = queryString + " AND BusinessCategoryName "
                            + " like '%" + businessCategoryName.trim().replace("'", "''") + "%'";
                }

                // The location term matches if it appears in any of the four address columns. For
                // example, businessName "cafe" with location "Rome" yields WHERE 1=1 AND
                // BusinessName like'%cafe%' AND (CountryName like '%Rome%' OR Location like
                // '%Rome%' OR AddressLine like '%Rome%' OR CityName like '%Rome%') ORDER BY
                // BusinessName ASC.
                if (location != "" && location != null && location.length() > 0) {
                    queryString = queryString
                            + " AND (CountryName like '%"
                            + location.trim().replace("'", "''")
                            + "%' OR Location like '%"
                            + location.trim().replace("'", "''") + "%' OR AddressLine like '%"
                            + location.trim().replace("'", "''") + "%' OR CityName like '%"
                            + location.trim().replace("'", "''") + "%')";
                }
                if (email != "" && email != null && email.length() > 0) {
                    queryString = queryString + " AND Email like '%"
                            + email.trim().replace("'", "''") + "%' ";
                }

                queryString = queryString + " ORDER BY BusinessName ASC";

            } catch (Exception exception) {
                // If building the string throws, the partly built query still runs below, possibly
                // without its ORDER BY.
                Log.e("--SEARCH QUERY", queryString);
                exception.printStackTrace();
            }

            Cursor cursor = db.rawQuery(queryString, null);

            if (null != cursor && cursor.moveToFirst()) {
                do {
                    merchants.add(Merchant.ConvertCursorToEntity(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (SQLException exception) {
            Log.e("DB Exception", exception.toString());
        } finally {
            dbUtil.closeConnection();
        }

        return merchants;
    }

    /**
     * Returns merchants for the map, filtered by a business-name substring and by email, and
     * sorted by business name.
     */
    public List<Merchant> getMerchantForMap(String businessName, String businessCategoryName, String location, String email) {


        getVersionNumber();
        dbUtil = new DatabaseUtil(context);
        db = dbUtil.openConnection();
        List<Merchant> merchantsList = new ArrayList<Merchant>();
        try {

            String queryString = "SELECT MerchantId ,BusinessName ,BusinessCategoryName ,BusinessDescription, PictureURL ,Latitude ,Longitude,Location ,CityName ,CountryName ,AddressLine ,MobileNumber ,Email ,facebook ,twitter ,linkedin, VersionNumber FROM tMerchant WHERE 1=1";

            try {

                // Quotes in search terms are doubled so they stay inside the SQL string literals
                if (businessName != "" && businessName != null && businessName.length() > 0) {
                    queryString = queryString + " AND BusinessName like'%"
                            + businessName.trim().replace("'", "''") + "%'";
                }

                // Unlike the business name, the email gets no % wildcards, so it must match the
                // whole stored value apart from ASCII case. A % or _ inside the email still acts
                // as a LIKE wildcard.
                if (email != "" && email != null && email.length() > 0) {
                    queryString = queryString + " AND Email like '"
                            + email.trim().replace("'", "''") + "' ";
                }

                queryString = queryString + " ORDER BY BusinessName ASC";

            } catch (Exception exception) {
                Log.e("--SEARCH QUERY", queryString);
                exception.printStackTrace();
            }

            System.out.print("Queryyyyyyyyyyyyyyy" + queryString);
            Cursor cursor = db.rawQuery(queryString, null);

            if (null != cursor && cursor.moveToFirst()) {
                do {
                    merchantsList.add(Merchant.ConvertCursorToEntity(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (SQLException exception) {
            Log.e("DB Exception", exception.toString());
        } finally {
            dbUtil.closeConnection();
        }

        return merchantsList;


    }

    /**
     * Deletes every merchant row and returns true whenever delete does not throw, even if the
     * table was already empty.
     */
    public Boolean deleteMerchant() {
        try {
            dbUtil = new DatabaseUtil(context);
            db = dbUtil.openConnection();
            db.delete(Merchant.TABLE_NAME, null, null);

            return true;
        } catch (Exception exception) {
            Log.e("DB Exception", exception.toString());
        } finally {
            dbUtil.closeConnection();
        }
        return false;
    }

    public Boolean deleteMerchantById(long merchantId) {
        try {
            dbUtil = new DatabaseUtil(context);
            db = dbUtil.openConnection();

            // The id is a long, so concatenating it yields only digits and an optional minus sign,
            // which needs no quoting. The method returns true even when no row had that id.
            db.delete(Merchant.TABLE_NAME, Merchant.FIELD_MERCHANT_ID + "="
                    + merchantId, null);

            return true;
        } catch (Exception exception) {
            Log.e("DB Exception", exception.toString());
        } finally {
            dbUtil.closeConnection();
        }
        return false;
    }

    /**
     * Inserts the given merchants after deleting any stored row with the same id, so each one
     * replaces its old version while merchants not in the list stay. This version does not set the
     * address line, mobile number, email or social link columns, unlike addAllMerchant2.
     */
    public Boolean addAllMerchant(List<Merchant> merchants) {
        try {

            for (Merchant current : merchants) {
                // Each delete opens and closes its own connection before the insert connection
                // below is opened.
                this.deleteMerchantById(current.getMerchantId());
            }

            dbUtil = new DatabaseUtil(context);
            db = dbUtil.openConnection();

            // Limits this connection's cache of compiled SQL statements to one statement.
            db.setMaxSqlCacheSize(1);
            Merchant currentMerchant = new Merchant();
            // Reused for every row; each iteration puts the same keys, so every value from the
            // previous merchant is overwritten before the next insert.
            ContentValues rowValues = new ContentValues();

            System.out.print("insertion time count" + merchants.size());

            // All inserts run in one transaction, so endTransaction commits them together.
            db.beginTransaction();

            for (int i = 0; i < merchants.size(); i++) {
                currentMerchant = merchants.get(i);

                rowValues.put(Merchant.FIELD_MERCHANT_ID,
                        currentMerchant.getMerchantId());
                rowValues.put(Merchant.FIELD_BUSINESS_NAME,
                        currentMerchant.getBusinessName());

                rowValues.put(Merchant.FIELD_BUSINESS_DESCRIPTION,
                        currentMerchant.getBusinessDescription());

                rowValues.put(Merchant.FIELD_BUSINESS_KEYWORDS,
                        currentMerchant.getKeywords());

                rowValues.put(Merchant.FIELD_PICTURE_URL,
                        currentMerchant.getPictureURL());

                rowValues.put(Merchant.FIELD_BUSINESSCATEGORY_NAME,
                        currentMerchant.getBusinessCategoryName());

                rowValues.put(Merchant.FIELD_LATITUDE,
                        currentMerchant.getLatitude());

                rowValues.put(Merchant.FIELD_LONGITUDE,
                        currentMerchant.getLongitude());

                rowValues.put(Merchant.FIELD_LOCATION,
                        currentMerchant.getLocation());

                rowValues.put(Merchant.FIELD_CITYNAME,
                        currentMerchant.getCityName());

                rowValues.put(Merchant.FIELD_COUNTRYNAME,
                        currentMerchant.getCountryName());

                rowValues.put(Merchant.FIELD_VERSIONNUMBER,
                        currentMerchant.getVersionNumber());

                // insert returns -1 rather than throwing when a row fails. That result is not
                // looked at, so the failed row is skipped, the other rows still commit and the
                // method returns true.
                db.insert(Merchant.TABLE_NAME, null, rowValues);

            }
            // Marking the transaction successful before endTransaction makes it commit instead of
            // roll back.
            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (SQLException exception) {
            Log.e("DB Exception", exception.toString());
            return false;
        } finally {
            dbUtil.closeConnection();
        }
        return true;

    }

    /**
     * Uses the same delete-then-insert flow as addAllMerchant. It also writes the address line,
     * mobile number, email and social link columns, but leaves the keywords column unset.
     */
    public Boolean addAllMerchant2(List<Merchant> merchants) {
        try {

            for (Merchant current : merchants) {
                this.deleteMerchantById(current.getMerchantId());
            }
            dbUtil = new DatabaseUtil(context);
            db = dbUtil.openConnection();

            db.setMaxSqlCacheSize(1);

            Merchant currentMerchant = new Merchant();
            ContentValues rowValues = new ContentValues();

            System.out.print("insertion time count" + merchants.size());

            db.beginTransaction();

            for (int i = 0; i < merchants.size(); i++) {
                currentMerchant = merchants.get(i);
                rowValues.put(Merchant.FIELD_MERCHANT_ID,
                        currentMerchant.getMerchantId());
                rowValues.put(Merchant.FIELD_BUSINESS_NAME,
                        currentMerchant.getBusinessName());
                rowValues.put(Merchant.FIELD_BUSINESSCATEGORY_NAME,
                        currentMerchant.getBusinessCategoryName());
                rowValues.put(Merchant.FIELD_BUSINESS_DESCRIPTION,
                        currentMerchant.getBusinessDescription());

                rowValues.put(Merchant.FIELD_PICTURE_URL,
                        currentMerchant.getPictureURL());
                rowValues.put(Merchant.FIELD_LATITUDE,
                        currentMerchant.getLatitude());

                rowValues.put(Merchant.FIELD_LONGITUDE,
                        currentMerchant.getLongitude());

                rowValues.put(Merchant.FIELD_LOCATION,
                        currentMerchant.getLocation());

                rowValues.put(Merchant.FIELD_CITYNAME,
                        currentMerchant.getCityName());

                rowValues.put(Merchant.FIELD_COUNTRYNAME,
                        currentMerchant.getCountryName());

                rowValues.put(Merchant.FIELD_ADDRESSLINE,
                        currentMerchant.getGEOAddressLine());

                rowValues.put(Merchant.FIELD_MOBILE_NUMBER,
                        currentMerchant.getMobileNumber());

                rowValues.put(Merchant.FIELD_EMAIL,
                        currentMerchant.getEmail());

                rowValues.put(Merchant.FIELD_FACEBOOK,
                        currentMerchant.getFacebookURL());

                rowValues.put(Merchant.FIELD_TWITTER,
                        currentMerchant.getTwitterURL());

                rowValues.put(Merchant.FIELD_LINKEDIN,
                        currentMerchant.getLinkedinURL());

                rowValues.put(Merchant.FIELD_VERSIONNUMBER,
                        currentMerchant.getVersionNumber());

                db.insert(Merchant.TABLE_NAME, null, rowValues);

            }
            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (SQLException exception) {
            Log.e("DB Exception", exception.toString());
            return false;
        } finally {
            dbUtil.closeConnection();
        }
        return true;

    }

}

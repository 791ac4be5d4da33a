/*
 * Polls the merchant endpoint every 30 minutes while the service runs. Each poll sends the locally
 * stored version number. A successful reply with entries gives its merchant list to the DAO and
 * asks the main activity to open page 0. A new start and onDestroy both clear the pending poll.
 * The request runs in an AsyncTask, and the reply is parsed back on the main thread.
 */
package melvero.app.helper;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import java.util.List;

import melvero.app.MainActivity;
import melvero.app.R;
import melvero.common.entity.Merchant;
import melvero.dataaccess.implementation.MerchantDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantUpdatingService extends Service {
    /**
     * The DAO gets the service as its context while the field is initialised, which is before
     * onCreate runs.
     */
    MerchantDAO merchantDao = new MerchantDAO(this);
    /**
     * Created on the thread that builds the service, so the polling runnable runs on that same
     * thread.
     */
    final Handler mHandler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start replaces the pending poll, so only one chain runs.
        mHandler.removeCallbacksAndMessages(null);
        // 30 * 60 * 1000 = 1,800,000 ms; the first poll waits this long after the start and does
        // not run at once.
        long delay = 30 * 60 * 1000;
        // Poll for merchant updates every 30 minutes
        mHandler.postDelayed(new Runnable() {
            public void run() {
                JSONObject passParams = new JSONObject();
                try {
                    String url = getString(R.string.API_HOST) + getString(R.string.API_TABLE_MERCHANTS2);
                    passParams.put("versionNumber", merchantDao.getVersionNumber());
                    // When there is no network the request is skipped, but the reschedule below
                    // still runs.
                    if (AppUtils.isNetworkAvailable(MerchantUpdatingService.this)) {
                        new MerchantUpdateTask().execute(url, passParams);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reposts after every run, including skipped or failed ones, so polling continues
                // until the service is destroyed.
                mHandler.postDelayed(this, 30 * 60 * 1000);
            }
        }, delay);

        // START_STICKY asks the system to recreate the service after it is killed; the new
        // onStartCommand call starts a fresh polling chain.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public class MerchantUpdateTask extends AsyncTask<Object, Void, String> {

        @Override
        protected String doInBackground(Object... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        @Override
        protected void onPreExecute() {
        }

        protected void handleResponse(String response) {
            try {
                JSONObject body = new JSONObject(response);
                // HasError is read as a string; any value other than "true" (in any case) counts
                // as success.
                if (!Boolean.parseBoolean(body.getString("HasError"))) {
                    String dictionary = body.getString("EntityDictionary");
                    JSONArray entries = new JSONArray(dictionary);
                    if (entries.length() > 0) {
                        Object value = null;
                        // Only the first entry's Value string is used; it carries the merchant
                        // list as JSON text.
                        String merchantsJson = entries.getJSONObject(0).getString("Value");
                        List<Merchant> merchants = Merchant.ConvertJSONObjectToList(merchantsJson);
                        merchantDao.addAllMerchant2(merchants);
                        MainActivity activity = (MainActivity) getApplicationContext();
                        activity.openPage(0);


                    }
                }
            } catch (Exception ex) {
                // An empty reply from send() makes the JSONObject constructor throw, so the error
                // is printed and nothing is stored.
                ex.printStackTrace();
            }
        }

        protected String doRequest(Object... params) {
            String url = (String) params[0];
            JSONObject body = (JSONObject) params[1];
            // Uses the body-only constructor, so no credential headers go with the request.
            HttpRequest request = new HttpRequest(url, body, MerchantUpdatingService.this);
            return request.send();
        }
    }
}

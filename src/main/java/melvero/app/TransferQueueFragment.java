/*
 * Lists the user's transfer queue and account balance. onCreateView loads common-page
 * translations, labels the column headers and shows today's date, then starts two tasks at once.
 * TransferQueueTask posts the stored token and parses queue rows into transferQueue, and
 * BalanceTask requests the balance through HttpRequest and fills balanceView. Both tasks share one
 * progress dialog: the queue task shows and dismisses it, and the balance task also dismisses it
 * when it finishes, so the balance reply can close it while the queue is still loading.
 */
package melvero.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import melvero.app.helper.HttpRequest;
import melvero.app.ui.LanguageFragment;
import melvero.common.entity.LCTransferQueueModel;
import melvero.common.entity.ProductOrder;
import melvero.dataaccess.implementation.TranslationDAO;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TransferQueueFragment extends LanguageFragment {
	
	TextView transferIdHeader, walletHeader, quantityHeader, transferDateHeader, 
		transferTimeHeader, transactionTypeHeader, statusHeader, dateView, balanceLabelView,
		balanceView;
	
    private JSONObject responseJson;
    
	private ProgressDialog progressDialog;
	
    /**
     * Allocated in initDialog, filled by doInBackground and read by showRecords.
     */
    private ArrayList<LCTransferQueueModel> transferQueue;
	
	ListView listView;
	Context context;
	private ArrayList<HashMap> rows;
	
    private List<ProductOrder> orders = new ArrayList<ProductOrder>();
    private int pageNumber = 1;
    SharedPreferences prefs;
    String response;

	TextView noRecordsView;
	
	HashMap<String, String> translations;

	/**
	 * Last balance parsed by BalanceTask.
	 */
	Double balance;
	
	/**
	 * Groups by threes with up to six fraction digits, so 1234567.5 prints as 1,234,567.5.
	 */
	DecimalFormat balanceFormat = new DecimalFormat("#,###,###.######");
    
    /**
     * Row count of the last queue reply, set before the rows are parsed.
     */
    int recordCount;

	/**
	 * Created in onCreateView; dateFormat formats today's date for dateView.
	 */
	SimpleDateFormat 
		dateFormat,
		timeFormat,
		dateTimeFormat,
		shortDateFormat;
    
    LinearLayout container;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_transferqueue, null);
		
		TranslationDAO dao = new TranslationDAO(getActivity());
		translations = dao.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.page_common));
		
		context =  getActivity();
		dateView = (TextView) view.findViewById(R.id.transferqueue_date_text);
		noRecordsView = (TextView) view.findViewById(R.id.transferqueue_txt_no_records);
		balanceLabelView = (TextView) view.findViewById(R.id.transferqueue_balance_label);
		balanceLabelView.setText(translate("LEOCoin Account Balance") + ": ");
	    Calendar calendar = Calendar.getInstance(); 
	    
	    // Full month name, two-digit day, and year with no space after the comma.
	    dateFormat = new SimpleDateFormat("MMMM dd,yyyy");
	    timeFormat = new SimpleDateFormat("hh:mm:ss aa");
	    dateTimeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
	    shortDateFormat = new SimpleDateFormat("MM/dd/yyyy");
	    String dateToday = dateFormat.format(calendar.getTime());
	    System.out.println("Now the date is :=>  " + dateToday );
	    dateView.setText("" + dateToday);
        
	    this.container = (LinearLayout) view.findViewById(R.id.linearlayout1);
		balanceView = (TextView) view.findViewById(R.id.transferqueue_balance_text);
	    transferIdHeader = (TextView)view.findViewById(R.id.transferQueue_listitem_headertxt_transferid);
	    transferIdHeader.setVisibility(View.VISIBLE);
	    transferIdHeader.setText(translate("TR #"));
	    
	    walletHeader = (TextView)view.findViewById(R.id.transferQueue_listitem_headertxt_wallet);
	    walletHeader.setText(translate("Wallet"));
	    
	    quantityHeader = (TextView)view.findViewById(R.id.transferQueue_listitem_headertxt_quantity);
	    quantityHeader.setText(translate("Quantity"));
	    
	    transferDateHeader = (TextView)view.findViewById(R.id.transferQueue_listitem_headertxt_transfer_date);
	    transferDateHeader.setText(translate("Transfer Date"));
	    
	    transferTimeHeader = (TextView)view.findViewById(R.id.transferQueue_listitem_headertxt_transfer_time);
	    // Two-word headers are translated word by word and stacked on two lines.
	    transferTimeHeader.setText(translate("Transfer") + "\n" + translate("Time"));
	    
	    transactionTypeHeader = (TextView)view.findViewById(R.id.transferQueue_listitem_headertxt_transaction_type);
	    transactionTypeHeader.setText(translate("Transaction") + "\n" + translate("Type"));
	    
	    statusHeader = (TextView)view.findViewById(R.id.transferQueue_listitem_headertxt_status);
	    statusHeader.setText(translate("Status"));
	    
	    listView = (ListView) view.findViewById(R.id.transferqueue_listview);

		// Must run before the tasks start: onPreExecute shows the dialog created here, and the
		// queue task adds to the list allocated here.
		initDialog();
		prefs = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		// execute runs onPreExecute immediately on the main thread, so the dialog is already
		// showing when BalanceTask starts.
		new TransferQueueTask().execute();

		// Read after the queue task's onPreExecute has reassigned prefs to the same file.
		String token = prefs.getString("token", null);
		
		String url = this.getString(R.string.url_domain) + this.getString(R.string.url_balance);
		// The third parameter is the post body; null here, and passed on to HttpRequest as it is.
		new BalanceTask().execute(url, token, null);
		return view;
	}
	
	private void initDialog(){
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(this.translate("Please Wait..."));
		progressDialog.setIndeterminate(true);
		progressDialog.setCanceledOnTouchOutside(false);
		
		transferQueue = new ArrayList<LCTransferQueueModel>();
	}
	
	/**
	 * Returns the common-page translation for a key that is present, and the English label
	 * otherwise.
	 */
	public String translate(String label){
		if(translations.containsKey(label)){
			return translations.get(label);
		}else{
			return label;
		}
	}
	
	/**
	 * Builds one eight-key map per queue entry, so RecordAdapter shows its eighth column with the
	 * status, and sets the adapter in mode 1 for the small row layout. Entry_DateTime is split on
	 * single spaces. A value with fewer than three parts throws ArrayIndexOutOfBoundsException;
	 * onPostExecute catches it, and the earlier adapter stays in place.
	 */
	void showRecords(){
	
		HashMap map;

		rows = new ArrayList<HashMap>();

		for(int i = 0; i < this.transferQueue.size(); i++){

			if(transferQueue.size() != 0){
				container.setVisibility(View.VISIBLE);
				map = new HashMap();      
							
				map.put("First", transferQueue.get(i).getRowNum());
				map.put("Second", transferQueue.get(i).getLC_Transfer_Queue_ID());
				map.put("Third", transferQueue.get(i).getLC_Wallet_Desc());
				map.put("Fourth", transferQueue.get(i).getQuantity());
                String dateTime = transferQueue.get(i).getEntry_DateTime();
                // date, then time and AM/PM marker
                String dateTimes[] = dateTime.split(" ");
				// For a value of three space-separated parts, the first becomes Fiveth and the
				// last two, rejoined with one space, become Sixth.
				map.put("Fiveth", "" + dateTimes[0]);
				map.put("Sixth", "" + dateTimes[1] + " " + dateTimes[2]);
				map.put("Seventh", transferQueue.get(i).getLC_Transfer_Queue_Type_Desc());
				map.put("Eight", transferQueue.get(i).getLC_Transfer_Queue_Status_Desc());

				rows.add(map);
			}
		}
		
		// Mode 1 picks the small row layout.
		RecordAdapter adapter = new RecordAdapter(context, rows, 1);
		listView.setAdapter(adapter);
	}
    
	private class TransferQueueTask extends  AsyncTask<Void, Void, Boolean>{
	    
		String url = getString(R.string.url_domain) + getString(R.string.url_transferqueue);
		URL endpoint;
		HttpURLConnection connection;
		String token;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
			// Reassigns prefs from the activity context; this is the same file onCreateView opened
			// through the application context.
			prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			token = prefs.getString("token", null);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				endpoint = new URL(url);
				connection =  (HttpURLConnection) endpoint.openConnection();
				connection.setRequestMethod("POST");
				
				 connection.setRequestProperty("Content-Type", "application/json");
				 // A null token is sent as the text null, since it is concatenated to an empty
				 // string.
				 connection.setRequestProperty("AuthenticationToken",""+ token);
				 
				 connection.setDoOutput(true);
				 
				 connection.connect();
				 
				 // An error status makes getInputStream throw, so the task ends in the catch with
				 // false.
				 response = IOUtils.toString(connection.getInputStream());
				 
				 if(response != null){
					 
					 JSONObject json  = new JSONObject(response);
					
					 if(json != null ){
						 // Token expiry is not checked here; BalanceTask handles it. A HasError
						 // reply returns false, and with recordCount still 0, onPostExecute shows
						 // the connection-failure text.
						 if(json.getBoolean("HasError")){
							return false;
						 }
						 
						 responseJson = json;
						 
						 // Rows are in the first EntityDictionary element, as a JSON string parsed
						 // again below.
						 String entriesJson = json.getJSONArray("EntityDictionary").getJSONObject(0).getString("Value");
						
						 JSONArray  jsonData = new JSONArray(entriesJson);
						 
						 // Set before the loop. If a row then throws, the task returns false with
						 // recordCount above zero, so onPostExecute shows neither the empty text
						 // nor the list.
						 recordCount = jsonData.length();
						 
						 for(int i = 0; i < jsonData.length(); i++){
							 LCTransferQueueModel transferQueueModel = new LCTransferQueueModel();
							 
							 JSONObject json_data =  jsonData.getJSONObject(i);
							 transferQueueModel.setRowNum(""+json_data.getString("RowNum"));
							 transferQueueModel.setLC_Transfer_Queue_ID(""+json_data.getString("LC_Transfer_Queue_ID"));
							 transferQueueModel.setLC_Wallet_Desc("" + json_data.getString("LC_Wallet_Desc"));
							 // getDouble and getInt throw on missing or non-numeric values, which
							 // ends the loop through the catch.
							 transferQueueModel.setQuantity(json_data.getDouble("Quantity"));
							 transferQueueModel.setEntry_DateTime("" + json_data.getString("Entry_DateTime"));
							 transferQueueModel.setTimeLeftinMinutes(json_data.getInt("TimeLeftinMinutes"));
							 transferQueueModel.setLC_Transfer_Queue_Type_Desc("" + json_data.getString("LC_Transfer_Queue_Type_Desc"));
							 transferQueueModel.setLC_Transfer_Queue_Status_Desc("" + json_data.getString("LC_Transfer_Queue_Status_Desc"));
							 
							 transferQueue.add(transferQueueModel);
						 }
						 if(transferQueue.size() > 0){
						 }
						 
						 System.out.println("Legnth: "+transferQueue.size());	
						 return true;
					 }
				 }

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(connection != null){
					connection.disconnect();
				}
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			
			// recordCount stays 0 after a failed request too, so the same text view shows the
			// failure instead.
			if(recordCount == 0){
				noRecordsView.setText(translate(result ? "No records found" : "Internet connection failed to load history"));
			}
			// With a true result and no rows, the container is still made visible, and showRecords
			// sets an empty adapter beneath the no-records text.
			if(result){
				try {
					container.setVisibility(View.VISIBLE);
					showRecords();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {					
					JSONArray  jsonData = responseJson.getJSONArray("EntityDictionary");
	            	System.out.println("Josn for work "+ jsonData);
	                if(jsonData != null){
	                }
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		
	}
	
	/**
	 * Sends the balance request off the main thread through HttpRequest and handles the reply on
	 * the main thread. The params are the URL, the token and the post body, in that order;
	 * doInBackground only forwards them to doRequest.
	 */
	public class BalanceTask extends AsyncTask<Object, Void, String> {

		JSONObject postData = null;
		String token = null;
		String username = null;

		@Override
		protected void onPreExecute() {

		}

		protected String doRequest(Object... params) {
			String url = (String) params[0];
			String token = (String) params[1];
			JSONObject postData = (JSONObject) params[2];

			HttpRequest req = new HttpRequest(url, token, postData, getActivity());

			return req.send();
		}

		@Override
		protected void onPostExecute(String result) {
			handleBalanceResponse(result);
		}

		@Override
		protected String doInBackground(Object... params) {
			return doRequest(params);
		}

		/**
		 * Runs on the main thread. It checks the token message first, then HasError, then reads
		 * the first dictionary element's Value as the balance. If the reply is not a JSON object
		 * or any field fails to parse, the failure is logged and only the dialog dismissal runs.
		 */
		protected void handleBalanceResponse(String data) {
			String entityDictionary = null;
			String errorMsg = null;

			try {
				JSONObject json = new JSONObject(data);

				// HasError is read as text and counts as true only if it spells true, ignoring
				// case; any other text counts as false.
				boolean hasError = Boolean.parseBoolean(json.getString("HasError"));
				// The host activity must be a MainActivity, or the cast throws into the catch.
				// Returning here skips the dialog dismissal at the end of the method.
				if(json.getString("Msg").equals("Token doesn't exist or expired")){
					((MainActivity) getActivity()).openPage(19);
					return;
				}else{
					if (hasError == false) {
						// EntityDictionary is read as text and parsed again as an array; an empty
						// array leaves the balance view unchanged.
						entityDictionary = json.getString("EntityDictionary");

						JSONArray jsonData = new JSONArray(entityDictionary);

						if (jsonData.length() > 0) {
							JSONObject jObj;

							jObj = jsonData.getJSONObject(0);
							// An empty "Value" means no wallet is attached. Any other non-numeric
							// value throws NumberFormatException, which the catch below swallows,
							// leaving the balance view unchanged.
							String value = jObj.getString("Value");
							if (value.equals("")) {
								((MainActivity) getActivity()).openPage(12);
								Toast.makeText(context, translate("Wallet is not attached"), Toast.LENGTH_SHORT).show();
							} else {
								balance = Double.parseDouble(value);
								balanceView.setText("" + balanceFormat.format(balance));
							}
						}
					} else { // If Error in request
						errorMsg = json.getString("Msg");
					}
				}
			} catch (Exception x) {
				x.printStackTrace();
			}

			// Guarded because TransferQueueTask may already have dismissed the shared dialog.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

		}
		
	}
}

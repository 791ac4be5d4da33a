/*
 * Shows the user's ledger. On creation the fragment loads translated labels, sets today's date and
 * starts LedgerTask, which posts the stored token to the ledger URL and parses the reply off the
 * main thread. The task fills ledgerEntries and recordCount and keeps the whole reply in
 * responseJson. Its onPostExecute then reads the balance object from that same reply, fills the
 * summary views and calls showRecords, which turns the entries into rows for RecordAdapter.
 */
package melvero.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import melvero.app.ui.LanguageFragment;
import melvero.dataaccess.implementation.TranslationDAO;

import my.fragment.dailog.LedgerData;
import my.fragment.dailog.LedgerListAdapter;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LedgerFragment extends LanguageFragment {
	
	ListView listView;
   private JSONObject responseJson;
	ListView recordsList;
    String response;
	/**
	 * Groups the integer part by threes and keeps up to six fraction digits without trailing
	 * zeros, so 1234567.5 prints as 1,234,567.5; entry amounts and balances both use it.
	 */
	DecimalFormat format = new DecimalFormat("#,###,###.######");
	/**
	 * Translations keyed by the English label: this one for the ledger page, commonLabels below
	 * for the common page, read by translate and translateCommon.
	 */
	HashMap<String, String> labels;
	HashMap<String, String> commonLabels;

	private TextView dateView, ledgerBalanceView, parkBalanceView, exchangeRateView, parkValueView;
    private ProgressDialog progressDialog;
    private ArrayList<LedgerData> ledgerEntries;
	TextView noRecordsView;
	 private LedgerListAdapter ledgerAdapter;
	private SharedPreferences prefs;
	Context context;
	/**
	 * Row maps rebuilt by showRecords, one per ledger entry, with keys First to Seventh.
	 */
	private ArrayList<HashMap> rows;
	/**
	 * Number of entries in the last reply; onPostExecute branches on it to choose between the
	 * empty message and the summary.
	 */
	int recordCount;
    LinearLayout container;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_ledger, null);
		context = getActivity();
		recordsList = (ListView) view.findViewById(R.id.transferqueue_listview);
		noRecordsView = (TextView) view.findViewById(R.id.transferqueue_txt_no_records);
	      // Same preferences file that LedgerTask reads the token from in onPreExecute.
	      prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			TranslationDAO dao = new TranslationDAO(getActivity());
			// Page ids come from integer resources; the ledger table serves translate and the
			// common table serves translateCommon.
			labels = dao.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.page_ledger));
			commonLabels = dao.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.page_common));
	      // Must come before the task starts: onPreExecute shows the progress dialog created here,
	      // and doInBackground adds to the list allocated here.
	      initViews(view);
	      try{
	      // execute runs onPreExecute at once on this thread, so the dialog is showing before the
	      // view is returned.
	      new LedgerTask().execute();
	      }
	      catch(Exception x){x.printStackTrace();}
		      
		return view;
	}
		
	private void initViews(View view){
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCanceledOnTouchOutside(false);
		container = (LinearLayout) view.findViewById(R.id.linearlayout1);
		ledgerEntries = new ArrayList<LedgerData>();
		
		dateView = (TextView) view.findViewById(R.id.transferqueue_date_text);
		((TextView)view.findViewById(R.id.ledger_balance_label)).setText(translate("LEOcoin Account Balance") + ": ");
		((TextView)view.findViewById(R.id.ledger_park_balance_label)).setText(translate("LEOcoin Park Balance") + ": ");
		((TextView)view.findViewById(R.id.ledger_park_value_label)).setText(translate("Total Parked LEO Price" )+ ": \u00A3 ");
		ledgerBalanceView = (TextView) view.findViewById(R.id.ledger_balance_text);
		parkBalanceView = (TextView) view.findViewById(R.id.ledger_park_balance_text);
		exchangeRateView = (TextView) view.findViewById(R.id.ledger_exchange_rate_text);
		parkValueView = (TextView) view.findViewById(R.id.ledger_park_value_text);
	    Calendar calendar = Calendar.getInstance(); 
	    // Today's date as day, short month and year, taken once when the view is built and not
	    // refreshed.
	    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMM/yyyy");
	    String dateToday = dateFormat.format(calendar.getTime());
	    System.out.println("Now the date is :=>  " + dateToday );
	    dateView.setText("" + dateToday);
		
	}
	/**
	 * Copies each entry into a seven-key map in column order and sets a fresh RecordAdapter. With
	 * seven keys the adapter hides its eighth column. It is called on the main thread after the
	 * task has filled ledgerEntries; an empty list gives an empty adapter.
	 */
	void showRecords(){
		
		HashMap map;
		
  
		rows = new ArrayList<HashMap>();
		
		for(int i = 0; i < this.ledgerEntries.size(); i++){
			if(ledgerEntries.size() != 0){
				map = new HashMap();      
				map.put("First", ledgerEntries.get(i).getTransId());
				map.put("Second", (ledgerEntries.get(i).getTransactionDate()));
				map.put("Third", ledgerEntries.get(i).getTransactionDetail());
				map.put("Fourth", (ledgerEntries.get(i).getReceived()));
				map.put("Fiveth", ledgerEntries.get(i).getPark());
				map.put("Sixth", (ledgerEntries.get(i).getQuantity()));
				map.put("Seventh", (ledgerEntries.get(i).getBalance()));

				rows.add(map);
			}
		}
		
		// Mode 0 selects the full-size row layout in RecordAdapter.
		RecordAdapter adapter = new RecordAdapter(context, rows,0);
		recordsList.setAdapter(adapter);
	}
	/**
	 * Returns the ledger-page translation when the key is present and the English label otherwise.
	 * If labels is still null, the lookup throws and an empty string is returned.
	 */
	public String translate(String label){
		try{
			if(labels.containsKey(label)){
				return labels.get(label);
			}else{
				return label;
			}
		}catch(Exception x){
			
		}
		return "";
	}
	
	/**
	 * Same lookup against the common-page table, used for the status messages in onPostExecute.
	 */
	public String translateCommon(String label){
		try{
			if(commonLabels.containsKey(label)){
				return commonLabels.get(label);
			}else{
				return label;
			}
		}catch(Exception x){
			
		}
		return "";
	}
    private class LedgerTask extends  AsyncTask<Void, Void, Boolean>{
	    
		/**
		 * Built when the task is constructed in onCreateView, from two string resources.
		 */
		String url = getString(R.string.url_domain) + getString(R.string.url_ledger);
		URL endpoint;
		HttpURLConnection connection;
		String token;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
			
			// Read on the main thread before the background work starts; a missing token is sent
			// as the text null, since it is concatenated to an empty string.
			token = prefs.getString("token", null);
		}
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				endpoint = new URL(url);
				connection =  (HttpURLConnection) endpoint.openConnection();
				connection.setRequestMethod("POST");
				
				 connection.setRequestProperty("Content-Type", "application/json");
				 connection.setRequestProperty("AuthenticationToken",""+ token);
				 
				 // No body is written; only the header carries the token.
				 connection.setDoOutput(true);
				 
				  connection.connect();
				 
				 // Reads the whole reply as text. An error status makes getInputStream throw,
				 // which ends in the catch with a false result.
				 response = IOUtils.toString(connection.getInputStream());
				 
				 if(response != null){

					 JSONObject json = new JSONObject(response);

					 if(json != null ){
						 // On an expired token the task restarts MainActivity with FragmentId 19
						 // and returns true; recordCount is still 0, so onPostExecute shows the
						 // no-records text. A missing Msg or HasError field throws and ends as
						 // false.
						 if(json.getString("Msg").equals("Token is invalid or expired")){

								Intent intent = new Intent(context, MainActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("FragmentId", 19);
								intent.putExtras(bundle);
								startActivity(intent);
							 return true;
						 }
						 if(json.getBoolean("HasError")){
							return false;
						 }else{
							 
						 responseJson = json;

						 // Entries sit in the second EntityDictionary element as a JSON string
						 // that is parsed again below; the first element holds the balance object
						 // read in onPostExecute.
						 String entriesJson = json.getJSONArray("EntityDictionary").getJSONObject(1).getString("Value");
						
						 JSONArray  jsonData = new JSONArray(entriesJson);
						 
						 // Set before the loop. If a row then fails to parse, the task returns
						 // false with recordCount above zero, and onPostExecute shows neither the
						 // empty message nor the summary.
						 recordCount = jsonData.length();
                       LedgerData ledgerData;
                       
						 for(int i = 0; i < jsonData.length(); i++){
							 ledgerData = new LedgerData();
							 
							 // Amounts are parsed as doubles and stored already formatted, so
							 // LedgerData holds display strings; a non-numeric amount throws and
							 // stops the loop.
							 JSONObject json_data =  jsonData.getJSONObject(i);
							 ledgerData.setIndx(""+json_data.getString("indx"));
							 ledgerData.setTransId("" + json_data.getString("TransId"));
							 ledgerData.setTransactionDate("" + json_data.getString("TransactionDate"));
							 ledgerData.setTransactionDetail("" + json_data.getString("TransactionDetail"));
							 ledgerData.setQuantity("" + format.format(Double.parseDouble(json_data.getString("Received"))));
							 ledgerData.setPark("" + format.format(Double.parseDouble(json_data.getString("Park"))));
							 ledgerData.setReceived("" + format.format(Double.parseDouble(json_data.getString("Quantity"))));
							 ledgerData.setBalance("" + format.format(Double.parseDouble(json_data.getString("Balance"))));
							 
							 ledgerEntries.add(ledgerData);
						 }
						 return true;
						 }
					 }
				 }

			} catch (Exception x) {
				x.printStackTrace();
			} finally {
				// connection is null only when building the URL or opening the connection failed.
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
			
			// With no entries the summary container is hidden and the balances are never parsed,
			// whatever the result. A failed request shows its failure in the same text view.
			if(recordCount == 0){
				noRecordsView.setText("\n" + translateCommon(result ? "No records found" : "Internet connection failed to load history"));
				container.setVisibility(View.GONE);
			}else if(result){
				container.setVisibility(View.VISIBLE);
				
				try {					
					JSONArray  jsonData = responseJson.getJSONArray("EntityDictionary");
	            	System.out.println("Josn for work "+ jsonData);
					if(jsonData != null){
						 // The first EntityDictionary element holds the balance fields as a JSON
						 // string.
						 String balanceRecord = ((JSONObject) jsonData.get(0)).getString("Value");
						 
						JSONObject json = new JSONObject(balanceRecord);
						 System.out.println("JSONNN VAL: "+ balanceRecord);
						 double accountBalance = 0;
						double leo_balance = 0;
						// Each field is shown only when non-empty; an empty one leaves its view as
						// the layout set it and its value at 0.
						if(json.getString("LC_Balance").length()>0){
							 accountBalance = Double.parseDouble(""+json.getString("LC_Balance"));
							 ledgerBalanceView.setText(" " + format.format(accountBalance));
						}
						double park_balance = 0;
						if(json.getString("ParkBalance").length()>0){
							park_balance = Double.parseDouble(""+json.getString("ParkBalance"));
							parkBalanceView.setText(" " + format.format(park_balance));
						}
						double exchange_rate = 0;
						if(json.getString("LEOGBPExchangeRate").length()>0){
							exchange_rate = Double.parseDouble(""+json.getString("LEOGBPExchangeRate"));
							exchangeRateView.setText("" + format.format(exchange_rate));
							// Example: ParkBalance 200 and a rate of 0.25 give 50. An empty
							// ParkBalance leaves park_balance at 0, so the product is 0.
							double park_value = exchange_rate * park_balance;
							parkValueView.setText("" + format.format(park_value));
						}
						 

						 if(ledgerAdapter != null){
							 listView.setAdapter(ledgerAdapter); 
						 }

						// Runs after the balances are read; if reading them throws, the catch
						// below still lists the entries.
						showRecords();
					}
			        
				} catch (Exception e) {
					e.printStackTrace();
					// the entries are still listed when the balance object cannot be read
					showRecords();
				}
			
				
			}
		}
		
	}
		
		
}

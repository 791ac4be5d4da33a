/*
 * Lists video tutorials and opens the PlayVideo activity for the one tapped. onCreateView loads
 * two translation maps: one for video titles and one, from the registration-completed page id, for
 * the page title. It then builds a map from translated title to player URL and hands it to
 * VideoListAdapter. Each row shows its entry's key, and a tap starts PlayVideo with the entry's
 * value as an extra.
 */
package melvero.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import melvero.app.ui.LanguageFragment;
import melvero.dataaccess.implementation.TranslationDAO;

public class VideoTutorialFragment extends LanguageFragment{
	HashMap<String, String> translations;
	HashMap<String, String> titleTranslations;
	/**
	 * Set in onCreateView; the row click listener uses it to build the PlayVideo intent.
	 */
	Context context;
	
	ListView listView;
	Animation slideInAnimation;
	View overlayView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_video_tutorial,null);
		context = getActivity();
		
		overlayView = rootView.findViewById(R.id.overlay);
		slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in);
		overlayView.startAnimation(slideInAnimation);
		
		TranslationDAO translationDAO = new TranslationDAO(getActivity());
		// One DAO serves both lookups, which differ only in page id.
		translations = translationDAO.getTranslationByPageId(this.getActivity().getResources().getInteger(R.integer.video_tutorial_translations));
		titleTranslations = translationDAO.getTranslationByPageId(this.getActivity().getResources().getInteger(R.integer.registration_completed_translation));
		
		// ListView
		listView = (ListView)rootView.findViewById(R.id.listView);
		
		// title
		TextView pageTitle = (TextView) rootView.findViewById(R.id.pageTitle);
		// Prefixing "" makes the argument a String expression.
		pageTitle.setText(""+translateTitle("Video Tutorial"));
		
		// List data
		HashMap<String, String> videoListData = new HashMap<String, String>();
		videoListData.put(translate("Sign up process"), "http://view.vzaar.com/8648425/player");
		videoListData.put(translate("Using Merchant Admin Panel"), "http://view.vzaar.com/8933973/player");
		showVideoList(videoListData);
		
		return rootView;
    }
	
	//=== SHOW VIDEO LIST ================================================================================
	//function to show video list from hashmap				
	public void showVideoList(HashMap<String, String> videoListData){
		// create and set listAdapter
		VideoListAdapter videoListAdapter = new VideoListAdapter(videoListData);
		// Each call installs a new adapter, replacing any earlier list.
		listView.setAdapter(videoListAdapter);
	}
	//=== TRANSLATE TEXT =================================================================================
	//This function translates strings to language of the app
	public String translate(String stringToBeTranslated){
		// The catch turns any failure into "", for example a NullPointerException when
		// translations is still null before onCreateView.
		try{
			// return if string found in translations
			if (translations.containsKey(stringToBeTranslated)){
				return translations.get(stringToBeTranslated);
			}else{
				return stringToBeTranslated;
			}				
		}catch(Exception e){
			System.out.println("Exception in getTranslation function in login page");
			return "";
		}
	}
	
	/**
	 * Same fallback rules as translate, but reads titleTranslations.
	 */
	public String translateTitle(String stringToBeTranslated){
		try{
			// return if string found in translations
			if (titleTranslations.containsKey(stringToBeTranslated)){
				return titleTranslations.get(stringToBeTranslated);
			}else{
				return stringToBeTranslated;
			}				
		}catch(Exception e){
			System.out.println("Exception in getTranslation function in login page");
			return "";
		}
	}
	//====================================================================================================
	//Class to show video list
	public class VideoListAdapter  extends BaseAdapter {

		/**
		 * Filled once from the map's entry set in the constructor; entries added to the map later
		 * do not appear.
		 */
		private final ArrayList<Entry<String, String>> entries = new ArrayList<Entry<String, String>>();

		public VideoListAdapter(Map<String, String> map) {
			entries.addAll(map.entrySet());
		}

		@Override
		public int getCount() {
			return entries.size();
		}

		public Entry<String, String> getEntry(int position) {
			return entries.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getEntry(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view;

			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				// Inflates only when no recycled view is offered; passing parent with false gives
				// layout params without attaching the row.
				view = inflater.inflate(R.layout.video_list_item, parent, false);
			} else {
				view = convertView;
			}

			// get the video tutorial data at this position
			final Entry<String, String> entry = getEntry(position);
			
			// create title for the data
			TextView title = (TextView) view.findViewById(android.R.id.text1);
			title.setText(entry.getKey());

			// play the video when entry is clicked
			LinearLayout listItem = (LinearLayout) view.findViewById(R.id.tutorialVideo);
			// A fresh listener is set on each getView and captures this position's entry, so a
			// recycled row opens its current video.
			listItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent play = new Intent(context, PlayVideo.class);
					// The player URL travels under the extra key "STRING_I_NEED".
					play.putExtra("STRING_I_NEED", entry.getValue());
					getActivity().startActivity(play);
				}
			});
			
			return view;
		}
	}
}

/*
 * Builds the merchant list screen: it inflates the pager layout, loads translations for the
 * merchant-list page id, labels the two view buttons, and hosts a ViewPager whose adapter supplies
 * a single MerchantList page. onCreateView loads the translations before any label is set, since
 * translate reads them. The Map View button opens one of two map pages on MainActivity; the List
 * View button only gets a label here.
 */
package melvero.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.HashMap;

import melvero.app.helper.AppUtils;
import melvero.app.ui.LanguageFragment;
import melvero.common.entity.MerchantList;
import melvero.dataaccess.implementation.TranslationDAO;

public class MerchantListPagerFragment extends LanguageFragment {


	private Button listButton;
	private Button mapButton;
	private View selectedButton;
	private ViewPager pager;
	HashMap<String,String> translations;
	SharedPreferences prefs;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.merchantlistpager_layout, null);	

		//get translations
		TranslationDAO tdao = new TranslationDAO(getActivity());
		translations = tdao.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.PAGE_ID_MERCHANTLIST));
		
		mapButton = (Button)rootView.findViewById(R.id.map_view_button);
		mapButton.setText(translate("Map View"));
		mapButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Prefs are read on every click, so a language chosen after the view was built
				// still counts.
				prefs = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
				int selectedLang = prefs.getInt("langId", 0);


				// Page -14 is opened only when langId is not 2 and the country is not "China". For
				// example, langId 1 in China, or langId 2 anywhere, opens -15. A missing langId
				// reads as 0.
				if (selectedLang != 2 && !"China".equals(AppUtils.getCountryName(getActivity()))){
					MainActivity ma = (MainActivity) getActivity();
					ma.openPage(-14);
				} else {
					MainActivity ma = (MainActivity) getActivity();
					ma.openPage(-15);
				}
			}
		});


		listButton = (Button)rootView.findViewById(R.id.list_view_button);
		listButton.setText(translate("List View"));

		initPager(rootView);


		return rootView;

	}

	private void initPager(final View pagerRootView){
		pager = (ViewPager) pagerRootView.findViewById(R.id.vouchersPager);
		// The child fragment manager ties the pager's pages to this fragment rather than to the
		// activity.
		MerchantListPagerAdapter adapter = new  MerchantListPagerAdapter(getChildFragmentManager());
		pager.setAdapter(adapter );
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				selectedButton.setEnabled(true);
				// Buttons are found by a tag equal to the page position as text, e.g. page 0 looks
				// up tag "0".
				selectedButton = pagerRootView.findViewWithTag(position + "");
				selectedButton.setEnabled(false);

			}

		});
	}

	/**
	 * Falls back to the key itself, so "List View" with no entry is shown as "List View".
	 */
	public String translate(String s){
		String translatedString = "";
		if(translations.containsKey(s)){
			translatedString = translations.get(s);
		} else {
			translatedString = s;
		}
		return translatedString;
	}

	private class MerchantListPagerAdapter extends FragmentStatePagerAdapter 
	{   
		public MerchantListPagerAdapter(FragmentManager fm) 
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int index) 
		{
			// Every index gets a fresh MerchantList; with a count of 1 only index 0 is requested.
			return new MerchantList();
		}

		@Override
		public int getCount() 
		{
			return 1;
		}
	}


}

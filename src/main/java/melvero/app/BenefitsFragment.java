/*
 * Builds a static page of benefit headings and descriptions, each shown in the current page
 * language. onCreateView first loads a map of translations for this page's id. It then fills each
 * heading TextView and each description WebView by passing fixed English text through translate,
 * which falls back to the English when no translation exists. Descriptions are wrapped in a small
 * HTML document so the WebView can justify the paragraph and draw a tinted, padded background. The
 * map must be loaded before any translate call, which is why the lookup comes first in
 * onCreateView.
 */
package melvero.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.HashMap;

import melvero.app.ui.LanguageFragment;
import melvero.dataaccess.implementation.TranslationDAO;

public class BenefitsFragment extends LanguageFragment {
	/**
	 * Maps exact English source strings to translated text for this page; keys must match the
	 * literals passed to translate character for character, including case and punctuation. The
	 * map is replaced each time the view is created.
	 */
	HashMap<String, String> translations;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		
		View v = inflater.inflate(R.layout.fragment_benefits, null);
		
		//Translation
		translations = (new TranslationDAO(this.getActivity()).getTranslationByPageId(getActivity().getResources().getInteger(R.integer.trans_page_tag_benefits)));
		
		// Reused for every heading; each findViewById result is cast and given its text straight
		// away.
		TextView tv;
		
		tv = (TextView) v.findViewById(R.id.leoPromoDoctorsTextView);
		tv.setText(translate("LEOcoin Merchants"));	
		
		tv = (TextView) v.findViewById(R.id.good_heading);
		tv.setText(translate("Why LEOcoin Merchants?"));
		
		WebView description = (WebView) v.findViewById(R.id.good_description);
		// The translated text is joined into the paragraph as is, so any markup inside a
		// translation is rendered by the WebView rather than shown as literal text.
		String html = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">" + translate("What do businesses want? More footfall, more opportunities to sell, more returning customers, lower cost of sale. With the MelveRo you can achieve all this and expand your reach to a global audience.") + "</p></body></html>";
		// A null base URL and null history URL load the string directly; the charset is given in
		// both the MIME type and the encoding argument so non-ASCII translations display
		// correctly.
		description.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);
		
		tv = (TextView) v.findViewById(R.id.hard_heading);
		tv.setText(translate("FREE TO JOIN"));
		
		// The same WebView variable and html string are reassigned for each section, and each load
		// call uses the value built just before it.
		description = (WebView) v.findViewById(R.id.hard_description);
		html = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">" + translate("No fee to join. No special equipment needed to get started.") + "</p></body></html>";
		description.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);
		
		tv = (TextView) v.findViewById(R.id.ugly_heading);
		tv.setText(translate("NO ADMIN FEE"));
		
		description = (WebView) v.findViewById(R.id.ugly_description);
		html = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">" + translate("No administration fee for being a member of the programme. All facilities provided without cost.") + "</p></body></html>";
		description.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);
		
		tv = (TextView) v.findViewById(R.id.low_fees);
		tv.setText(translate("LOW TRANSACTION FEE: ONLY 1%"));
		
		description = (WebView) v.findViewById(R.id.low_fees_description);
		html = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">" + translate("LEO charges a 1% transaction fee. Compare that with the charge Visa, Mastercard and other payment systems make - normally 3% to 6%.") + "</p></body></html>";
		description.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);
		
		tv = (TextView) v.findViewById(R.id.fast_payments);
		tv.setText(translate("FAST PAYMENT"));
		
		description = (WebView) v.findViewById(R.id.fast_payments_description);
		html = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">" + translate("Fast payment with immediate completion. Funds are transferred straight away.") + "</p></body></html>";
		description.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);
		
		tv = (TextView) v.findViewById(R.id.global);
		tv.setText(translate("EXPOSURE TO A GLOBAL CUSTOMER BASE"));
		
		description = (WebView) v.findViewById(R.id.global_description);
		html = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">" + translate("Over 200.000 LEO members from more than 150 countries prefer to buy from LEOcoin Merchants. Whether you are brick, click or both, get ahead of your competitors. Get noticed by a larger market at no cost to you.") + "</p></body></html>";
		description.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);
		
		tv = (TextView) v.findViewById(R.id.promote);
		tv.setText(translate("PROMOTION WORLDWIDE"));
		
		description = (WebView) v.findViewById(R.id.promote_description);
		html = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">" + translate("Your business featured on MelveRo.com.") + "</p></body></html>";
		description.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);
		
		tv = (TextView) v.findViewById(R.id.business);
		tv.setText(translate("LEO BUSINESS TRAINING AND BACK OFFICE SUPPORT PROVIDED"));
		
		description = (WebView) v.findViewById(R.id.business_description);
		html = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">" + translate("eLearning package is included covering business subjects like making more sales and providing better customer service. Transaction history is provided for free.") + "</p></body></html>";
		description.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);
		
		tv = (TextView) v.findViewById(R.id.no_markert);
		tv.setText(translate("NO MARKETING COST"));
		
		description = (WebView) v.findViewById(R.id.no_markert_description);
		html = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">" + translate("Marketing by LEO to LEO Members who prefer to shop with LEOcoin Merchants at no cost to you.") + "</p></body></html>";
		description.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);
		
		tv = (TextView) v.findViewById(R.id.fast_payments1);
		tv.setText(translate("NO CHARGEBACKS"));
		
		description = (WebView) v.findViewById(R.id.fast_payments1_description);
		html = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">" + translate("Transactions completed without recourse.") + "</p></body></html>";
		description.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);
		
		return v;
	}

	//Method to return translation of text-string
	public String translate(String param){
		// Returns the stored translation when the key exists and otherwise the key itself. For
		// example, translate("FREE TO JOIN") yields that English text unchanged if the page's
		// table has no such row.
		return translations.containsKey(param)?translations.get(param):param;
	}
}

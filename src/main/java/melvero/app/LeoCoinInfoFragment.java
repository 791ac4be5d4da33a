/*
 * Builds a static information screen about LEOcoin. It inflates the layout, loads this page's
 * translations from the local translation store, and sets four headings through translate. It then
 * shows five description paragraphs in WebViews, each wrapped in the same small HTML page with a
 * fixed background colour, padding and justified text. translate falls back to its key, and the
 * keys are the English source texts, so any text without a translation still shows in English.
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

public class LeoCoinInfoFragment extends LanguageFragment {

	/**
	 * Translations for this page, keyed by source text. It is filled in onCreateView, so translate
	 * can only be called after that.
	 */
	HashMap<String, String> translations;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.leocoin_info_program, null);

		TranslationDAO translationDao = new TranslationDAO(getActivity());
		// The page id comes from an integer resource. The map is fetched again each time the view
		// is created.
		translations = translationDao
				.getTranslationByPageId(getActivity().getResources().getInteger(
						R.integer.LEOCOIN_INFO_PAGE_ID));
		((TextView) view.findViewById(R.id.leocoin_text)).setText(translate("LEOcoin"));
		((TextView) view.findViewById(R.id.entrepreneur_text)).setText(translate("Entrepreneur's cryptocurrency of choice"));
		// The justification and background come from the inline HTML rather than from the view.
		// The same wrapper is repeated for each of the three later sections.
		String html = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">"
				+ translate("LEOcoin is an established digital currency that allows individuals to make fast and secure transactions through a decentralized peer-to-peer network. It's digital cash and works without the need for bank or transfer fees. Supported by a large community of established and aspiring entrepreneurs, LEOcoin has great potential for rapid growth and expansion. Based on a total Proof of Stake system, it is accessible to everyone, it's easy to use and available today.")
				+ "</p></body></html>";

		WebView description = (WebView) view
				.findViewById(R.id.description_text);
		// The base URL and history URL are both null. The charset is given both in the MIME type
		// and as the encoding argument.
		description.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);

		((TextView) view.findViewById(R.id.private_text)).setText(translate("PRIVATE"));
		html = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">"
				+ translate("Through the use of advanced cryptography and encryption methods, we have managed to make LEOcoin a truly private currency.")
				+ "</p></body></html>";
		// html and description are reused for each following section.
		description = (WebView) view.findViewById(R.id.private_text_contents);
		description.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);

		((TextView) view.findViewById(R.id.secure_text)).setText(translate("SECURE"));
		html = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">"
				+ translate("With an innovative approach to Proof-of-Stake validation method places LEOcoin among the most secure currencies out there.")
				+ "</p></body></html>";
		description = (WebView) view.findViewById(R.id.secure_text_contents);
		description.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);

		((TextView) view.findViewById(R.id.user_friendly_text)).setText(translate("USER FRIENDLY"));
		html = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">"
				+ translate("LEOcoin is a fast and simple way to transfer money globally, without the need for transaction fees, middlemen or banks.")
				+ "</p></body></html>";
		description = (WebView) view
				.findViewById(R.id.user_friendly_text_contents);
		description.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);

		return view;
	}

	/**
	 * Returns the stored translation when the key is present, otherwise the key itself. For
	 * example, translate("PRIVATE") with no entry returns "PRIVATE". A key stored with a null
	 * value returns null, because containsKey is still true.
	 */
	public String translate(String key) {

		if (translations.containsKey(key)) {
			return translations.get(key);
		}
		return key;
	}

}

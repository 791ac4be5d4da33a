/*
 * Builds a getting-started screen: short labels go through a translation map for this page, and
 * the four body paragraphs are fixed English HTML shown in web views. onCreateView loads the map
 * once through TranslationDAO and then sets each label with translate. That method falls back to
 * the English key when the map has no entry. Buttons and social icons are registered with
 * setTouchNClick, and onClick tells them apart by view id. Each one then either opens an outside
 * address or asks MainActivity to change page.
 */
package melvero.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.HashMap;

import melvero.app.ui.LanguageFragment;
import melvero.dataaccess.implementation.TranslationDAO;

public class GetStartedFragment extends LanguageFragment {

    /**
     * Translations for this page, keyed by the English source text. It is filled in onCreateView
     * and read by translate, so translate must not run before onCreateView has assigned it.
     */
    HashMap<String, String> translations;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's own layout_ attributes are not applied here; the
        // fragment machinery attaches the returned view later.
        View view = inflater.inflate(R.layout.fragment_get_started, null);





        //translation code starts

        TranslationDAO translationDAO = new TranslationDAO(getActivity());

        // The page id comes from an integer resource, so resources choose which translation set is
        // loaded, not code.
        int pageId = getActivity().getResources().getInteger(R.integer.page_id_get_started);

        // Fetched again each time the view is created, so a recreated view picks up whatever the
        // store holds at that moment.
        translations = translationDAO.getTranslationByPageId(pageId);

        TextView getStartedLabel = (TextView) view.findViewById(R.id.get_started_label);

        getStartedLabel.setText(translate("Get Started"));

        TextView letsGetStartedLabel = (TextView) view.findViewById(R.id.lets_get_started_label);

        letsGetStartedLabel.setText(translate("Let's get started"));

        TextView downloadTheWalletLabel = (TextView) view.findViewById(R.id.download_the_wallet_label);

        downloadTheWalletLabel.setText(translate("Download the wallet"));

        WebView getStartedWebView = (WebView) view.findViewById(R.id.get_started_webview);

        // Shared opening markup for all four paragraphs. Each content string below closes the p,
        // body and html tags it opens, and the background colour gives every panel the same tint.
        String htmlPrefix = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">";

        // The paragraph bodies are English only; unlike the labels, they are not passed through
        // translate.
        String getStartedHtml = "To begin, first you'll need a wallet to store your LEOcoins in.";

        String getStartedContent = htmlPrefix + getStartedHtml + "</p></body></html>";

        // The content goes in as it is, not as a URL, so the hash and percent signs stay text; the
        // MIME type and the encoding argument both say UTF-8, so non-ASCII text is not garbled.
        getStartedWebView.loadDataWithBaseURL(null, getStartedContent, "text/html; charset=UTF-8", "UTF-8", null);

        TextView getLeocoinsLabel = (TextView) view.findViewById(R.id.get_leocoins_label);

        getLeocoinsLabel.setText(translate("Get LEOcoins"));

        WebView getLeocoinsWebView = (WebView) view.findViewById(R.id.get_leocoins_webview);

        String getLeocoinsHtml = "Once your wallet is created, you can get LEOcoins from www.tradingdesk.example or other digital currency exchanges. Once you have a 1,000 or more in your wallet, you can get from 10% to 20% per annum as stake reward.";

        String getLeocoinsContent = htmlPrefix + getLeocoinsHtml + "</p></body></html>";

        getLeocoinsWebView.loadDataWithBaseURL(null, getLeocoinsContent, "text/html; charset=UTF-8", "UTF-8", null);

        TextView spendLeocoinsLabel = (TextView) view.findViewById(R.id.spend_leocoins_label);

        spendLeocoinsLabel.setText(translate("Spend your LEOcoins"));

        WebView spendLeocoinsWebView = (WebView) view.findViewById(R.id.spend_leocoins_webview);

        String spendLeocoinsHtml = "Now that you've got some LEOcoins you can do some shopping at many online and retail merchants.";

        String spendLeocoinsContent = htmlPrefix + spendLeocoinsHtml + "</p></body></html>";

        spendLeocoinsWebView.loadDataWithBaseURL(null, spendLeocoinsContent, "text/html; charset=UTF-8", "UTF-8", null);

        TextView joinCommunityLabel = (TextView) view.findViewById(R.id.join_community_label);

        joinCommunityLabel.setText(translate("Join the community"));

        WebView communityWebView = (WebView) view.findViewById(R.id.join_community_webview);

        // This is the only one of the four web views with JavaScript switched on; the others use
        // the WebView default.
        communityWebView.getSettings().setJavaScriptEnabled(true);

        String communityWebHtml = "Become part of the LEOcoin family by joining our growing community. We are a dedicated, positive and friendly bunch, made up of users, merchants and developers.";

        String communityWebContent = htmlPrefix + communityWebHtml + "</p></body></html>";

        communityWebView.loadDataWithBaseURL(null, communityWebContent, "text/html; charset=UTF-8", "UTF-8", null);

        TextView downloadWalletLabel = (TextView) view.findViewById(R.id.download_wallet);

        downloadWalletLabel.setText(translate("Download Wallet"));

        TextView searchMerchantLabel = (TextView) view.findViewById(R.id.search_merchant);
        searchMerchantLabel.setText(translate("Search Merchant"));


        View btnDownloadWallet = view.findViewById(R.id.btn_download);
        View btnSearchMerchant = view.findViewById(R.id.btn_search);

        View fbButtonLayout = view.findViewById(R.id.fb);
        View twitterButtonLayout = view.findViewById(R.id.twitter);
        View pinterestLayout = view.findViewById(R.id.pinterest);


        // These five views are the ones onClick checks by id. Registering them here through
        // setTouchNClick is what ties their taps to that handler.
        setTouchNClick(btnDownloadWallet);
        setTouchNClick(btnSearchMerchant);
        setTouchNClick(fbButtonLayout);
        setTouchNClick(twitterButtonLayout);
        setTouchNClick(pinterestLayout);




        return view;
    }

    @Override
    public void onClick(View v) {
        // The parent's handling runs first. The checks below are separate ifs, but each compares
        // against a different id, so at most one branch acts per tap.
        super.onClick(v);

        //================Download Wallet=========================
        if (v.getId() == R.id.btn_download) {
            // The address is built by joining fixed pieces, then opened with ACTION_VIEW so any
            // installed app that handles the URI shows it. If no app can handle it, startActivity
            // throws.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=org.example" + "."+ "wallet" );
            startActivity(new Intent(Intent.ACTION_VIEW, uri));

        }
        //=============================Search Merchant.=========================================
        if (v.getId() == R.id.btn_search) {

            ((MainActivity) getActivity()).openPage(0);

        }

        //twitter
        if (v.getId() == R.id.twitter) {
            // The social links all follow the same pattern, a fixed outside address opened with
            // ACTION_VIEW.
            Uri uri = Uri.parse("https://twitter.com/ExampleWalletTeam");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));

        }

        //pinterest
        if (v.getId() == R.id.pinterest) {
            Uri uri = Uri.parse("http://www.pinterest.com/ExampleWalletTeam/");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));

        }

        //fb
        if (v.getId() == R.id.fb) {
            Uri uri = Uri.parse("https://www.facebook.com/ExampleWalletTeam");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));

        }


    }

    /**
     * Returns the translation for an English key, or the key itself when the map has no entry, so
     * a missing translation shows English instead of blank text. For example, with an empty map,
     * translate("Get Started") returns "Get Started".
     */
    public String translate(String text) {

        // A key that is present but mapped to null returns null rather than the key, since only
        // presence is checked.
        if (translations.containsKey(text)) {

            return translations.get(text);

        } else {

            return text;
        }

    }

}

/*
 * Loads the page whose URL arrives in the launching intent into the layout's WebView. JavaScript
 * is turned on before loading, and a missing extra leaves the view blank.
 */
package melvero.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a tutorial video's player page. VideoTutorialFragment passes the page URL in the extra
 * "STRING_I_NEED".
 */
public class PlayVideo extends Activity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_video);

		String url = getIntent().getStringExtra("STRING_I_NEED");

		webView = (WebView) findViewById(R.id.webView);
		// The player page needs JavaScript, and links it follows stay in this WebView instead of
		// opening a browser.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// getStringExtra returns null when the extra is absent, and this check keeps that null
		// away from loadUrl.
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}

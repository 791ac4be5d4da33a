/*
 * Shows the registration-complete screen: three translated texts fade in and a banner swings
 * sideways. onClick dispatches by view id over the views passed to setTouchNClick. Six of them
 * open an external page through an ACTION_VIEW intent, and the banner asks MainActivity to open
 * page 6.
 */
package melvero.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import melvero.app.ui.LanguageFragment;
import melvero.dataaccess.implementation.TranslationDAO;

public class RegistrationCompleteFragment extends LanguageFragment{
	HashMap<String, String> translations;
	Animation fadeAnimation;
	ImageView bannerView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_registration_completed,null);
		// Translations come from the registration-completed page id, not the default one.
		translations = new TranslationDAO(this.getActivity()).getTranslationByPageId(this.getActivity().getResources().getInteger(R.integer.registration_completed_translation));
		fadeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		
		// One local is reused for three TextViews, and the same fadeAnimation instance is started
		// on each.
		TextView completed = (TextView)rootView.findViewById(R.id.ticketNumber);
		completed.setText(translate("Thank you, your registration has been completed."));
		completed.startAnimation(fadeAnimation);
		
		completed = (TextView)rootView.findViewById(R.id.congrats);
		completed.setText(translate("Congratulations!"));
		completed.startAnimation(fadeAnimation);
		
		completed = (TextView)rootView.findViewById(R.id.description);
		completed.setText(translate("Through this programme you will be able to, with our support, market your products and services to LEO Members around the world, gaining greater footfall, reducing your cost of sale, establishing a loyal customer base and beating your competition."));
		completed.startAnimation(fadeAnimation);
		
		bannerView = (ImageView) rootView.findViewById(R.id.banner);
		try {
            // Moves the banner from x 0 to 80 pixels with y fixed. Each run lasts 500 ms and
            // repeat count 8 gives 9 runs. REVERSE alternates the direction, so the odd ninth run
            // ends at +80, and setFillAfter keeps the banner there.
            TranslateAnimation anim = new TranslateAnimation(0, 80, 0, 0);
            anim.setDuration(500);
            anim.setRepeatCount(8);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setFillAfter(true);
            bannerView.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		setTouchNClick(rootView.findViewById(R.id.twitter));
		setTouchNClick(rootView.findViewById(R.id.reddit));
		setTouchNClick(rootView.findViewById(R.id.facebook));
		setTouchNClick(rootView.findViewById(R.id.leoMember));
		setTouchNClick(rootView.findViewById(R.id.google));
		setTouchNClick(rootView.findViewById(R.id.youtube));
		setTouchNClick(rootView.findViewById(R.id.banner));
		return rootView;
    }
	
	@Override
	public void onClick(View v) {
		// Every id is tested with its own if rather than else-if; the ids differ, so at most one
		// branch runs.
		super.onClick(v);
		if(v.getId() == R.id.twitter){
            Uri uri = Uri.parse("https://twitter.com/example");
            // ACTION_VIEW with an http(s) URI lets the system choose which app opens the page.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
        if(v.getId() == R.id.reddit){
            Uri uri = Uri.parse("https://www.reddit.com/r/example/");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
        if(v.getId() == R.id.facebook){
        	Uri uri = Uri.parse("https://www.facebook.com/example");
    		startActivity(new Intent(Intent.ACTION_VIEW,uri));
        }
        if(v.getId() == R.id.leoMember){
        	Uri uri = Uri.parse("http://portal.example/");
    		startActivity(new Intent(Intent.ACTION_VIEW,uri));
        }
        if(v.getId() == R.id.google){
        	Uri uri = Uri.parse("https://plus.google.com/000000000000000000000");
    		startActivity(new Intent(Intent.ACTION_VIEW,uri));
    	}
        if(v.getId() == R.id.youtube){
        	Uri uri = Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
    		startActivity(new Intent(Intent.ACTION_VIEW,uri));
        }
        if(v.getId() == R.id.banner){
        	// The cast and call sit inside try so that a failure, such as a host that isn't
        	// MainActivity, is printed instead of crashing.
        	try {
        		((MainActivity)getActivity()).openPage(6);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
	}
	
	/**
	 * Returns the mapped text, or the keyword itself when the map has no entry for it.
	 */
	public String translate(String keyword){
		if(translations.containsKey(keyword)){
			return translations.get(keyword);
		}else{
			return keyword;
		}
	}
}

/*
 * Base activity that styles the action bar, opens the "MyPrefs" preferences file and wires views
 * to itself as click listener. findTouchView also adds the shared fade-on-touch effect. Subclasses
 * override onClick to handle clicks on views found through these lookups.
 */
package melvero.app.ui;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import melvero.app.R;
import melvero.app.helper.FadeTouchListener;

public class BaseActivity extends FragmentActivity implements
        View.OnClickListener {
    public String tag = getClass().getSimpleName();
    /**
     * A single shared instance; FadeTouchListener has no fields, so one instance can serve every
     * view in every activity and fragment.
     */
    public static final FadeTouchListener fadeTouchListener = new FadeTouchListener();
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is caught without action, which can leave preferences null
        // for subclasses.
        try {
            setupActionBar();
            preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        } catch (Exception e) {

        }
    }


    // Set title in logo in ActionBar
    protected void setupActionBar() {
        ActionBar actionBar = getActionBar();
        // Windows with no action bar skip all the styling below.
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(R.drawable.logo_bar);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bg));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Works only after setContentView; returns null when the id is not in the layout, and
     * otherwise the view gets both the click listener and the fade effect.
     */
    public View findTouchView(int id) {
        View view = findClickView(id);
        if (view != null) {
            view.setOnTouchListener(fadeTouchListener);
        }
        return view;
    }

    /**
     * Only sets this activity as click listener; the view is returned so the caller can keep it.
     */
    public View findClickView(int id) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        }
        return view;
    }

}

/*
 * Dims a touched view to 70% opacity while the finger is down and restores full opacity when the
 * touch ends or is cancelled.
 */
package melvero.app.helper;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class FadeTouchListener implements View.OnTouchListener {

    @SuppressLint("NewApi")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            view.setAlpha(0.7f);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            view.setAlpha(1f);
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still runs
        // after the fade.
        return false;
    }

}

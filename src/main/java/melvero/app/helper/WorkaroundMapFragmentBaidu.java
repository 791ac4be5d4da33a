/*
 * A map fragment that lays a transparent overlay across the whole map view to watch touches. The
 * overlay reports each press and each release to the registered callback. It then passes every
 * event to the map beneath through normal dispatch, so map gestures keep working.
 */
package melvero.app.helper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.SupportMapFragment;

public class WorkaroundMapFragmentBaidu extends SupportMapFragment {
    private TouchCallback touchCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View layout = super.onCreateView(inflater, parent, savedInstanceState);
        // <FrameLayout> wrap base map for drawing touch-events
        TouchInterceptLayout frameLayout = new TouchInterceptLayout(getActivity());
        frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((ViewGroup) layout).addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return layout;
    }

    public void setTouchCallback(TouchCallback callback) {
        // Set this before touches arrive; without a callback, the calls in dispatchTouchEvent
        // throw, and the catch block still dispatches the event.
        touchCallback = callback;
    }

    /* Callback invoked when the map is touched */
    public interface TouchCallback {
        public void onMapTouch();
    }

    /* <FrameLayout> calls callback when touched */
    public class TouchInterceptLayout extends FrameLayout {

        public TouchInterceptLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            try {
                // Fires on ACTION_DOWN and ACTION_UP, so one tap reports twice; move events do not
                // report.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchCallback.onMapTouch();
                        break;
                    case MotionEvent.ACTION_UP:
                        touchCallback.onMapTouch();
                        break;
                }
                return super.dispatchTouchEvent(event);
            } catch (Exception e) {
                return super.dispatchTouchEvent(event);
            }
        }
    }
}

/*
 * A RelativeLayout that keeps a map reference and an offset set by a caller. Its touch dispatch
 * goes straight to the normal RelativeLayout handling, so the stored values do not change touch
 * behaviour here.
 */
package melvero.app.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;

public class MapWrapperLayout extends RelativeLayout {
    BaiduMap map;
    int offset;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMapAndOffset(BaiduMap map, int offset) {
        this.map = map;
        // Stores 50 less than the value passed in; for example, 120 is stored as 70.
        this.offset = offset-50;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}

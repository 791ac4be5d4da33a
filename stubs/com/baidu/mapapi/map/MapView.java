// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map), whose real map is drawn by
// native code. This view draws a plain background and the markers' images, tells its BaiduMap
// when it is first laid out, and turns a tap (ACTION_UP) into a marker or map click.
// Projection: plain equirectangular, 256 * 2^zoom / 360 pixels per degree around the status'
// target at the view's centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Draws only a flat colour and the markers, and reports taps as clicks without ever moving the
 * map; the SDK's MapView, unlike this one, renders the map natively and pans and zooms on drag and
 * pinch gestures.
 */
public class MapView extends FrameLayout {
    private final BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, new BaiduMap());
    }

    MapView(Context context, BaiduMap map) {
        this(context, null, map);
    }

    private MapView(Context context, AttributeSet attrs, BaiduMap map) {
        super(context, attrs);
        this.map = map;
        map.setView(this);
        setBackgroundColor(0xFFEAE6DC);
        setWillNotDraw(false);
        paint.setColor(0xFFD03030);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing native to release. */
    public void onDestroy() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (right - left > 0 && bottom - top > 0) map.onLaidOut();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            map.onTap(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float fallback = fallbackSize() / 2f;
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition() == null) continue;
            PointF p = toScreen(marker.getPosition());
            Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight(), null);
            } else {
                canvas.drawCircle(p.x, p.y - fallback, fallback / 2f, paint);
            }
        }
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, map.getMapStatus().zoom) / 360;
    }

    /** The position under the view point (x, y). */
    LatLng fromScreen(float x, float y) {
        LatLng target = map.getMapStatus().target;
        double ppd = pixelsPerDegree();
        return new LatLng(target.latitude - (y - getHeight() / 2.0) / ppd,
                target.longitude + (x - getWidth() / 2.0) / ppd);
    }

    /** The view point of a position. */
    PointF toScreen(LatLng position) {
        LatLng target = map.getMapStatus().target;
        double ppd = pixelsPerDegree();
        return new PointF((float) (getWidth() / 2.0 + (position.longitude - target.longitude) * ppd),
                (float) (getHeight() / 2.0 - (position.latitude - target.latitude) * ppd));
    }

    /**
     * The topmost marker whose image covers (x, y). An image stands on its position, centred
     * horizontally; a marker without one takes a 24dp square.
     */
    Marker markerAt(List<Marker> markers, float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.getPosition() == null) continue;
            Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            float w = bitmap != null ? bitmap.getWidth() : fallbackSize();
            float h = bitmap != null ? bitmap.getHeight() : fallbackSize();
            PointF p = toScreen(marker.getPosition());
            if (x >= p.x - w / 2 && x <= p.x + w / 2 && y >= p.y - h && y <= p.y) return marker;
        }
        return null;
    }

    private float fallbackSize() {
        return 24 * getResources().getDisplayMetrics().density;
    }
}

// Stand-in for the Baidu map SDK's BitmapDescriptor (com.baidu.mapapi.map): a marker image, either
// a bitmap or a drawable resource decoded on first use.
package com.baidu.mapapi.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    private final Context context;
    private final int resourceId;
    private Bitmap bitmap;
    private boolean decoded;

    BitmapDescriptor(Context context, int resourceId) {
        this.context = context;
        this.resourceId = resourceId;
    }

    BitmapDescriptor(Bitmap bitmap) {
        this.context = null;
        this.resourceId = 0;
        this.bitmap = bitmap;
        this.decoded = true;
    }

    /** The image, or null when the resource could not be read (or the SDK was not initialized). */
    public Bitmap getBitmap() {
        if (!decoded) {
            decoded = true;
            bitmap = decode();
        }
        return bitmap;
    }

    private Bitmap decode() {
        if (context == null) return null;
        try {
            Resources res = context.getResources();
            Bitmap decodedBitmap = BitmapFactory.decodeResource(res, resourceId);
            if (decodedBitmap != null) return decodedBitmap;
            // Not a bitmap file (e.g. an XML drawable): draw it into one.
            Drawable drawable = context.getDrawable(resourceId);
            if (drawable == null) return null;
            int w = Math.max(1, drawable.getIntrinsicWidth());
            int h = Math.max(1, drawable.getIntrinsicHeight());
            Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(out));
            return out;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}

/*
 * Builds new bitmaps from a source without touching it. One clips a copy to a rounded rectangle by
 * drawing the source through a SRC_IN transfer mode. The other scales a copy so its longer side
 * equals a given size while keeping the aspect ratio. Neither recycles the source.
 */
package melvero.app.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers for the profile photo and the merchant dialog logo. Each returns a new bitmap
 * and leaves the given one unchanged.
 */
public class ImageUtils {

    /**
     * Copies the bitmap with its corners rounded by a radius of the given number of pixels. A
     * radius of half the shorter side or more makes the short sides fully round.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap, int pixels) {
        // ARGB_8888 keeps an alpha channel, so the corners cut away below can stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        // The rounded rectangle is drawn first, then the bitmap is drawn only where it covers it.
        paint.setAntiAlias(true);
        // Clears the new canvas to fully transparent, so pixels outside the rounded shape stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
        // SRC_IN keeps source pixels only where the canvas already has alpha, i.e. inside the
        // rounded rectangle; the black colour of that shape does not show.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Scales the longer side to the given size and the other in proportion, using integer
     * division: 400x300 at 200 becomes 200x150.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int size) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int resultWidth;
        int resultHeight;
        if (width > height) {
            resultWidth = size;
            // Math.max(1, ...) stops a very flat image from scaling to zero height: 1000x2 at 200
            // gives 200*2/1000 = 0, which is raised to 1.
            resultHeight = Math.max(1, size * height / width);
        } else {
            // Square images take this branch too, so 300x300 at 200 gives 200x200.
            resultHeight = size;
            resultWidth = Math.max(1, size * width / height);
        }
        return Bitmap.createScaledBitmap(bitmap, resultWidth, resultHeight, true);
    }
}

/*
 * Shows a dialog with no title bar that fills the merchant detail layout with a title, a country,
 * a description and an image. The four-argument constructor stores these values. When the dialog
 * is first created, onCreate binds them to the views. Then it either loads imgURL through
 * Universal Image Loader with a rounded displayer, or resizes the layout's existing drawable with
 * ImageUtils.resizeBitmap and 200. The one-argument constructor leaves imgURL null, so onCreate
 * throws NullPointerException for a dialog built that way.
 */
package melvero.common.entity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import melvero.app.R;
import melvero.app.helper.ImageUtils;

/**
 * Custom dialog showing a merchant's details.
 */
public class CustomDialogDetail extends Dialog {
    public Context con;
    public TextView titleName, category, email, number, country, address, description;
    String title;
    String desc;
    String countryString;
    String imgURL;
    ImageView imageView;

    public CustomDialogDetail(Context con) {
        super(con);
        this.con = con;
    }

    public CustomDialogDetail(Context con, String title, String countryString, String desc, String imgURL) {
        super(con);
        this.con = con;
        this.title = title;
        this.countryString = countryString;
        this.desc = desc;
        this.imgURL = imgURL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView; Android throws if a
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.merchant_detail_rows);
        titleName = (TextView) findViewById(R.id.title);
        country = (TextView) findViewById(R.id.countryName);
        description = (TextView) findViewById(R.id.description);
        titleName.setText(title);
        country.setText(countryString);
        description.setText(desc);
        imageView = (ImageView) findViewById(R.id.imageView);
        // A URL of two characters or fewer counts as no image, so "" or "-" takes the else branch.
        if (imgURL.length() > 2) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(con).build();
            // init runs each time a dialog with a URL is created, but the loader is a process-wide
            // singleton, and a repeated init is ignored; the first configuration stays in effect.
            ImageLoader.getInstance().init(config);
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The image is drawn with a 500-pixel corner radius, shows a progress drawable while
            // loading and the launcher icon for an empty URI or a failure. It is cached in memory
            // and on disk, so reopening for the same URL can skip the download.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(500))
                    .showImageOnLoading(R.drawable.progressbar_anim)
                    .showImageForEmptyUri(R.drawable.ic_launcher)
                    .showImageOnFail(R.drawable.ic_launcher)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            imageLoader.displayImage(imgURL, imageView, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // By the time this runs, the loader has already put the showImageOnFail
                    // drawable into the view, so that icon is what gets resized; a drawable that
                    // is not a BitmapDrawable would throw ClassCastException.
                    Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    imageView.setImageBitmap(ImageUtils.resizeBitmap(bitmap, 200));
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            // Without a URL, the drawable set by the layout itself is resized, and the same
            // BitmapDrawable cast applies.
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            imageView.setImageBitmap(ImageUtils.resizeBitmap(bitmap, 200));
        }

    }
}

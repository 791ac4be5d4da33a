/*
 * Shows the merchants that match the saved search as a list inside a language-aware fragment.
 * onCreateView inflates a ListView and loads this page's translation map. Then loadMerchants reads
 * the search terms from the "MyPrefs" shared preferences, queries MerchantDAO and picks an
 * adapter: one row per merchant, or a single not-found row when nothing matches. Each merchant row
 * wires buttons that open a detail dialog, pass coordinates to the map screen, switch between
 * phone and e-mail text, open social links in a browser, and start the dialer or an e-mail
 * chooser. Labels go through getTranslation, which falls back to the untranslated text.
 */
package melvero.common.entity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;

import melvero.app.MainActivity;
import melvero.app.R;
import melvero.app.ui.LanguageFragment;
import melvero.dataaccess.implementation.MerchantDAO;
import melvero.dataaccess.implementation.TranslationDAO;

public class MerchantList extends LanguageFragment {

    /**
     * Replaced on each loadMerchants call and read by both adapters through the outer instance.
     */
    private List<Merchant> mList;
    ListView list;
    HashMap<String, String> translations;
    /**
     * Assigned in loadMerchants and read by EmptyAdapter's getView, so loadMerchants must run
     * before any row is drawn.
     */
    SharedPreferences sharedpreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated root is the ListView itself, and it is returned as this fragment's view.
        list = (ListView) inflater.inflate(R.layout.fragment_list, null, false);
        // Must run before loadMerchants. Both adapters translate through translations, and
        // getTranslation turns a null map into empty labels.
        translations = new TranslationDAO(getActivity()).getTranslationByPageId(getActivity().getResources().getInteger(R.integer.MerchantpageID));

        loadMerchants();
        return list;
    }

    private void loadMerchants() {
        // Keys that were never saved default to "", so with no stored search every term below is
        // empty.
        sharedpreferences = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        String cat = "Category";
        String businessName = sharedpreferences.getString("businessnamesearch", "");
        String category = sharedpreferences.getString("businesscategorysearch", "");
        String loc = sharedpreferences.getString("locationsearch", "");
        String merch_email = "";

        // on the merchant detail page the search goes by the merchant's e-mail instead of the location
        if (MainActivity.currentPage == 18) {
            merch_email = sharedpreferences.getString("businessemail", "");
            loc = "";
        }

        MerchantDAO dao = new MerchantDAO(getActivity().getApplicationContext());
        try {
            // The match is case-sensitive. A category such as "All Category" contains "Category"
            // and is cleared to "", so the DAO gets an empty category; "category" in lowercase is
            // passed through unchanged.
            if ((category.contains(cat)) || (category == cat)) {
                category = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On page 18 the location is "" and the e-mail comes from preferences. On every other page
        // the e-mail is "" and the location is the saved one.
        mList = dao.getAllMerchantsBy(businessName, category, loc, merch_email);

        // The empty case still gets an adapter, so the user sees a message instead of a blank
        // list.
        if (mList.size() > 0) {
            list.setAdapter(new MerchantAdapter());
        } else {
            list.setAdapter(new EmptyAdapter());
        }
    }

    /**
     * Returns the translation when the map has Txt as a key, otherwise Txt unchanged. If
     * translations is null the lookup throws and "" is returned.
     */
    public String getTranslation(String Txt) {

        try {
            if (translations.containsKey(Txt)) {
                Txt = translations.get(Txt);

            }
        } catch (Exception e) {
            Txt = "";
        }
        return Txt;
    }


    /**
     * Reports exactly one row, whatever mList holds. Its getView builds that row without reading
     * mList.
     */
    private class EmptyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Merchant getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View row = null;

            if (convertView == null) {
                row = new View(getActivity());
            } else {
                row = convertView;
            }
            // The row is inflated fresh on every call, replacing whichever view the lines above
            // chose.
            row = getLayoutInflater(null).inflate(R.layout.grid_notfound_cell_profile, null);

            TextView txtEmptyRow = null;
            txtEmptyRow = (TextView) row.findViewById(R.id.txtEmptyRow);
            // Uses the saved "Norecordsfound" text if present, else the translated "No records
            // found", and translates the result again. For example, with no saved text and a map
            // entry from "No records found" to X, the label is X, still X after the second lookup
            // unless X is itself a key. The leading newline pushes the text down one line.
            txtEmptyRow.setText("\n" + getTranslation(sharedpreferences.getString("Norecordsfound", getTranslation("No records found"))));
            return row;
        }
    }


    /**
     * One row per merchant in mList, in list order.
     */
    private class MerchantAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return MerchantList.this.mList.size();
        }

        @Override
        public Merchant getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View row = null;

            if (convertView == null) {
                row = new View(getActivity());
            } else {
                row = convertView;
            }
            row = getLayoutInflater(null).inflate(R.layout.grid_cell_merchant, null);

            // Declared final so the click listeners below capture this row's merchant.
            final Merchant merchant = getItem(position);

            final LinearLayout tlBusinessPhone;
            final LinearLayout tlBusinessEmail;
            final TextView tv_p;
            final TextView tv_e;

            tlBusinessPhone = (LinearLayout) row.findViewById(R.id.tlBusinessPhone);
            tlBusinessEmail = (LinearLayout) row.findViewById(R.id.tlBusinessEmail);
            tv_e = (TextView) row.findViewById(R.id.txtBusinessEmail);
            tv_p = (TextView) row.findViewById(R.id.txtBusinessPhone);

            ((TextView) row.findViewById(R.id.txtViewOnMap)).setText("" + getTranslation("View on map"));
            LinearLayout btnViewOnMap = null;
            btnViewOnMap = (LinearLayout) row.findViewById(R.id.btnViewOnMap);

            LinearLayout btnBusinessDescription = (LinearLayout) row.findViewById(R.id.btnBusinessDescription);

            btnBusinessDescription.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    // The dialog's second line joins location and country with a comma. A null
                    // part prints as "null".
                    final CustomDialogDetail info = new CustomDialogDetail(getActivity(), merchant.getBusinessName(),
                            merchant.getLocation() + ", " + merchant.getCountryName(), merchant.getBusinessDescription(), merchant.getPictureURL());
                    // A transparent window background lets only the dialog's own layout show.
                    info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    info.show();
                }
            });


            btnViewOnMap.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {

                    // Coordinates are 0 when parsing fell back. They are passed in the bundle
                    // under "my_lat" and "my_long", with the name and e-mail, to the map screen.
                    double latitude = merchant.getLatitude();
                    double longitude = merchant.getLongitude();
                    Bundle arg = new Bundle();
                    arg.putDouble("my_lat", latitude);
                    arg.putDouble("my_long", longitude);
                    arg.putString("BusinessName", merchant.getBusinessName());
                    arg.putString("BusinessEmail", merchant.getEmail());
                    sharedpreferences = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    sharedpreferences.getInt("langId", 0);
                    ((MainActivity) getActivity()).showMapFragment(-15, arg);
                }
            });


            tlBusinessPhone.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The phone and e-mail texts are shown one at a time. Tapping a tab shows its
                    // own text and hides the other.
                    tv_e.setVisibility(View.GONE);
                    tv_p.setVisibility(View.VISIBLE);
                }
            });


            tlBusinessEmail.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    tv_p.setVisibility(View.GONE);
                    tv_e.setVisibility(View.VISIBLE);
                }
            });


            LinearLayout tlFBbutton = null;
            tlFBbutton = (LinearLayout) row.findViewById(R.id.btnFacebook);
            if ((merchant.getFacebookURL() != "") && (merchant.getFacebookURL().length() > 5)) {
                String fb = "";
                if (!merchant.getFacebookURL().startsWith("http://"))
                    fb = "http://" + merchant.getFacebookURL();
                else
                    fb = merchant.getFacebookURL();
                // Copied to a final local so the listener can capture it.
                final String url = fb;
                tlFBbutton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getActivity().startActivity(browserIntent);
                    }
                });
            } else {
                tlFBbutton.setVisibility(View.GONE);
            }

            LinearLayout tlTWbutton = null;
            tlTWbutton = (LinearLayout) row.findViewById(R.id.btnTwitter);
            // Same length and prefix rule as the Facebook button.
            if ((merchant.getTwitterURL() != "") && (merchant.getTwitterURL().length() > 5)) {
                String tw = "";
                if (!merchant.getTwitterURL().startsWith("http://"))
                    tw = "http://" + merchant.getTwitterURL();
                else
                    tw = merchant.getTwitterURL();

                final String url = tw;
                tlTWbutton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        getActivity().startActivity(i);
                    }
                });
            } else {
                tlTWbutton.setVisibility(View.GONE);
            }

            LinearLayout tlLinkedinbutton = null;
            tlLinkedinbutton = (LinearLayout) row.findViewById(R.id.btnLinkedln);
            // Same length and prefix rule as the Facebook button.
            if ((merchant.getLinkedinURL() != "") && (merchant.getLinkedinURL().length() > 5)) {
                String l = "";
                if (!merchant.getLinkedinURL().startsWith("http://"))
                    l = "http://" + merchant.getLinkedinURL();
                else
                    l = merchant.getLinkedinURL();
                final String url = l;
                tlLinkedinbutton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        getActivity().startActivity(i);
                    }
                });
            } else {
                tlLinkedinbutton.setVisibility(View.GONE);
            }

            TextView tv_bName = (TextView) row.findViewById(R.id.txtBusinessName);
            tv_bName.setText(merchant.getBusinessName());

            TextView tv_bDesc = (TextView) row.findViewById(R.id.txtViewBusinessDescription);
            tv_bDesc.setText(merchant.getBusinessDescription());

            TextView tv_cName = (TextView) row.findViewById(R.id.txtBusinessCategory);
            tv_cName.setText(merchant.getBusinessCategoryName());

            TextView EmailAddress = (TextView) row.findViewById(R.id.txtBusinessEmail);
            EmailAddress.setText(merchant.getEmail());
            EmailAddress.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {

                    // The mailto URI carries only the address. The subject and body extras are
                    // fixed placeholder texts.
                    Uri uri = Uri.fromParts("mailto", merchant.getEmail(), null);

                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);

                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Body");
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));

                }
            });

            TextView ContactNumber = (TextView) row.findViewById(R.id.txtBusinessPhone);
            ContactNumber.setText(merchant.getMobileNumber());
            ContactNumber.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {

                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call, so no call permission is involved.
                    Uri uri = Uri.parse("tel:" + merchant.getMobileNumber());
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                }
            });


            // The logo is loaded only for a non-empty URL. Otherwise the ImageView stays as
            // inflated.
            if (merchant.getPictureURL().length() > 0) {
                final ImageView img = (ImageView) row.findViewById(R.id.imgBusinessLogo);

                // ImageLoader is a process-wide singleton and must be initialized before
                // displayImage. Here it is configured with default settings.
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.init(config);

                // Shows the loading drawable while fetching and default_user_img for an empty URI
                // or a failure. It clears the view before each load and caches in memory and on
                // disk, so scrolling back to a row can reuse the bitmap.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.loading)
                        .showImageForEmptyUri(R.drawable.default_user_img)
                        .showImageOnFail(R.drawable.default_user_img)
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();

                imageLoader.displayImage(merchant.getPictureURL(), img, options, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        try {
                            // Sets the fallback image again directly. Any exception, such as
                            // getResources failing once the fragment is detached, is only printed.
                            img.setImageDrawable(getResources().getDrawable(R.drawable.default_user_img));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

            }
            return row;
        }
    }
}

/*
 * List adapter that shows each Data item as a single TextView with an icon and a title. The row at
 * the selected index gets the item's selected icon, a green background and white text. Changing
 * the selection redraws the visible rows.
 */
package melvero.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import melvero.app.R;
import melvero.dataaccess.helper.Data;

public class DataAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Data> items;
    /**
     * Starts at 0, so the first row shows as selected until setSelectedIndex is called; an index
     * outside the list highlights no row.
     */
    private int selectedIndex;


    public void setSelectedIndex(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
    }

    public DataAdapter(Context context, ArrayList<Data> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getDataItem(i);
    }

    public Data getDataItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids move when items are added or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null){
            // Inflated with no parent, so layout params from the XML root are not applied; the
            // layout's root must be a TextView for the cast below.
            view = LayoutInflater.from(context).inflate(R.layout.list_item, null);
        }

        TextView tView = (TextView)view;
        tView.setText(getDataItem(i).getTitle());
        // Both branches set the icon, background and text colour, because a recycled view may
        // still carry the other row's styling.
        if (i == selectedIndex) {
            tView.setCompoundDrawablesWithIntrinsicBounds(getDataItem(i).getSelectedIcon(), 0, 0, 0);
            tView.setBackgroundColor(context.getResources().getColor(R.color.btn_green));
            tView.setTextColor(Color.WHITE);
        } else {
            tView.setCompoundDrawablesWithIntrinsicBounds(getDataItem(i).getIcon(), 0, 0, 0);
            tView.setBackgroundResource(0);
            tView.setTextColor(context.getResources().getColor(R.color.partner_text_gray));
        }

        return view;
    }
}

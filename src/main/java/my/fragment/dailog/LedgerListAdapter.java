/*
 * Adapts a list of LedgerData to a ListView. The count, the item and the id come straight from the
 * list by position, and getView fills seven text columns of a recycled or newly inflated row. The
 * adapter keeps a reference to the caller's list rather than copying it.
 */
package my.fragment.dailog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import melvero.app.R;

/**
 * Shows ledger rows in the product_order_listitem layout, with the columns in the order
 * LedgerFragment.showRecords uses; the eighth column is hidden.
 */
public class LedgerListAdapter extends BaseAdapter {
    Context context;
    ArrayList<LedgerData> items;

    public LedgerListAdapter(Context context, ArrayList<LedgerData> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot in the list, not a particular
        // ledger row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. All seven text columns are rewritten below, so no
        // text from the row it last showed remains.
        if (convertView == null) {
            // Inflating with the parent and false takes the parent's layout parameters without
            // attaching the row, which the ListView does itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.product_order_listitem, parent, false);
        }
        LedgerData row = items.get(position);
        ((TextView) convertView.findViewById(R.id.product_order_txt1)).setText(row.getTransId());
        ((TextView) convertView.findViewById(R.id.product_order_txt2)).setText(row.getTransactionDate());
        ((TextView) convertView.findViewById(R.id.product_order_txt3)).setText(row.getTransactionDetail());
        ((TextView) convertView.findViewById(R.id.product_order_txt4)).setText(row.getReceived());
        ((TextView) convertView.findViewById(R.id.product_order_txt5)).setText(row.getPark());
        ((TextView) convertView.findViewById(R.id.product_order_txt6)).setText(row.getQuantity());
        ((TextView) convertView.findViewById(R.id.product_order_txt7)).setText(row.getBalance());
        // Set on every call, including recycled rows, so the column stays hidden whatever the
        // layout declares.
        convertView.findViewById(R.id.product_order_txt8).setVisibility(View.GONE);
        return convertView;
    }
}

/*
 * Binds a list of string-keyed row maps to a ListView, one map per row. Each map's First to
 * Seventh values go into seven text views, plus an optional eighth. The layout mode passed to the
 * constructor chooses between two row layouts. Each inflated row keeps its text views in a
 * RowHolder tag, so recycled rows skip the lookups.
 */
package melvero.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordAdapter extends BaseAdapter 
{
    Context context;
    /**
     * Held as given, not copied. Every map must contain keys First to Seventh, or getView throws
     * when it calls toString on a missing value.
     */
    public ArrayList<HashMap> items;
    boolean enabled = true;
    /**
     * 0 picks the full row layout; any other value picks the small one.
     */
    int layoutMode;

    public RecordAdapter(Context context, ArrayList<HashMap> listItems, int layoutType)
    {
        this.context = context;
        this.items = listItems;
        this.layoutMode = layoutType;
    }
    
    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0.
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        RowHolder holder;

        // Views are inflated and their text views looked up only once; recycled rows reuse the
        // holder stored in their tag.
        if ( convertView == null )
        {
        	if (layoutMode == 0)
        		convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_order_listitem, parent, false);
        	else
        		convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_order_listitem_small, parent, false);

        	holder = new RowHolder();
            holder.firstText = (TextView) convertView.findViewById(R.id.product_order_txt1);
            holder.secondText = (TextView) convertView.findViewById(R.id.product_order_txt2);
            holder.thirdText = (TextView) convertView.findViewById(R.id.product_order_txt3);
            holder.fourthText = (TextView) convertView.findViewById(R.id.product_order_txt4);
            holder.fifthText = (TextView) convertView.findViewById(R.id.product_order_txt5);
            holder.sixthText = (TextView) convertView.findViewById(R.id.product_order_txt6);
            holder.seventhText = (TextView) convertView.findViewById(R.id.product_order_txt7);
            holder.eighthText = (TextView) convertView.findViewById(R.id.product_order_txt8);

            
            convertView.setTag(holder);
        }
        else
        {
            holder = (RowHolder) convertView.getTag();
        }

        HashMap value = items.get(position);

        holder.firstText.setText(value.get("First").toString());
        holder.secondText.setText(value.get("Second").toString());
        holder.thirdText.setText(value.get("Third").toString());
        holder.fourthText.setText(value.get("Fourth").toString());
        holder.fifthText.setText(value.get("Fiveth").toString());
        holder.sixthText.setText(value.get("Sixth").toString());
        holder.seventhText.setText(value.get("Seventh").toString());
        // The eighth column is filled and shown only when the map has exactly eight entries.
        // Otherwise the view is hidden.
        if(value.size() == 8){
        	holder.eighthText.setText(value.get("Eight").toString());
        	// Visibility is set in both branches because a recycled row may have last shown a map
        	// of the other size.
        	holder.eighthText.setVisibility(View.VISIBLE);
        }else{
        	holder.eighthText.setVisibility(View.GONE);
        }
        
        return convertView;
    }


    private class RowHolder
    {
        TextView firstText,secondText,thirdText,fourthText,fifthText,sixthText,seventhText,
        	eighthText;
    }
}

package com.bravorix.sectionlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import net.miravio.sectionlist.R;

import java.util.ArrayList;

/**
 * Adapter over the caller's own list, so a row's position is its index in that list. Each row
 * shows an entry's title and subtitle.
 */
public class EntryAdapter extends ArrayAdapter<Item> {

    private final LayoutInflater inflater;
    /** Row padding in dp, title and summary text sizes in sp; 0 keeps the layout's own value. */
    private final int padding;
    private final int titleSize;
    private final int summarySize;

    public EntryAdapter(Context context, ArrayList<Item> items, int padding, int titleSize, int summarySize) {
        // Resource 0 is never inflated by ArrayAdapter, because this getView inflates its own row
        // layout.
        super(context, 0, items);
        this.inflater = LayoutInflater.from(context);
        this.padding = padding;
        this.titleSize = titleSize;
        this.summarySize = summarySize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.list_item_entry, parent, false);
        }
        // Every item must be an EntryItem; any other Item in the list makes this cast throw
        // ClassCastException.
        EntryItem entry = (EntryItem) getItem(position);
        TextView title = v.findViewById(R.id.list_item_entry_title);
        TextView summary = v.findViewById(R.id.list_item_entry_summary);
        title.setText(entry.title);
        summary.setText(entry.subtitle);

        if (padding > 0) {
            // Converts dp to px: 8 dp at density 2.0 gives 16 px, and the cast drops any fraction.
            int px = (int) (padding * getContext().getResources().getDisplayMetrics().density);
            v.setPadding(px, px, px, px);
        }
        // TextView.setTextSize(float) takes sp, matching the unit of these fields.
        if (titleSize > 0) title.setTextSize(titleSize);
        if (summarySize > 0) summary.setTextSize(summarySize);
        return v;
    }
}

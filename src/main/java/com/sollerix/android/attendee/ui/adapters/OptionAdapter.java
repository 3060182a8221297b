/*
 * Adapts a list of checkable search options to a ListView and changes Option.isChecked in place
 * when a row is tapped. In directory search style, taps work as single choice; otherwise each row
 * toggles on its own. getOptions hands back the same list, so the caller reads the resulting
 * selections directly.
 */
package com.sollerix.android.attendee.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.Option;

import java.util.ArrayList;

public class OptionAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Option> options;

    private boolean directorySearchStyle;

    public OptionAdapter(Context context, ArrayList<Option> options, boolean directorySearchStyle) {
        this.context = context;
        this.options = options;

        this.directorySearchStyle = directorySearchStyle;
    }

    @Override
    public int getCount() {
        if (options != null && options.size() > 0) {
            return options.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OptionViewHolder holder;

        // Reused rows carry their holder as a tag; only a freshly inflated row looks up its views.
        if (convertView == null) {
            holder = new OptionViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_option, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_search_option_title);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_search_option);
            convertView.setTag(holder);
        } else {
            holder = (OptionViewHolder) convertView.getTag();
        }

        if (directorySearchStyle) {
            holder.checkBox.setButtonDrawable(R.drawable.checkbox_directory_search);
        } else {
            holder.checkBox.setButtonDrawable(R.drawable.checkbox_search_option);
        }

        final Option option = options.get(position);
        holder.titleView.setText(option.title);
        holder.checkBox.setChecked(option.isChecked);

        // In directory style with options A, B and C where B is checked, tapping A checks A and
        // clears B and C; tapping A again leaves none checked. Otherwise a tap flips only its own
        // row. notifyDataSetChanged then redraws every check box.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (directorySearchStyle) {
                    option.isChecked = !option.isChecked;

                    for (int i = 0; i < options.size(); i++) {

                        if (i != position) {
                            options.get(i).isChecked = false;
                        }
                    }
                } else {
                    option.isChecked = !option.isChecked;
                }

                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Returns the adapter's own list, not a copy, so it reflects every tap.
     */
    public ArrayList<Option> getOptions() {
        return options;
    }

    class OptionViewHolder {
        TextView titleView;
        CheckBox checkBox;
    }
}

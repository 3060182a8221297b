/*
 * Fills a navigation drawer list with one row per item, showing its title and icon resource. The
 * item is stored as the row's tag, so a tap on any part of the row passes that item to the
 * adapter's click listener.
 */
package com.sollerix.android.attendee.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.DrawerItem;

import java.util.List;

public class DrawerAdapter extends RecyclerView.Adapter {
    private List<DrawerItem> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDrawerItem((DrawerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDrawerViewHolder(parent, viewType);
    }

    public DrawerAdapter(List<DrawerItem> items) {
        this.items = items;
    }

    public DrawerViewHolder createDrawerViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer_event_dashboard, parent, false);
        return new DrawerViewHolder(view);
    }

    public void bindDrawerItem(DrawerViewHolder holder, int position) {
        DrawerItem item = items.get(position);
        holder.titleText.setText(item.title);
        holder.icon.setImageResource(item.icon);
        // The click handler reads this tag back, so each rebind points the recycled row at its new
        // item.
        holder.itemView.setTag(items.get(position));
    }

    @Override
    public int getItemCount() {
        // The list must not be null; unlike the other adapters here, there is no null check.
        return items.size();
    }

    class DrawerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText;
        ImageView icon;

        public DrawerViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_icon);
            titleText = (TextView) itemView.findViewById(R.id.txt_title);
            // The whole row is the tap target, not only the icon or title.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            DrawerItem item = (DrawerItem) itemView.getTag();
            // The listener is called without a null check, so setItemClickListener must run before
            // the first tap.
            itemClickListener.onItemClick(item);
        }
    }

    public interface DrawerItemListener {
        public void onItemClick(DrawerItem item);
    }

    /**
     * Public, so it can be set directly as well as through the setter.
     */
    public DrawerItemListener itemClickListener;

    public void setItemClickListener(DrawerItemListener listener) {
        itemClickListener = listener;
    }
}

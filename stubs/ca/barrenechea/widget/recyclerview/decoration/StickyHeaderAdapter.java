// Stand-in for header-decor (ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter), not served by
// any registry: what a RecyclerView adapter tells StickyHeaderDecoration about its groups.
package ca.barrenechea.widget.recyclerview.decoration;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {
    /** Items whose ids are equal form one group under one header. */
    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T viewholder, int position);
}

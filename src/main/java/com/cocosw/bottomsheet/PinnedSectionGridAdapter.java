/*
 * Wraps a ListAdapter for a PinnedSectionGridView and splices section header cells into its
 * positions, so that each section title takes a full grid row. setSections sorts the section start
 * keys, and rebuildItems turns them into inserted cells keyed by adapter position. Each header is
 * preceded by zero-width padding cells, and filler cells after a section complete its short last
 * row. Every adapter method asks isHeaderPosition, then either serves the inserted cell or maps
 * the position back to the wrapped adapter through toWrappedPosition. attachGridView must run
 * before setSections or rebuildItems, because the width computation reads the attached grid's
 * metrics.
 */
package com.cocosw.bottomsheet;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

class PinnedSectionGridAdapter extends BaseAdapter {
    private ListAdapter wrappedAdapter;
    private LayoutInflater inflater;
    private Context context;
    private SectionItem[] sections = new SectionItem[0];
    /**
     * Maps each adapter position to the cell inserted there. SparseArray keeps its keys sorted,
     * and toWrappedPosition relies on that order when it counts entries up to a position.
     */
    SparseArray<SectionItem> positionedItems = new SparseArray<>();
    private GridView gridView;
    private int stretchMode;
    private int itemWidth;
    private int totalWidth;
    private int itemSpacing;
    private int availableWidth;
    private int numColumns;
    private int columnWidth;
    private int horizontalSpacing;
    /**
     * Holds the last view returned by the wrapped adapter. Each new filler cell takes it as its
     * measure target, so it is null until at least one wrapped item has been built.
     */
    private View cachedView;

    /**
     * Set false when the wrapped adapter reports empty or invalidated; getCount then returns 0
     * even though positionedItems still holds entries.
     */
    private boolean hasItems = true;

    private int headerLayoutId;
    private int headerContainerId;
    private int headerTextId;

    public PinnedSectionGridAdapter(Context context, BaseAdapter wrappedAdapter, int headerLayoutId, int headerContainerId, int headerTextId) {

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.headerLayoutId = headerLayoutId;
        this.headerContainerId = headerContainerId;
        this.headerTextId = headerTextId;
        this.wrappedAdapter = wrappedAdapter;
        this.context = context;

        // Forwards wrapped-adapter changes to this adapter's observers. It does not rebuild
        // positionedItems, so section positions stay as last computed until rebuildItems is
        // called.
        this.wrappedAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                hasItems = !PinnedSectionGridAdapter.this.wrappedAdapter.isEmpty();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                hasItems = false;
                notifyDataSetInvalidated();
            }
        });

    }

    /**
     * Only a PinnedSectionGridView is accepted, because its column count, column width and spacing
     * getters are read here and again in computeTotalWidth.
     */
    public void attachGridView(GridView view) {
        if (view instanceof PinnedSectionGridView) {
            gridView = view;

            stretchMode = gridView.getStretchMode();
            availableWidth = gridView.getWidth() - (gridView.getPaddingLeft() + gridView.getPaddingRight());
            numColumns = ((PinnedSectionGridView) gridView).getNumColumns();
            columnWidth = ((PinnedSectionGridView) gridView).getColumnWidth();
            horizontalSpacing = ((PinnedSectionGridView) gridView).getHorizontalSpacing();
        } else {
            throw new IllegalArgumentException("Does your grid view extends PinnedSectionGridView?");
        }
    }

    private int computeTotalWidth(){
        // Once a positive width has been computed it is returned as is, and later calls skip the
        // recomputation entirely.
        if (totalWidth > 0) return totalWidth;

        // Refresh the grid metrics when the width has changed
        if (availableWidth != gridView.getWidth()) {
            stretchMode = gridView.getStretchMode();
            availableWidth = ((PinnedSectionGridView) gridView).getAvailableWidth() - (gridView.getPaddingLeft() + gridView.getPaddingRight());
            numColumns = ((PinnedSectionGridView) gridView).getNumColumns();
            columnWidth = ((PinnedSectionGridView) gridView).getColumnWidth();
            horizontalSpacing = ((PinnedSectionGridView) gridView).getHorizontalSpacing();
        }

        // Width left over after the columns and the spacing between them
        int remaining = availableWidth - (numColumns * columnWidth)
                - ((numColumns - 1) * horizontalSpacing);

        // Spreads the leftover width according to the grid's stretch mode; for example, with 300
        // px available, 3 columns of 90 and spacing 5, remaining is 300 - 270 - 10 = 20.
        switch (stretchMode) {
            case GridView.NO_STRETCH:
                // Without stretching, the width shrinks to exactly the columns and gaps, 280 px in
                // the example.
                availableWidth -= remaining;
                itemWidth = columnWidth;
                itemSpacing = horizontalSpacing;
                break;

            case GridView.STRETCH_SPACING:
                itemWidth = columnWidth;
                if (numColumns > 1) {
                    // The leftover is shared among the gaps, giving 5 + 20/2 = 15 in the example;
                    // a single column has no gap, so all of it goes to the spacing.
                    itemSpacing = horizontalSpacing + remaining / (numColumns-1);
                } else {
                    itemSpacing = horizontalSpacing + remaining;
                }

                break;

            case GridView.STRETCH_COLUMN_WIDTH:
                // Each column gains an equal share, giving 90 + 20/3 = 96 in the example; the
                // integer division drops 2 px.
                itemWidth = columnWidth + (remaining / numColumns);
                itemSpacing = horizontalSpacing;
                break;

            case GridView.STRETCH_SPACING_UNIFORM:
                itemWidth = columnWidth;
                itemSpacing = horizontalSpacing;

                availableWidth = availableWidth - remaining + 2*itemSpacing;
                break;

        }

        // In the column-stretch example this gives 300 + (96 + 5) * 2 = 502.
        totalWidth = availableWidth + ((itemWidth+itemSpacing)*(numColumns-1));
        return totalWidth;
    }

    /**
     * Stores the passed array itself, which rebuildItems then sorts in place, so an array handed
     * in by the caller is reordered.
     */
    public void setSections(SectionItem... sections) {
        this.sections = sections;
        rebuildItems();
    }

    /**
     * Each section's sortKey is the wrapped position its header goes before. offset counts the
     * cells inserted so far, so each new cell lands at sortKey + offset among the combined
     * positions.
     */
    public void rebuildItems() {
        positionedItems.clear();

        computeTotalWidth();
        int offset = 0;

        // The padding math below reads the next section's key and needs it to be larger, so
        // sections are ordered by sortKey; equal keys compare as 0.
        Arrays.sort(sections, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareSections((SectionItem) o1, (SectionItem) o2);
            }

            public int compareSections(SectionItem section1, SectionItem section2) {
                return section1.sortKey == section2.sortKey ? 0 : section1.sortKey < section2.sortKey ? -1 : 1;
            }
        });

        // Example with 3 columns and sections at 0 and 4: padding at 0 and 1, header at 2, wrapped
        // items 0-3 at 3-6, fillers at 7 and 8, padding at 9 and 10, header at 11, and wrapped
        // item 4 at 12.
        for (int i = 0; i < sections.length; i++) {
            SectionItem section = sections[i];

            // Fill space before header to match column count
            for (int j=0;j<numColumns-1;j++){
                SectionItem empty = new SectionItem(section.sortKey,section.title);
                // 2: header cell rendered with zero width
                empty.type = 2;

                empty.position = empty.sortKey+offset;
                positionedItems.append(empty.position, empty);
                offset++;
            }

            // Inject the header view
            SectionItem header = new SectionItem(section.sortKey, section.title);
            // 1: header cell spanning the full grid width
            header.type = 1;

            header.position = header.sortKey+offset;
            positionedItems.append(header.position, header);

            offset++;

            // Determine remaining space in the last row of this section
            if (i < sections.length - 1) {
                int next = sections[i + 1].sortKey;
                int difference = next - section.sortKey;
                // The section's last row holds difference % numColumns items, and remaining is
                // what completes it: a gap of 4 with 3 columns gives 3 - 1 = 2. numColumns must be
                // positive here, since it is the divisor.
                int remaining = numColumns - (difference % numColumns);

                // Fill all other positions with empty views
                if (numColumns!=remaining){
                for (int k = 0; k < remaining; k++) {
                        SectionItem empty = new SectionItem(section.sortKey,section.title);

                        // 0: empty filler cell
                        empty.type = 0;
                        // Fillers follow the section's last wrapped item, which sits at next +
                        // offset - 1: in the example, next 4 and offset 3 put it at 6 and the
                        // fillers at 7 and 8.
                        empty.position = next+offset;
                        positionedItems.append(empty.position, empty);
                        offset++;
                    }
                }
            }

        }

        notifyDataSetChanged();
    }

    /**
     * Subtracts the number of inserted cells at or before the position; in the example, position
     * 12 has 8 such cells and maps to wrapped item 4.
     */
    public int toWrappedPosition(int position) {
        if (isHeaderPosition(position))
            return GridView.INVALID_POSITION;

        int offset = 0;

        // The loop stops at the first key past the position, which works because SparseArray
        // iterates its keys in ascending order.
        for (int i = 0; i < positionedItems.size(); i++) {
            if (positionedItems.valueAt(i).position <= position) {
                offset--;
            } else {
                break;
            }
        }

        return position + offset;
    }

    public boolean isHeaderPosition(int position) {
        return positionedItems.get(position) != null;
    }

    @Override
    public int getCount() {
        return hasItems ? wrappedAdapter.getCount() + positionedItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return isHeaderPosition(position) ?
                positionedItems.get(position) : wrappedAdapter.getItem(toWrappedPosition(position));
    }

    @Override
    public long getItemId(int position) {
        // Inserted cells get ids counted down from Integer.MAX_VALUE by their index in
        // positionedItems, so each one has a distinct id.
        return isHeaderPosition(position) ?
                Integer.MAX_VALUE - positionedItems.indexOfKey(position) : wrappedAdapter.getItemId(toWrappedPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        // All inserted cells share the one view type beyond the wrapped adapter's types, so a
        // recycled view of that type may be any kind of inserted cell.
        return isHeaderPosition(position) ?
                getViewTypeCount() - 1 : wrappedAdapter.getItemViewType(toWrappedPosition(position));
    }

    @Override
    public boolean isEnabled(int position) {
        return isHeaderPosition(position) ?
                false : wrappedAdapter.isEnabled(toWrappedPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        // Number of types in the wrapped adapter + header type
        return wrappedAdapter.getViewTypeCount() + 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Delegates to the wrapped adapter
        return wrappedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return wrappedAdapter.isEmpty();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (isHeaderPosition(position)) {
            if (convertView == null) {
                convertView = inflater.inflate(headerLayoutId, parent, false);
            }else{
                // A recycled view of the shared type may be a filler built below rather than an
                // inflated header layout, so a fresh layout is inflated whenever the container is
                // not found.
                if (convertView.findViewById(headerContainerId) == null) {
                    convertView = inflater.inflate(headerLayoutId, parent, false);
                }
            }
            // Types 1 and 2 reuse the header layout and title and differ only in header width.
            // Type 0 ignores the recycled view and builds a new filler each time.
            switch (positionedItems.get(position).type){
                case 1:
                    HeaderLayout container = (HeaderLayout) convertView.findViewById(headerContainerId);
                    if (!TextUtils.isEmpty(positionedItems.get(position).title))
                        ((TextView) convertView.findViewById(headerTextId)).setText(positionedItems.get(position).title);
                    container.setHeaderWidth(computeTotalWidth());
                    break;
                case 2:
                    container = (HeaderLayout) convertView.findViewById(headerContainerId);
                    if (!TextUtils.isEmpty(positionedItems.get(position).title))
                        ((TextView) convertView.findViewById(headerTextId)).setText(positionedItems.get(position).title);
                    container.setHeaderWidth(0);
                    break;

                default:

                    convertView =  createHeaderHolder(cachedView);
                    break;
            }


        } else {

            // The result is remembered so that fillers created later can measure against it.
            convertView = wrappedAdapter.getView(toWrappedPosition(position), convertView, parent);
            cachedView = convertView;

        }

        return convertView;
    }

    private FillerView createHeaderHolder(View cachedView) {
        FillerView headerHolder = new FillerView(context);
        headerHolder.setMeasureTarget(cachedView);
        return headerHolder;
    }

    /**
     * One inserted cell. sortKey is the wrapped position where its section starts, position is its
     * slot in this adapter, and type selects filler, header or zero-width padding.
     */
    public static class SectionItem {
        int type=0;
        CharSequence title;
        int sortKey;
        int position;

        public SectionItem(int sortKey, CharSequence title) {
            this.sortKey = sortKey;
            this.title = title;

        }

    }
}

// Stand-in for header-decor (ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration), not served by
// any registry. A RecyclerView.ItemDecoration that leaves room above the first item of each group and draws the
// adapter's header view there; the header of the group at the top stays pinned to the top edge until the next
// group's header pushes it up.
package ca.barrenechea.widget.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private final StickyHeaderAdapter adapter;
    /** One holder, bound again for each header measured or drawn. */
    private RecyclerView.ViewHolder header;

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
            outRect.set(0, headerView(parent, position).getHeight(), 0, 0);
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        boolean pinned = false;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            boolean first = !pinned;
            if (!first && !startsGroup(position)) {
                continue;
            }
            View view = headerView(parent, position);
            int height = view.getHeight();
            int top = (int) child.getY() - height;
            if (first) {
                // The top group's header stays at the top edge, moved up only by the next group's header.
                top = Math.max(top, parent.getPaddingTop());
                top = Math.min(top, nextGroupTop(parent, i + 1) - 2 * height);
                pinned = true;
            }
            int saved = canvas.save();
            canvas.translate(parent.getPaddingLeft(), top);
            view.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }

    /** Top of the first child from index {@code from} on that starts a group, or the list's bottom. */
    private int nextGroupTop(RecyclerView parent, int from) {
        for (int i = from; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
                return (int) child.getY();
            }
        }
        return Integer.MAX_VALUE / 2;
    }

    private boolean startsGroup(int position) {
        if (position == 0) {
            return true;
        }
        // The previous item's id is asked first, then this one's.
        long previous = adapter.getHeaderId(position - 1);
        return adapter.getHeaderId(position) != previous;
    }

    @SuppressWarnings("unchecked")
    private View headerView(RecyclerView parent, int position) {
        if (header == null) {
            // This stub creates one holder and binds it again for every header it measures or
            // draws. header-decor keeps a holder per header id in a cache and reuses it without
            // binding again, until clearHeaderCache empties the cache.
            header = adapter.onCreateHeaderViewHolder(parent);
        }
        adapter.onBindHeaderViewHolder(header, position);
        View view = header.itemView;
        int available = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        int widthSpec = available > 0
                ? View.MeasureSpec.makeMeasureSpec(available, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }
}

/*
 * Lets a linear RecyclerView size itself to its content. onMeasure measures every adapter item
 * through the recycler and sums their sizes along the scroll axis, taking the cross-axis size from
 * the first item. It then replaces either total with the parent's size when that spec is EXACTLY.
 * measureChild writes each result into the shared measuredSizes array, which onMeasure reads right
 * after each call, so the two must run in that order.
 */
package com.sollerix.android.attendee.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class MyLinearLayoutManager extends LinearLayoutManager {
  /**
   * Scratch pair reused for every child: index 0 holds width plus horizontal margins, index 1
   * height plus vertical margins.
   */
  private int[] measuredSizes = new int[2];


  public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    super(context, orientation, reverseLayout);
  }

  @Override
  public void onMeasure(RecyclerView.Recycler recycler,
                        RecyclerView.State state,
                        int widthSpec,
                        int heightSpec) {
    final int widthMode = View.MeasureSpec.getMode(widthSpec);
    final int heightMode = View.MeasureSpec.getMode(heightSpec);
    final int widthSize = View.MeasureSpec.getSize(widthSpec);
    final int heightSize = View.MeasureSpec.getSize(heightSpec);
    int width = 0;
    int height = 0;

    // Every item is created, bound and measured in each pass, so the cost grows with the item
    // count; with no items both totals stay 0.
    for (int i = 0; i < getItemCount(); i++) {

      if (getOrientation() == RecyclerView.HORIZONTAL) {
        measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), heightSpec, measuredSizes);
        width = width + measuredSizes[0];
        if (i == 0) {
          height = measuredSizes[1];
        }
      } else {
        measureChild(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSizes);
        height = height + measuredSizes[1];
        if (i == 0) {
          width = measuredSizes[0];
        }
      }
    }


    // EXACTLY takes the spec size; AT_MOST and UNSPECIFIED keep the summed content size unchanged.
    switch (widthMode) {
      case View.MeasureSpec.EXACTLY:
        width = widthSize;
      case View.MeasureSpec.AT_MOST:
      case View.MeasureSpec.UNSPECIFIED:
    }

    switch (heightMode) {
      case View.MeasureSpec.EXACTLY:
        height = heightSize;
      case View.MeasureSpec.AT_MOST:
      case View.MeasureSpec.UNSPECIFIED:
    }

    setMeasuredDimension(width, height);
  }

  private void measureChild(RecyclerView.Recycler recycler,
                            int position,
                            int widthSpec,
                            int heightSpec,
                            int[] measuredDimension) {
    View view = recycler.getViewForPosition(position);
    // Binding before measuring lets the view hold its item's data, so content-dependent sizes come
    // out right. The view goes back to the recycler afterwards for reuse.
    recycler.bindViewToPosition(view, position);

    if (view != null) {
      RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
      // Padding of the list is subtracted from the available space, and the child's own width and
      // height layout params decide how the parent spec is narrowed.
      int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
          getPaddingLeft() + getPaddingRight(), p.width);
      int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
          getPaddingTop() + getPaddingBottom(), p.height);
      view.measure(childWidthSpec, childHeightSpec);
      measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
      measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
      recycler.recycleView(view);
    }
  }
}

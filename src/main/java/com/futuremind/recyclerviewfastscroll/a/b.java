/*
 * Builds the default fast-scroll views: a(ViewGroup) makes a plain View backed by the default
 * handle drawable inside an InsetDrawable, and b(ViewGroup) inflates the bubble layout. Both views
 * are kept in fields that the no-argument a() and b() read, so both creation methods must run
 * first, and b() needs laid-out views to see real sizes. f().a() switches orientation: when true,
 * the inset is horizontal and the view is clickable-width wide by handle-height tall; when false,
 * these are swapped.
 */
package com.futuremind.recyclerviewfastscroll.a;

import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.futuremind.recyclerviewfastscroll.R;

/**
 * <p>Default handle and bubble views.</p>
 */
public class b extends c {

    private View handle;
    private View bubble;

    /**
     * Creates the handle view with an inset drawable background.
     */
    @Override
    public View a(ViewGroup rv) {
        handle = new View(e());

        int handleHeight = f().a() ? 0 : e().getResources().getDimensionPixelSize(R.dimen.fastscroll__handle_inset);
        int handleWidth = f().a() ? e().getResources().getDimensionPixelSize(R.dimen.fastscroll__handle_inset) : 0;

        // InsetDrawable takes left, top, right, bottom, so handleWidth pads both horizontal sides
        // and handleHeight both vertical sides; only one of the two is non-zero.
        InsetDrawable handleDrawable = new InsetDrawable(
                android.support.v4.content.ContextCompat.getDrawable(e(), R.drawable.fastscroll__default_handle),
                handleWidth, handleHeight, handleWidth, handleHeight);
        com.futuremind.recyclerviewfastscroll.d.a(handle, handleDrawable);

        int handleViewWidth = e().getResources().getDimensionPixelSize(f().a() ? R.dimen.fastscroll__handle_clickable_width : R.dimen.fastscroll__handle_height);
        int handleViewHeight = e().getResources().getDimensionPixelSize(f().a() ? R.dimen.fastscroll__handle_height : R.dimen.fastscroll__handle_clickable_width);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(handleViewWidth, handleViewHeight);
        handle.setLayoutParams(params);
        return handle;
    }

    /**
     * Inflates the default bubble view.
     */
    @Override
    public View b(ViewGroup rv) {
        // attachToRoot is false, so rv only supplies layout params and the caller must add the
        // bubble itself.
        bubble = LayoutInflater.from(e()).inflate(R.layout.fastscroll__default_bubble, rv, false);
        return bubble;
    }

    /**
     * Returns the bubble as a TextView.
     */
    @Override
    public TextView a() {
        // Before b(ViewGroup) runs this returns null; the cast throws ClassCastException if the
        // layout's root is not a TextView.
        return (TextView) bubble;
    }

    /**
     * Returns the bubble offset: half the handle size minus the bubble size.
     */
    @Override
    public int b() {
        if (f().a()) {
            // Example: a handle 40 px high and a bubble 30 px high give 20 − 30 = −10.
            return (int) ((float) (handle.getHeight()) / 2 - bubble.getHeight());
        } else {
            return (int) ((float) (handle.getWidth()) / 2 - bubble.getWidth());
        }
    }

    @Override
    protected d d() {
        return new a(new e.b(bubble).a(1f).b(1f).a());
    }

    @Override
    protected d c() {
        return null;
    }
}

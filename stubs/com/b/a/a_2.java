// Stand-in for a pop-up dialog library that the app names only by its shrunk name com.b.a.a_2 (builder a_3); no
// served library could be matched to it, so the stand-in keeps those names. A Dialog showing one layout, made by
// its builder: the layout, the content's padding and the window's gravity, animation style and size, and whether
// a touch outside closes it.
package com.b.a;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

public class a_2 extends Dialog {
    private final View content;

    private a_2(a_3 builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = builder.context.getResources().getDisplayMetrics().density;
        content = LayoutInflater.from(builder.context).inflate(builder.layoutId, null);
        content.setPadding(dp(builder.padding[0], density), dp(builder.padding[1], density),
                dp(builder.padding[2], density), dp(builder.padding[3], density));
        setContentView(content);
        setCanceledOnTouchOutside(builder.cancelTouchOutside);
        Window window = getWindow();
        window.setGravity(builder.gravity);
        if (builder.animationStyle != 0) {
            window.setWindowAnimations(builder.animationStyle);
        }
        window.setLayout(dp(builder.widthDp, density), dp(builder.heightDp, density));
    }

    private static int dp(int value, float density) {
        return (int) (value * density + 0.5f);
    }

    /** The view with this id in the dialog's layout. */
    public View a(int id) {
        return content.findViewById(id);
    }

    /** Closes the dialog. */
    public void a() {
        dismiss();
    }

    public static class a_3 {
        private final Context context;
        private int layoutId;
        private final int[] padding = new int[4];
        private int gravity;
        private int animationStyle;
        private int widthDp;
        private int heightDp;
        private boolean cancelTouchOutside;

        public a_3(Context context) {
            this.context = context;
        }

        /** The layout shown. */
        public a_3 a(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        /** Padding of the layout, in dp. */
        public a_3 a(int left, int top, int right, int bottom) {
            padding[0] = left;
            padding[1] = top;
            padding[2] = right;
            padding[3] = bottom;
            return this;
        }

        /** Gravity of the window, e.g. Gravity.CENTER. */
        public a_3 b(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Window animation style. */
        public a_3 c(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        /** Width and height of the window, in dp. */
        public a_3 a(int widthDp, int heightDp) {
            this.widthDp = widthDp;
            this.heightDp = heightDp;
            return this;
        }

        /** Whether a touch outside the window closes it. */
        public a_3 a(boolean cancelTouchOutside) {
            this.cancelTouchOutside = cancelTouchOutside;
            return this;
        }

        /** Builds the dialog; show() shows it. */
        public a_2 a() {
            return new a_2(this);
        }
    }
}

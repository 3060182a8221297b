// Stand-in for the pull-down header of the SmartRefreshHeader module (package com.scwang.smartrefresh.header),
// not served by any registry. The app names it only by the shrunk name com.scwang.smartrefresh.a.a_2, and which
// of the module's headers it is can't be told, so it keeps that name. It draws a ring in the second primary
// colour on the first: an open ring while pulled, a closed one once letting go refreshes, and a ring with a dot
// while refreshing.
package com.scwang.smartrefresh.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class a_2 extends View implements RefreshHeader {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RefreshState state = RefreshState.None;

    public a_2(Context context) {
        super(context);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            paint.setColor(colors[1]);
        }
        invalidate();
    }

    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState state) {
        this.state = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = getHeight() / 5f;
        paint.setStyle(Paint.Style.STROKE);
        if (state == RefreshState.PullDownToRefresh) {
            canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, -90, 270, false, paint);
        } else {
            canvas.drawCircle(cx, cy, radius, paint);
        }
        if (state == RefreshState.Refreshing) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, radius / 3, paint);
        }
    }
}

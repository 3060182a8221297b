// Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater): makes the
// footer of every SmartRefreshLayout.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshFooterCreater {
    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}

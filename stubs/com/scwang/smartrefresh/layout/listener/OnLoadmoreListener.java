// Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh.layout.listener.OnLoadmoreListener).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {
    /** Called once per load; the layout shows its footer until finishLoadmore(). */
    void onLoadmore(RefreshLayout refreshLayout);
}

// Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh.layout.listener.OnRefreshListener).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    /** Called once per refresh; the layout shows its header until finishRefresh(). */
    void onRefresh(RefreshLayout refreshLayout);
}

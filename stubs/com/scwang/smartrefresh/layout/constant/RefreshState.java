// Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh.layout.constant.RefreshState): the states the
// layout tells its header and footer about.
package com.scwang.smartrefresh.layout.constant;

/**
 * Fewer states than the library's enum, which also has released, canceled and finished steps.
 */
public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    PullToUpLoad,
    ReleaseToLoad,
    Loading,
    LoadFinish
}

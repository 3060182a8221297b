// Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh.layout.api.RefreshLayout), not served by any
// registry: the layout as the header/footer creators and the listeners see it.
package com.scwang.smartrefresh.layout.api;

/**
 * Holds only this call here; the library's RefreshLayout also offers finishRefresh, finishLoadmore
 * and the enable setters.
 */
public interface RefreshLayout {
    /** Colours by resource id: the first is the header's background, the second its drawing colour. */
    void setPrimaryColorsId(int... colorIds);
}

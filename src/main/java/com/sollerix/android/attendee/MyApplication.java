/*
 * Application subclass that configures global libraries at startup and exposes itself as a static
 * singleton. A static initializer registers default header and footer creators for
 * SmartRefreshLayout when the class loads. onCreate then records the instance, builds AppServices,
 * replaces the ClassicsFooter label strings with string resources, and sets Calligraphy's default
 * font. MultiDex is installed in attachBaseContext, which runs before onCreate.
 */
package com.sollerix.android.attendee;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MyApplication extends MultiDexApplication {
    static {
        // Called for each SmartRefreshLayout that needs a default header; it sets the layout's
        // primary colors before returning the header view.
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater() {
            @Override
            public com.scwang.smartrefresh.layout.api.RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.eb_col_14, android.R.color.white);

                return new com.scwang.smartrefresh.a.a_2(context);
            }
        });

        //set default footer creator
        SmartRefreshLayout.setDefaultRefreshFooterCreater(new com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater() {
            @Override
            public com.scwang.smartrefresh.layout.api.RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                // Default footer is a ClassicsFooter with its title text size set to 20.
                return new com.scwang.smartrefresh.layout.footer.ClassicsFooter(context).setTextSizeTitle(20.0F);
            }
        });
    }

    private static MyApplication instance;

    public static MyApplication getInstance() {
        // Returns null until onCreate runs.
        return instance;
    }

    private AppServices services;

    public AppServices getServices() {
        return services;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance must be set before AppServices is created, because AppServices initializes
        // its static preferences field from getInstance when that class loads.
        instance = this;
        services = new AppServices(getApplicationContext());

        // The footer labels are static fields, so these assignments change the text of every
        // ClassicsFooter created afterwards. They need resources, which the static block has no
        // access to.
        com.scwang.smartrefresh.layout.footer.ClassicsFooter.REFRESH_FOOTER_PULLUP = instance.getResources().getString(R.string.refresh_footer_pull_up);
        com.scwang.smartrefresh.layout.footer.ClassicsFooter.REFRESH_FOOTER_RELEASE = instance.getResources().getString(R.string.refresh_footer_release);
        com.scwang.smartrefresh.layout.footer.ClassicsFooter.REFRESH_FOOTER_REFRESHING = instance.getResources().getString(R.string.refresh_footer_refreshing);
        com.scwang.smartrefresh.layout.footer.ClassicsFooter.REFRESH_FOOTER_LOADING = instance.getResources().getString(R.string.refresh_footer_loading);
        com.scwang.smartrefresh.layout.footer.ClassicsFooter.REFRESH_FOOTER_FINISH = instance.getResources().getString(R.string.refresh_footer_finish);
        com.scwang.smartrefresh.layout.footer.ClassicsFooter.REFRESH_FOOTER_FAILED = instance.getResources().getString(R.string.refresh_footer_failed);
        com.scwang.smartrefresh.layout.footer.ClassicsFooter.REFRESH_FOOTER_ALLLOADED = instance.getResources().getString(R.string.refresh_footer_all_loaded);

        // Sets the default font for the views Calligraphy handles, with R.attr.fontPath as the
        // attribute a view can use to name its own font.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                                              .setDefaultFontPath("MerriweatherSans-Regular_0.otf")
                                              .setFontAttrId(R.attr.fontPath)
                                              .build()
        );
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex lets classes in secondary dex files load on platforms without native
        // multidex support.
        MultiDex.install(this);
    }
}

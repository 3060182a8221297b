/*
 * Common screen scaffolding: onCreate inflates the layout the subclass names and, when that layout
 * contains a toolbar, installs it with an Up arrow and the app colors. The fragment helpers differ
 * in how they use the back stack. showFragment and addFragment keep the first fragment off the
 * stack, so Back from it closes the activity, while pushFragment always stacks. Only one progress
 * dialog exists at a time, and the many show and hide methods are aliases over showProgress and
 * hideProgress.
 */
package com.sollerix.android.attendee.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.utils.AppPreferences;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the Java activities: sets the content view, makes R.id.toolbar (when the layout has one)
 * the support action bar, and puts fragments into the container. Subclasses name the layout and
 * the container either with getLayoutResId/getFragmentContainerId or with getLayoutId/getContainerId.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    private ProgressDialog progressDialog;

    /**
     * Returns 0 unless overridden; a subclass must override this or getLayoutId, because
     * setContentView is given whatever getLayoutId returns.
     */
    protected int getLayoutResId() {
        return 0;
    }

    protected int getFragmentContainerId() {
        return 0;
    }

    /**
     * Defaults to the other naming, so subclasses may override either pair: AgendaActivity
     * overrides this one, ProfileActivity the other.
     */
    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getContainerId() {
        return getFragmentContainerId();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its font settings to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Must follow setContentView, because findViewById finds the toolbar only once the layout
        // is set.
        initToolbar();
    }

    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The colors are applied after the Up setting, so the navigation icon it creates is
            // already there to be tinted.
            applyToolbarColors();
        }
    }

    public void applyToolbarColors() {
        setToolbarColor(ContextCompat.getColor(this, R.color.eb_col_7));
        setTitleColor(ContextCompat.getColor(this, R.color.eb_col_11));
        setIconColor(ContextCompat.getColor(this, R.color.eb_col_11));
        setStatusBarColor(ContextCompat.getColor(this, R.color.eb_col_7));
    }

    public void setToolbarTitle(CharSequence title) {
        setTitle(title);
    }

    public void setToolbarColor(int color) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
    }

    public void setToolbarBackgroundColor(int color) {
        setToolbarColor(color);
    }

    @Override
    public void setTitleColor(int color) {
        // Sets the Activity's own title color, then the toolbar's, since the toolbar draws its
        // title itself.
        super.setTitleColor(color);
        if (toolbar != null) {
            toolbar.setTitleTextColor(color);
        }
    }

    public void setToolbarTitleColor(int color) {
        setTitleColor(color);
    }

    public void setToolbarTextColor(int color) {
        setTitleColor(color);
    }

    public void setIconColor(int color) {
        if (toolbar != null) {
            if (toolbar.getNavigationIcon() != null) {
                // mutate() gives this toolbar its own drawable state, so the tint does not spread
                // to other users of the same drawable resource.
                toolbar.getNavigationIcon().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            if (toolbar.getOverflowIcon() != null) {
                toolbar.getOverflowIcon().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public void setToolbarNavigationIcon(int drawableRes) {
        toolbar.setNavigationIcon(drawableRes);
    }

    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect with this flag set; below Lollipop the whole
            // call does nothing.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
    }

    public int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name and returns 0 where the
        // platform defines none.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Replaces the fragment in the container; over another fragment it goes on the back stack, so
     * Back returns to that one.
     */
    public void showFragment(Fragment fragment, String title) {
        setTitle(title);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(getContainerId(), fragment);
        // Checked after replace is queued but before commit, so it sees the fragment currently
        // shown; on an empty container the first fragment is not stacked.
        if (getSupportFragmentManager().findFragmentById(getContainerId()) != null) {
            transaction.addToBackStack(title);
        }
        transaction.commit();
    }

    /**
     * Replaces the fragment in the container and keeps the one before on the back stack.
     */
    public void pushFragment(Fragment fragment, String title) {
        setTitle(title);
        // The title doubles as the fragment tag and the back-stack name, so the fragment can be
        // found later with findFragmentByTag.
        getSupportFragmentManager().beginTransaction().replace(getContainerId(), fragment, title)
                .addToBackStack(title).commit();
    }

    public void showFragmentWithTitle(Fragment fragment, String title) {
        pushFragment(fragment, title);
    }

    /**
     * Adds the fragment on top of the container; over another fragment it goes on the back stack,
     * so Back returns to that one.
     */
    public void addFragment(Fragment fragment, String tag) {
        boolean onTop = getSupportFragmentManager().findFragmentById(getContainerId()) != null;
        // Unlike replace, add keeps the current fragment in place underneath.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().add(getContainerId(), fragment, tag);
        if (onTop) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    public boolean hasSeenTutorial() {
        return AppPreferences.getInstance(this).hasSawTutorial();
    }

    public void showProgress(String message, boolean cancelable) {
        // Dismisses any previous dialog first, so repeated calls never stack dialogs.
        hideProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        // When cancelable, both Back and a touch outside close the dialog.
        progressDialog.setCanceledOnTouchOutside(cancelable);
        progressDialog.show();
    }

    public void showProgress(String message) {
        showProgress(message, true);
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so that hiding twice does nothing the second time.
            progressDialog = null;
        }
    }

    public void showProgressDialog(String message, boolean cancelable) {
        showProgress(message, cancelable);
    }

    public void showProgressDialog(String message) {
        showProgress(message);
    }

    public void dismissProgressDialog() {
        hideProgress();
    }

    public void hideProgressDialog() {
        hideProgress();
    }

    public void showLoadingDialog(String message) {
        // Unlike showProgress, a loading dialog cannot be dismissed by the user; only
        // dismissLoadingDialog or another hide closes it.
        showProgress(message, false);
    }

    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    public void dismissLoadingDialog() {
        hideProgress();
    }
}

/*
 * Decides the first screen from two preference flags, checked in order: the tutorial flag first,
 * then the sign-in flag. Only the tutorial path keeps this activity alive, showing the pager; the
 * other two paths start a screen and finish at once.
 */
package com.sollerix.android.attendee.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.sollerix.android.attendee.AppStatusManager;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.ui.activitiesKt.MainActivityKt;
import com.sollerix.android.attendee.ui.adapters.TabPagerAdapter;
import com.sollerix.android.attendee.utils.AppPreferences;

/**
 * The launcher. Marks the app as started, then shows the tutorial pager on the first run, or opens
 * the main screen when signed in and the sign-in screen otherwise.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any routing, so it happens on every launch path.
        AppStatusManager.getInstance().setValue(1);

        AppPreferences preferences = AppPreferences.getInstance(this);
        // A user who has not seen the tutorial gets it even when already signed in.
        if (!preferences.hasSawTutorial()) {
            // The last page (TutorialSignInUpFragment) opens sign-up or sign-in and finishes this.
            ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
            viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), this));
        } else if (preferences.isLoggedIn()) {
            startActivity(new Intent(this, MainActivityKt.class));
            finish();
        } else {
            startActivity(new Intent(this, SignInActivity.class));
            finish();
        }
    }
}

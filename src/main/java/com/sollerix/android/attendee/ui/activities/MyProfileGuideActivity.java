/*
 * Shows a single profile guide screen, records it as seen in the app preferences when it is
 * created, and closes when the close image is tapped.
 */
package com.sollerix.android.attendee.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.utils.AppPreferences;

public class MyProfileGuideActivity extends BaseActivity {
    private ImageView closeButton;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is cleared on creation rather than on close, so the guide counts as seen even
        // if the user leaves some other way; apply writes it in the background.
        AppPreferences.getInstance(this).getPreferences().edit().putBoolean("is_first_time_profile", false).apply();

        closeButton = (ImageView) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_profile_guide;
    }

    @Override
    protected int getContainerId() {
        return 0;
    }
}

package com.sollerix.android.attendee.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.api.SharedState;
import com.sollerix.android.attendee.ui.fragments.AboutEbAppFragment;
import com.sollerix.android.attendee.ui.fragments.ContactUsFragment;
import com.sollerix.android.attendee.ui.membership.AboutFragment;
import com.sollerix.android.attendee.utils.CommonUtils;

public class AboutActivity extends BaseActivity {

    @Override
    protected int getFragmentContainerId() {
        return R.id.fragment_container;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the title is set on the support action bar below.
        initToolbar();

        // change title
        getSupportActionBar().setTitle(getResources().getString(R.string.about_eb_fragment_title));

        AboutFragment fragment = new AboutFragment();
        // The first fragment is added, not pushed, and gets an empty tag, while the later screens
        // are pushed under named tags.
        addFragment(fragment, "");
    }

    public void showAboutEBApp(View view) {
        AboutEbAppFragment fragment = new AboutEbAppFragment();
        pushFragment(fragment, "AboutEBAppFragment");
    }

    public void showContactUs(View view) {
        ContactUsFragment fragment = new ContactUsFragment();
        pushFragment(fragment, "ContactUsFragment");
    }

    public void showPrivacyPolicy(View view) {
        String sharedValue = SharedState.sharedValue;
        if (sharedValue.equals("api.sollerix.cn")) {
            sharedValue = "www.sollerix.cn";
        } else if (sharedValue.equals("api.sollerix.com")) {
            sharedValue = "www.sollerix.com";
        }

        String privacyPolicyLink = CommonUtils.getApiScheme() + "://" + sharedValue + "/legal/privacy-policy/";
        Intent i = new Intent(this, EBWebviewActivity.class);
        // "web_view_url" is the extra EBWebviewActivity reads when the "has_token" extra is absent
        // or false.
        i.putExtra("web_view_url", privacyPolicyLink);
        startActivity(i);
    }

    public void showTermsOfUse(View view) {
        // Same host mapping as showPrivacyPolicy; only the path appended below differs.
        String sharedValue = SharedState.sharedValue;
        if (sharedValue.equals("api.sollerix.cn")) {
            sharedValue = "www.sollerix.cn";
        } else if (sharedValue.equals("api.sollerix.com")) {
            sharedValue = "www.sollerix.com";
        }

        String termsOfUse = CommonUtils.getApiScheme() + "://" + sharedValue + "/legal/user-agreement/";
        Intent i = new Intent(this, EBWebviewActivity.class);
        i.putExtra("web_view_url", termsOfUse);
        startActivity(i);
    }
}

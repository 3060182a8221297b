/*
 * Last tutorial page, with sign-up and sign-in buttons. Showing its data marks the tutorial as
 * seen; a button tap logs out through ApiHelper, opens the matching activity, sets the tutorial
 * flag from the hosting activity's hasSeenTutorial(), and finishes the host so Back does not
 * return to the tutorial.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.network.ApiHelper;
import com.sollerix.android.attendee.ui.activities.SignInActivity;
import com.sollerix.android.attendee.ui.activities.SignUpActivity;
import com.sollerix.android.attendee.utils.AppPreferences;

public class TutorialSignInUpFragment extends BaseFragment implements View.OnClickListener{

    private Button signUpButton;
    private Button signInButton;

    public static TutorialSignInUpFragment newInstance() {
        return new TutorialSignInUpFragment();
    }

    @Override
    protected void initViews(View view) {
        signUpButton = (Button) view.findViewById(R.id.btn_signup);
        signInButton = (Button) view.findViewById(R.id.btn_signin);
        signUpButton.setOnClickListener(this);
        signInButton.setOnClickListener(this);
    }

    @Override
    protected void setupData() {
        // Reaching this page is what records the tutorial as seen, before any button is tapped.
        AppPreferences.getInstance(activity).setHasSawTutorial(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signup:
                // Logging out first means the sign-up screen starts with no earlier session.
                ApiHelper.getInstance(activity).logout();
                startActivity(new Intent(activity, SignUpActivity.class));
                // This replaces the true written in setupData with the host activity's own value.
                AppPreferences.getInstance(activity).setHasSawTutorial(activity.hasSeenTutorial());
                activity.finish();
                break;
            case R.id.btn_signin:
                // Same sequence as sign-up, leading to the sign-in screen.
                ApiHelper.getInstance(activity).logout();
                startActivity(new Intent(activity, SignInActivity.class));
                AppPreferences.getInstance(activity).setHasSawTutorial(activity.hasSeenTutorial());
                activity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tutorial_sign_in_up;
    }
}

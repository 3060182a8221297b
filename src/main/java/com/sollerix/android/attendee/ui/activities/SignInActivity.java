/*
 * Checks the form fields locally before any network call, then chains requests: LoginRequest, then
 * on its success UserDetailsRequest, whose result picks the next screen. The loading dialog spans
 * both chained calls: it is shown in signIn and dismissed only by whichever callback ends the
 * chain, on an error or on the loaded user. The recovery and resend actions run outside that chain
 * and report only through toasts. The e-mail field is pre-filled from preferences and written back
 * after each successful login.
 */
package com.sollerix.android.attendee.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.api.ApiResult;
import com.sollerix.android.attendee.api.RecoverUserRequest;
import com.sollerix.android.attendee.api.RequestDispatcher;
import com.sollerix.android.attendee.api.ResponseHandler;
import com.sollerix.android.attendee.api.SharedState;
import com.sollerix.android.attendee.models.User;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.CountryRequest;
import com.sollerix.android.attendee.request.IndustryRequest;
import com.sollerix.android.attendee.request.LoginRequest;
import com.sollerix.android.attendee.request.ResendVerifyRequest;
import com.sollerix.android.attendee.request.UserDetailsRequest;
import com.sollerix.android.attendee.ui.activitiesKt.MainActivityKt;
import com.sollerix.android.attendee.ui.activitiesKt.OnBoardingActivity;
import com.sollerix.android.attendee.utils.AppPreferences;
import com.sollerix.android.attendee.utils.CommonUtils;

/**
 * Signs in with e-mail and password, loads the user's details, then opens onboarding (with the
 * industry and country lists fetched for it) when the profile lacks a photo, company or position,
 * else the main screen. Also sends the forgotten password and resend-verification e-mails for the
 * address entered.
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read by sign-in, recovery and resend alike; all three take the address from here.
     */
    private EditText emailEdit;
    private EditText passwordEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_in;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emailEdit = (EditText) findViewById(R.id.edt_signin_email);
        passwordEdit = (EditText) findViewById(R.id.edt_signin_password);
        // Pre-fills the address saved by the last successful login in signIn, so a returning user
        // only types the password.
        emailEdit.setText(AppPreferences.getInstance(this).getUserEmail());
        findViewById(R.id.btn_signin).setOnClickListener(this);
        findViewById(R.id.txt_forgot_password).setOnClickListener(this);
        findViewById(R.id.txt_resend_verification).setOnClickListener(this);
        findViewById(R.id.txt_signin_to_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signin:
                // The && short-circuits: with a bad e-mail the password is not checked, so only
                // one field shows an error and takes focus at a time.
                if (validEmail() && validPassword()) {
                    // The request receives the MD5 hex digest of the typed password rather than
                    // the typed text itself.
                    signIn(emailEdit.getText().toString(), CommonUtils.md5Hex(passwordEdit.getText().toString()));
                }
                break;
            case R.id.txt_forgot_password:
                // Recovery and resend need only a valid address; the password field is not read.
                if (validEmail()) {
                    recoverPassword(emailEdit.getText().toString());
                }
                break;
            case R.id.txt_resend_verification:
                if (validEmail()) {
                    resendVerification(emailEdit.getText().toString());
                }
                break;
            case R.id.txt_signin_to_register:
                startActivity(new Intent(this, SignUpActivity.class));
                // Finishing leaves no sign-in screen under the sign-up screen.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The empty check and the full-match test against the platform e-mail pattern set the same
     * error message, and focus moves to the field so the error is shown where the user types.
     */
    private boolean validEmail() {
        String email = emailEdit.getText().toString();
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailEdit.setError(getString(R.string.login_emailaddress_invalid));
            emailEdit.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Only emptiness is checked; any non-empty password, however short, is passed on for the
     * server to judge.
     */
    private boolean validPassword() {
        if (TextUtils.isEmpty(passwordEdit.getText())) {
            passwordEdit.setError(getString(R.string.sign_in_error_empty_password));
            passwordEdit.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * email is final because the anonymous callback captures it and saves it after a successful
     * login.
     */
    private void signIn(final String email, String passphrase) {
        // The dialog stays up through loadUser, which is why the login onSuccess does not dismiss
        // it.
        showLoadingDialog();
        LoginRequest.create(email, passphrase, this, new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean hasServers) {
                AppPreferences preferences = AppPreferences.getInstance(SignInActivity.this);
                // The host the session was opened on is kept for the next start.
                if (!hasServers) {
                    preferences.setUserLoginSavedServer(SharedState.sharedValue);
                }
                preferences.setUserEmail(email);
                // The user request starts only after the login succeeded and the e-mail is stored.
                loadUser();
            }

            @Override
            public void onError(String message, int statusCode) {
                // A failed login ends the chain here, so the dialog is dismissed before the
                // message shows.
                dismissLoadingDialog();
                Toast.makeText(SignInActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }).send();
    }

    private void loadUser() {
        UserDetailsRequest.create(this, new ResponseCallback<User>() {
            @Override
            public void onSuccess(User user) {
                // Dismissed first, since both branches below leave this screen.
                dismissLoadingDialog();
                AppPreferences.getInstance(SignInActivity.this).saveUser(user);
                // The profile counts as incomplete when the photo, company or position is missing;
                // e.g. a user with a company and a position but an empty icon.uri still goes to
                // onboarding. The null test on icon runs first, so icon.uri is never read on a
                // null icon.
                boolean incomplete = user.icon == null || TextUtils.isEmpty(user.icon.uri)
                        || TextUtils.isEmpty(user.company) || TextUtils.isEmpty(user.position);
                if (incomplete) {
                    // The list requests are started, not awaited; the next screen opens at once,
                    // and the lists reach preferences whenever their callbacks run.
                    fetchLists();
                }
                startActivity(new Intent(SignInActivity.this, incomplete ? OnBoardingActivity.class : MainActivityKt.class));
                finish();
            }

            @Override
            public void onError(String message, int statusCode) {
                dismissLoadingDialog();
                Toast.makeText(SignInActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }).fetch();
    }

    /** Onboarding offers the industry and country lists that the main screen downloads. */
    private void fetchLists() {
        // Any language but "zh" asks for the English lists; e.g. a French device requests "en".
        String lang = "zh".equals(CommonUtils.getLanguage(this)) ? "zh" : "en";
        // final so both anonymous callbacks can capture it.
        final AppPreferences preferences = AppPreferences.getInstance(this);
        // Only onSuccess is overridden, so a failed list request writes nothing and the stored
        // value stays as it was.
        IndustryRequest.create(lang, this, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                preferences.setIndustry(result);
            }
        }).enqueue();
        // The two list requests do not depend on each other and may finish in either order.
        CountryRequest.create(lang, this, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                preferences.setCountry(result);
            }
        }).sendRequest();
    }

    private void recoverPassword(String email) {
        RecoverUserRequest request = new RecoverUserRequest(email);
        new ResponseHandler(request, new ApiResult.Callback() {
            @Override
            public void onResult(ApiResult result) {
                // statusCode 0 counts as success and shows the fixed confirmation; any other code
                // shows the server's message instead.
                Toast.makeText(SignInActivity.this, result.statusCode == 0
                        ? getString(R.string.sign_in_recover_sent) : result.message, Toast.LENGTH_LONG).show();
            }
        });
        RequestDispatcher.send(request);
    }

    private void resendVerification(String email) {
        // Unlike recovery, this uses separate success and error callbacks; neither path shows a
        // loading dialog.
        ResendVerifyRequest.create(email, this, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Toast.makeText(SignInActivity.this, R.string.sign_in_verification_sent, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(String message, int statusCode) {
                Toast.makeText(SignInActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }).send();
    }
}

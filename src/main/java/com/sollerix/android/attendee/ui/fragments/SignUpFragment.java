/*
 * Runs the account sign-up screen. initViews wires the four text fields, the buttons and a server
 * spinner, and setupData then pre-fills the fields from the arguments and picks a default server.
 * The user can type the details or pull them from a LinkedIn profile; both routes fill the same
 * fields, and a shared watcher enables the sign-up button once all four are non-empty. Tapping
 * sign-up copies the fields into the string fields, validates them, hashes the password and sends
 * a RegisterUserRequest. The result callback shows a dialog or a toast and always closes the
 * loading dialog. Picking a server in the spinner writes that server's host into
 * SharedState.sharedValue, which is global state outside this fragment.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.api.ApiResult;
import com.sollerix.android.attendee.api.RegisterUserRequest;
import com.sollerix.android.attendee.api.RequestDispatcher;
import com.sollerix.android.attendee.api.ResponseHandler;
import com.sollerix.android.attendee.api.SharedState;
import com.sollerix.android.attendee.ui.activities.SignInActivity;
import com.sollerix.android.attendee.utils.CommonUtils;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignUpFragment extends BaseFragment implements View.OnClickListener {

    private EditText emailEdit;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText passwordEdit;

    private Button signUpButton;
    private ImageView linkedinButton;
    private ImageView showPasswordButton;
    private TextView loginText;
    private TextView termsText;
    private TextView policyText;

    private Spinner serverSpinner;

    /**
     * Tracks whether the password is shown in plain text. It starts false, so the field first
     * masks its input and the eye button starts unselected.
     */
    private boolean passwordVisible = false;

    private boolean signUpWithWechat;
    private boolean signUpWithLinkedin;

    private String prefilledEmail;
    private String prefilledFirstName;
    private String prefilledLastName;

    /**
     * These are filled only by onSignUpClicked, as a snapshot of the fields taken at tap time, and
     * are then read by validateInput and requestSignUp. They are not kept in step with later
     * typing.
     */
    private String email;
    private String firstName;
    private String lastName;
    private String password;
    private String encryptedPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sign_up;
    }

    @Override
    protected void initViews(View rootView) {
        showPasswordButton = (ImageView) rootView.findViewById(R.id.btn_show_password);
        // The eye button's selected state mirrors passwordVisible, so its drawable can show the
        // current mode.
        showPasswordButton.setSelected(passwordVisible);
        showPasswordButton.setOnClickListener(this);

        emailEdit = (EditText) rootView.findViewById(R.id.edt_email);
        // One watcher class serves all four fields. Any edit in any of them rechecks all four and
        // toggles the sign-up button.
        emailEdit.addTextChangedListener(new RequiredFieldWatcher(emailEdit));

        firstNameEdit = (EditText) rootView.findViewById(R.id.edt_firstname);
        firstNameEdit.addTextChangedListener(new RequiredFieldWatcher(firstNameEdit));

        lastNameEdit = (EditText) rootView.findViewById(R.id.edt_lastname);
        lastNameEdit.addTextChangedListener(new RequiredFieldWatcher(lastNameEdit));

        passwordEdit = (EditText) rootView.findViewById(R.id.edt_password);
        passwordEdit.addTextChangedListener(new RequiredFieldWatcher(passwordEdit));

        signUpButton = (Button) rootView.findViewById(R.id.btn_signup);
        // The button starts disabled because the fields start empty. The watchers enable it later.
        signUpButton.setEnabled(false);
        signUpButton.setOnClickListener(this);

        linkedinButton = (ImageView) rootView.findViewById(R.id.btn_signup_linkedin);
        linkedinButton.setOnClickListener(this);

        loginText = (TextView) rootView.findViewById(R.id.txt_register_to_login);
        loginText.setOnClickListener(this);
        termsText = (TextView) rootView.findViewById(R.id.txt_register_terms);
        policyText = (TextView) rootView.findViewById(R.id.txt_register_policy);

        // titles and hostUrls are parallel arrays: index 0 goes with index 0. The spinner shows
        // titles and the map turns a chosen title back into its host. If both titles were the same
        // string, the map would keep only the second host.
        final String[] titles = {getString(R.string.sign_up_connect_to_cn),
                getString(R.string.sign_up_connect_to_international)};
        final String[] hostUrls = {"api.cn-host.example", "api.intl-host.example"};
        final Map<String, String> entryMap = new HashMap<>();
        for (int i = 0; i < titles.length; i++) {
            entryMap.put(titles[i], hostUrls[i]);
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(activity,
                R.layout.item_spinner_register, titles);
        serverSpinner = (Spinner) rootView.findViewById(R.id.spinner);
        serverSpinner.setAdapter(spinnerArrayAdapter);
        // Fires on user picks and also on the setSelection call in selectDefaultServer, so
        // SharedState.sharedValue is set even if the user never touches the spinner.
        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                final String selectedTitle = titles[position];
                final String selectedUrl = entryMap.get(selectedTitle);
                SharedState.sharedValue = selectedUrl;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    protected void setupData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getBoolean returns false when the key is absent, so without explicit LinkedIn
            // arguments nothing is pre-filled.
            signUpWithLinkedin = bundle.getBoolean("SIGNUP_WITH_LINKEDIN");
            signUpWithWechat = bundle.getBoolean("SIGNUP_WITH_WECHAT");
            prefilledEmail = bundle.getString("USER_EMAIL");
            prefilledFirstName = bundle.getString("USER_FIRST_NAME");
            prefilledLastName = bundle.getString("USER_LAST_NAME");
            // Pre-filled values are written only for the LinkedIn route. setText fires the
            // watchers, yet the button stays disabled until a password is also typed.
            if (signUpWithLinkedin) {
                emailEdit.setText(prefilledEmail);
                firstNameEdit.setText(prefilledFirstName);
                lastNameEdit.setText(prefilledLastName);
            }
        }

        selectDefaultServer();
    }

    /**
     * Selects the first (China) server by default
     * when in chinese locale
     */
    private void selectDefaultServer() {
        // A language such as "zh" makes isChineseLocale true and selects index 0. Every other
        // language selects index 1.
        if (isChineseLocale()) {
            serverSpinner.setSelection(0);
        } else {
            serverSpinner.setSelection(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setToolbarTitle(getResources().getString(R.string.create_account_title));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            activity.onBackPressed();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_show_password:
                // The selection is captured before the transformation swap and restored after it,
                // so the caret and any highlighted range stay where the user left them.
                int selectionStart = passwordEdit.getSelectionStart();
                int selectionEnd = passwordEdit.getSelectionEnd();
                // The branch reads the old value: if the password is currently shown it is masked
                // again, otherwise the mask is removed (null). The flag is flipped only
                // afterwards.
                if (passwordVisible) {
                    passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
                } else {
                    passwordEdit.setTransformationMethod(null);
                }

                passwordEdit.setSelection(selectionStart, selectionEnd);
                passwordVisible = !passwordVisible;
                showPasswordButton.setSelected(passwordVisible);
                break;
            case R.id.btn_signup:
                onSignUpClicked();
                break;
            case R.id.btn_signup_linkedin:
                signUpWithLinkedin();
                break;
            case R.id.txt_register_to_login:
                // The sign-in activity replaces this one rather than stacking on it.
                startActivity(new Intent(activity, SignInActivity.class));
                activity.finish();
                break;
        }
    }

    /**
     * Watches one field but decides the button state from all four. It also clears that field's
     * error as soon as the user edits it.
     */
    private class RequiredFieldWatcher implements TextWatcher {

        private EditText editText;

        public RequiredFieldWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            editText.setError(null);
            // validateInput hides the eye button when it flags a password error; typing in the
            // password field shows the button again.
            if (editText == passwordEdit) {
                showPasswordButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String email = emailEdit.getText() + "";
            String firstName = firstNameEdit.getText() + "";
            String lastName = lastNameEdit.getText() + "";
            String password = passwordEdit.getText() + "";

            // The check is for emptiness only, so the button can be enabled with an email or
            // password that validateInput will still reject.
            if (email.isEmpty() || firstName.isEmpty() || lastName.isEmpty() || password.isEmpty()) {
                signUpButton.setEnabled(false);
            } else {
                signUpButton.setEnabled(true);
            }
        }
    }

    private void onSignUpClicked() {
        // The `+ ""` concatenation turns each Editable into a String for the fields that
        // validateInput and requestSignUp read.
        email = emailEdit.getText() + "";
        firstName = firstNameEdit.getText() + "";
        lastName = lastNameEdit.getText() + "";
        password = passwordEdit.getText() + "";

        if (validateInput()) {
            // Only the hex digest from CommonUtils.md5Hex goes into the request; the plain
            // password stays in the password field.
            encryptedPassword = CommonUtils.md5Hex(password);
            requestSignUp();
        }
    }

    private void requestSignUp() {
        // The last constructor argument is passed as null on this path.
        RegisterUserRequest request = new RegisterUserRequest(email, encryptedPassword, firstName, lastName, null);

        activity.showLoadingDialog(getResources().getString(R.string.signup_loading_dialog));
        // The callback is created and tied to the request before RequestDispatcher.send is called.
        // All three result branches fall through to dismissLoadingDialog, which closes the dialog
        // opened just above.
        new ResponseHandler(request, new ApiResult.Callback() {
            @Override
            public void onResult(ApiResult result) {
                // A statusCode of 0 leads to the success dialog, whose OK button calls openSignIn.
                // Otherwise the message text is searched for the "-1002" marker, which selects the
                // dialog built from the signup_duplicate_user strings. Any other failure gets a
                // short toast.
                if (result.statusCode == 0) {
                    RegisterUserRequest.RegisterUserResponse response
                            = (RegisterUserRequest.RegisterUserResponse) result;

                    AlertDialog.Builder builder
                            = new AlertDialog.Builder(activity);

                    builder.setTitle(getResources().getString(R.string.signup_ok_title));
                    builder.setMessage(getResources().getString(R.string.signup_ok_content));
                    builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            openSignIn();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else if (result.message.contains("-1002")) {
                    AlertDialog.Builder builder
                            = new AlertDialog.Builder(activity);

                    builder.setTitle(getResources().getString(R.string.signup_duplicate_user_title));
                    builder.setMessage(getResources().getString(R.string.signup_duplicate_user_content));
                    builder.setNegativeButton(android.R.string.ok, null);

                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    Toast.makeText(activity, R.string.signup_fail, Toast.LENGTH_SHORT).show();
                }
                activity.dismissLoadingDialog();
            }
        });
        RequestDispatcher.send(request);
    }

    /**
     * Same as the login link in onClick: it starts SignInActivity and finishes the current
     * activity.
     */
    public void openSignIn() {
        startActivity(new Intent(activity, SignInActivity.class));
        activity.finish();
    }

    private boolean isChineseLocale() {
        // Uses endsWith on the language code, so "zh" matches.
        return getResources().getConfiguration().locale.getLanguage().endsWith("zh");
    }

    /**
     * Checks the fields in order and stops at the first failure, which gets an error message and
     * focus; it returns true only when every check passes. For example, "a@b" fails the email
     * pattern, and with a valid email and name, "1234567" (7 characters) fails the length rule
     * while "12345678" passes.
     */
    private boolean validateInput() {
        boolean isOk = false;

        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            String error = getString(R.string.login_emailaddress_invalid);
            emailEdit.setError(error);
            emailEdit.requestFocus();
        } else if (TextUtils.isEmpty(firstName)) {
            String error = getString(R.string.signup_no_firstname);
            firstNameEdit.setError(error);
            firstNameEdit.requestFocus();
        } else if (TextUtils.isEmpty(lastName)) {
            String error = getString(R.string.signup_no_lastname);
            lastNameEdit.setError(error);
            lastNameEdit.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            String error = getString(R.string.sign_in_error_empty_password);
            passwordEdit.setError(error);
            passwordEdit.requestFocus();
            // The eye button is hidden while the error is shown; the password watcher's
            // onTextChanged shows it again on the next edit.
            showPasswordButton.setVisibility(View.INVISIBLE);
        } else if (password.length() < 8) {
            String error = getString(R.string.login_password_tooshort);
            passwordEdit.setError(error);
            passwordEdit.requestFocus();
            showPasswordButton.setVisibility(View.INVISIBLE);
        } else {
            isOk = true;
        }

        return isOk;
    }

    /*----------------------- LinkedIn Sign in ---------------------*/

    private void signUpWithLinkedin() {
        // Starts the LinkedIn SDK authorisation with the profile and share scope. On success it
        // goes straight to fetchLinkedInProfile.
        LISessionManager.getInstance(activity.getApplicationContext())
                .init(activity, linkedInScope(), new AuthListener() {
                    @Override
                    public void onAuthSuccess() {
                        LISessionManager.getInstance(activity.getApplicationContext())
                                .getSession().isValid();
                        fetchLinkedInProfile();
                    }

                    @Override
                    public void onAuthError(LIAuthError error) {

                    }
                }, true);
    }

    private static Scope linkedInScope() {
        return Scope.build(Scope.R_BASICPROFILE, Scope.W_SHARE);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        LISessionManager.getInstance(activity.getApplicationContext())
                .onActivityResult(activity, requestCode, responseCode, data);
    }

    private void fetchLinkedInProfile() {
        APIHelper apiHelper = APIHelper.getInstance(activity);
        String url = "https://api.linkedin.com/v1/people/~:(id,first-name,last-name,location,positions,industry,email-address)";
        apiHelper.getRequest(activity, url, new ApiListener() {

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                // optString returns an empty string for a missing key, so a field that is absent
                // from the profile clears the matching box instead of leaving its old text. These
                // setText calls run the watchers too, yet the button stays disabled while the
                // password is empty.
                JSONObject object = apiResponse.getResponseDataAsJson();
                emailEdit.setText(object.optString("emailAddress"));
                firstNameEdit.setText(object.optString("firstName"));
                lastNameEdit.setText(object.optString("lastName"));
            }

            @Override
            public void onApiError(LIApiError error) {
                Log.e("LinkedIn error", error + "");
            }
        });
    }
}

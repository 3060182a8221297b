/*
 * Runs a profile-editing screen. It fills a form from the User passed in its arguments and lets
 * the person change fields, pick a country and an industry from a search list, replace the profile
 * picture from the gallery or camera, or import name, company, title and city from LinkedIn. The
 * one User object is shared state: setupData copies it into the views, while readInputs, the
 * picker results, the LinkedIn import and the picture upload write back into it. A save checks
 * three mandatory fields, copies the form into the User and sends it; on success it stores the
 * User in AppPreferences, posts an UpdateUserEvent and leaves the screen. Request codes link each
 * launched picker, gallery, camera or sign-in flow to its branch in onActivityResult, and a dirty
 * flag set by text watchers decides whether going back first asks to discard changes.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.Country;
import com.sollerix.android.attendee.models.Image;
import com.sollerix.android.attendee.models.Industry;
import com.sollerix.android.attendee.models.Option;
import com.sollerix.android.attendee.models.User;
import com.sollerix.android.attendee.models.eventbus.UpdateUserEvent;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.UpdateProfilePictureRequest;
import com.sollerix.android.attendee.request.UpdateUserRequest;
import com.sollerix.android.attendee.request.UploadImageRequest;
import com.sollerix.android.attendee.ui.activities.SearchOptionsActivity;
import com.sollerix.android.attendee.utils.AppPreferences;
import com.sollerix.android.attendee.utils.FileUtils;
import com.sollerix.android.attendee.utils.ImageUrls;
import com.sollerix.android.attendee.utils.NameUtilsKt;
import com.sollerix.android.attendee.utils.PinyinUtils;
import com.hbb20.CountryCodePicker;
import com.linkedin.platform.errors.LIApiError;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the profile picture, the LinkedIn button and the country and
 * industry fields, and onClick dispatches on the tapped view's id.
 */
public class UserProfileFragment extends BaseFragment implements View.OnClickListener {

    private EditText editFirstName;
    private EditText editLastName;
    private EditText editPhone;
    private EditText editCompany;
    private EditText editPosition;
    private EditText editAddress;
    private EditText editCity;
    private EditText editProvince;
    private EditText editCountry;
    private EditText editZipcode;
    private EditText editIndustry;

    /**
     * Both lists start empty and are filled from stored JSON the first time their picker opens.
     * After a pick they are replaced by the list the search screen returns, whose isChecked flags
     * carry the previous choice into the next opening.
     */
    private ArrayList<Option> countryOptions = new ArrayList<Option>();
    private ArrayList<Option> industryOptions = new ArrayList<Option>();

    /**
     * Set by any text change in a watched field and never cleared in this class. The home button
     * reads it to choose between leaving at once and asking to discard.
     */
    private boolean edited = false;

    /**
     * Built once by setupPhotoPicker during initViews and shown each time the profile picture is
     * tapped.
     */
    private com.cocosw.bottomsheet.BottomSheet.Builder pictureSheet;

    private CountryCodePicker phoneCountryPicker;

    private ImageView imageUserIcon;
    private ImageView imageLinkedin;

    /**
     * The profile being edited, changed in place by the form, the pickers, the LinkedIn import and
     * the picture upload. It is written to AppPreferences only after a server request succeeds.
     */
    private User user;

    /**
     * Stores the user under the "USER" key that onCreate reads back; a fragment created without
     * these arguments keeps user null.
     */
    public static UserProfileFragment newInstance(User user) {
        Bundle args = new Bundle();
        args.putParcelable("USER", user);
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read here rather than in the views' setup so that user is available before initViews
            // and setupData run.
            user = getArguments().getParcelable("USER");
        }
    }

    @Override
    public void updateTitle() {
        super.updateTitle();
        activity.setToolbarTitle(getString(R.string.user_profile_edit));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the soft keyboard when the screen is paused, so it does not stay open over the
        // next screen.
        hideKeyboard();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_user_profile_edit;
    }

    @Override
    protected void initViews(View view) {
        imageUserIcon = view.findViewById(R.id.img_user_icon);
        imageLinkedin = view.findViewById(R.id.btn_linkedin);
        editFirstName = view.findViewById(R.id.edt_first_name);
        editLastName = view.findViewById(R.id.edt_last_name);
        phoneCountryPicker = view.findViewById(R.id.ccp_loadFullNumber);
        editPhone = view.findViewById(R.id.edt_phone);
        editCompany = view.findViewById(R.id.edt_company);
        editPosition = view.findViewById(R.id.edt_position);
        editAddress = view.findViewById(R.id.edt_address);
        editCity = view.findViewById(R.id.edt_city);
        editProvince = view.findViewById(R.id.edt_province);
        editCountry = view.findViewById(R.id.edt_country);
        editZipcode = view.findViewById(R.id.edt_zipcode);
        editIndustry = view.findViewById(R.id.edt_industry);

        imageUserIcon.setOnClickListener(this);
        imageLinkedin.setOnClickListener(this);
        editCountry.setOnClickListener(this);
        editIndustry.setOnClickListener(this);

        // Prepares the bottom sheet now, so the first tap on the picture can show it at once.
        setupPhotoPicker();
    }

    @Override
    protected void setupData() {
        // setupData dereferences user.icon, user.location, user.location.country and
        // user.industry, so the User passed to newInstance must have all of them set.
        String iconUrl = ImageUrls.getSizedImageUrl(activity, user.icon.uri);

        // The same drawable serves as placeholder and error image, so the upload prompt shows both
        // while the picture loads and when the URL cannot be loaded.
        Picasso.with(getContext())
                .load(iconUrl)
                .placeholder(R.drawable.ic_me_upload_pic)
                .error(R.drawable.ic_me_upload_pic)
                .into(imageUserIcon);


        editFirstName.setText(user.firstName);
        editLastName.setText(user.lastName);
        // The number field is registered with the picker before the full number is set, so the
        // picker can split the stored number into a country code and the digits shown in
        // editPhone.
        phoneCountryPicker.registerCarrierNumberEditText(editPhone);
        phoneCountryPicker.setFullNumber(user.phone);
        editCompany.setText(user.company);
        editPosition.setText(user.position);
        editAddress.setText(user.location.streetAddress);
        editCity.setText(user.location.cityName);
        editProvince.setText(user.location.province);
        editCountry.setText(user.location.country.name);
        editZipcode.setText(user.location.zipCode);
        editIndustry.setText(user.industry.name);

        // Watchers are attached only after every field is filled, so filling the form does not
        // itself set the edited flag.
        addTextWatchers();
        setupEditorActions();
    }

    /**
     * Validates, copies the form into user and sends an update request. Progress shows from
     * onStart until the request succeeds or fails.
     */
    private void saveProfile() {
        if (isInputValid()) {
            // Country and industry are not read here, because applySelectedCountry and
            // applySelectedIndustry already wrote them into user when they were picked.
            readInputs();
            UpdateUserRequest.create(user, activity, new ResponseCallback<String>() {
                @Override
                public void onStart() {
                    activity.showProgress(getString(R.string.progress_dialog_msg_processing));
                }

                @Override
                public void onSuccess(String res) {
                    // Only a successful update persists the user, notifies event subscribers and
                    // closes the screen. On error the progress hides and the form stays open, with
                    // its values already copied into user.
                    AppPreferences.getInstance(activity).saveUser(user);
                    EventBus.getDefault().post(new UpdateUserEvent());
                    activity.hideProgress();
                    activity.onBackPressed();
                }

                @Override
                public void onError(String message, int code) {
                    activity.hideProgress();
                }
            }).fetch();

        } else {
            // Shown when first name, last name or phone is blank after trimming; no request is
            // sent.
            Toast.makeText(activity, getString(R.string.please_input_mandatory_field), Toast.LENGTH_SHORT).show();
        }
    }

    private void readInputs() {
        // Every text field is trimmed before storing, so "  Anna " is saved as "Anna".
        user.firstName = editFirstName.getText().toString().trim();
        user.lastName = editLastName.getText().toString().trim();
        // The picker joins its selected country code with the digits in editPhone, for example
        // code 49 and "301234567" give "+49301234567".
        user.phone = phoneCountryPicker.getFullNumberWithPlus();
        user.company = editCompany.getText().toString().trim();
        user.position = editPosition.getText().toString().trim();
        user.location.streetAddress = editAddress.getText().toString().trim();
        user.location.cityName = editCity.getText().toString().trim();
        user.location.province = editProvince.getText().toString().trim();
        user.location.zipCode = editZipcode.getText().toString().trim();
    }

    private void addTextWatchers() {
        // Each field gets its own watcher, and country and industry are included, so setting a
        // picker result also counts as an edit.
        editFirstName.addTextChangedListener(new DirtyTextWatcher());
        editLastName.addTextChangedListener(new DirtyTextWatcher());
        editPhone.addTextChangedListener(new DirtyTextWatcher());
        editCompany.addTextChangedListener(new DirtyTextWatcher());
        editPosition.addTextChangedListener(new DirtyTextWatcher());
        editAddress.addTextChangedListener(new DirtyTextWatcher());
        editCity.addTextChangedListener(new DirtyTextWatcher());
        editProvince.addTextChangedListener(new DirtyTextWatcher());
        editCountry.addTextChangedListener(new DirtyTextWatcher());
        editZipcode.addTextChangedListener(new DirtyTextWatcher());
        editIndustry.addTextChangedListener(new DirtyTextWatcher());
    }

    private class DirtyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any change, even one that restores the original text, marks the form as edited.
            edited = true;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Address, country and industry get no done-action listener; the latter two open pickers on
     * tap instead of being typed into.
     */
    private void setupEditorActions() {
        setDoneActionListener(editFirstName);
        setDoneActionListener(editLastName);
        setDoneActionListener(editPhone);
        setDoneActionListener(editCompany);
        setDoneActionListener(editPosition);
        setDoneActionListener(editCity);
        setDoneActionListener(editProvince);
        setDoneActionListener(editZipcode);
    }

    /**
     * Requires non-blank first name, last name and phone. For example, a last name of "   " trims
     * to length 0 and makes the form invalid.
     */
    private boolean isInputValid() {
        return (editFirstName.getText().toString().trim().length() > 0
                && editLastName.getText().toString().trim().length() > 0
                && editPhone.getText().toString().trim().length() > 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_save_black_icon, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Unsaved edits trigger the discard dialog; otherwise the screen closes at once.
                // This case returns true without calling the superclass.
                if (edited) {
                    confirmDiscard();
                } else {
                    activity.onBackPressed();
                }

                return true;
            case R.id.action_save_black:
                // The keyboard is closed before the request starts, so it does not cover the
                // progress dialog or stay up after the screen closes. After the break the
                // superclass handler still runs.
                hideKeyboard();
                saveProfile();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_user_icon:
                pictureSheet.show();
                break;
            case R.id.btn_linkedin:
                showLinkedinTip();
                break;
            case R.id.edt_country: {
                // The options load lazily, only while the list is still empty. Once a pick has
                // replaced the list, the returned list with its checked item is passed again
                // instead.
                if (countryOptions != null && countryOptions.size() == 0) countryOptions = loadCountryOptions();
                Intent intent = new Intent();
                // The search screen gets the options, single-choice mode and a title through these
                // extras keys. The result comes back under "choice_result".
                intent.putParcelableArrayListExtra("search_option", countryOptions);
                intent.putExtra("is_single_choice", "single");
                intent.putExtra("event_title", getString(R.string.select_country));
                intent.setClass(activity, SearchOptionsActivity.class);
                // Request code 20 routes the result to the country branch of onActivityResult;
                // industry below uses 30.
                startActivityForResult(intent, 20);
                break;
            }
            case R.id.edt_industry: {
                if (industryOptions != null && industryOptions.size() == 0) industryOptions = loadIndustryOptions();
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("search_option", industryOptions);
                intent.putExtra("is_single_choice", "single");
                intent.putExtra("event_title", getString(R.string.select_industry));
                intent.setClass(activity, SearchOptionsActivity.class);
                startActivityForResult(intent, 30);
                break;
            }
            default:
                break;
        }
    }

    private void showLinkedinTip() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Asks before starting the import. Cancel has no listener and only closes the dialog,
        // while OK starts the sign-in.
        builder.setTitle(getResources().getString(R.string.linkedin_update_tip));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                linkedinLogin();
            }
        });
        builder.create().show();
    }

    private void linkedinLogin() {
        // Opens a session with the read-profile and share scopes. The sign-in result comes back
        // through onActivityResult with request code 3672, which is forwarded to the session
        // manager.
        com.linkedin.platform.LISessionManager.getInstance(activity.getApplicationContext()).init(activity, linkedinScope(), new com.linkedin.platform.listeners.AuthListener() {
            @Override
            public void onAuthSuccess() {
                com.linkedin.platform.LISessionManager.getInstance(activity.getApplicationContext()).getSession().isValid();
                // Once signed in, fetches the profile and copies selected fields into the form.
                fetchLinkedinProfile();
            }

            @Override
            public void onAuthError(com.linkedin.platform.errors.LIAuthError liAuthError) {
                // Sign-in errors only show a toast with the error text; the form is left
                // unchanged.
                Toast.makeText(activity.getApplicationContext(),
                        "failed " + liAuthError.toString(),
                        Toast.LENGTH_LONG).show();
            }
        }, true);
    }

    private static com.linkedin.platform.utils.Scope linkedinScope() {
        // Combines basic-profile read access with share write access into one scope for the
        // session.
        return com.linkedin.platform.utils.Scope.build(com.linkedin.platform.utils.Scope.R_BASICPROFILE, com.linkedin.platform.utils.Scope.W_SHARE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry an Intent are handled; cancelled or empty results are
        // ignored. Codes 0 and 1 come from openGallery and openCamera, 20 and 30 from the country
        // and industry pickers.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode == 0) {
                    if (data != null) {
                        Uri selectedUri = data.getData();
                        // Converts the content URI to a file path. When no path can be resolved,
                        // the picture stays as it was and nothing is uploaded.
                        String path = FileUtils.getRealPathFromUri(activity, selectedUri);
                        if (path == null) {
                            return;
                        }
                        File uploadFile = new File(path);
                        // The chosen file is decoded and shown at once as a preview, before the
                        // upload finishes.
                        imageUserIcon.setImageBitmap(BitmapFactory.decodeFile(path));
                        uploadImage(uploadFile);
                    }
                } else if (requestCode == 1) {
                    // Without an output URI, the camera returns a small bitmap in the "data"
                    // extra; that bitmap is shown and uploaded.
                    Bitmap takenImage = (Bitmap) data.getExtras().get("data");
                    // Every capture is written to the same file, temp.jpg in the app's files
                    // directory, replacing the previous one.
                    File uploadFile = saveBitmapToFile(takenImage, "temp");
                    imageUserIcon.setImageBitmap(takenImage);
                    uploadImage(uploadFile);
                } else if (requestCode == 20) {
                    // The returned list replaces countryOptions, and its checked item becomes the
                    // user's country and the field text.
                    countryOptions = data.getExtras().getParcelableArrayList("choice_result");
                    if (countryOptions != null) {
                        editCountry.setText(applySelectedCountry());
                    }
                } else if (requestCode == 30) {
                    industryOptions = data.getExtras().getParcelableArrayList("choice_result");
                    if (industryOptions != null) {
                        editIndustry.setText(applySelectedIndustry());
                    }
                } else if (requestCode == 3672) {
                    // Passes the result to the sign-in session manager so the login flow started
                    // in linkedinLogin can complete.
                    com.linkedin.platform.LISessionManager.getInstance(activity).onActivityResult(activity, requestCode, resultCode, data);
                }
            }
        }
    }

    private File saveBitmapToFile(Bitmap bitmap, String name) {

        // The file sits in the app's private files directory, named after the given name plus
        // ".jpg".
        File f = new File(activity.getFilesDir(), name + ".jpg");

        try {
            OutputStream fOut = new FileOutputStream(f);

            // Writes JPEG at quality 100. The stream is flushed and closed only when compress
            // returns normally.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            // Write errors are only logged, and the File is returned either way.
            Log.e(this.getClass().getSimpleName(), "Error writing bitmap", e);
        }

        return f;

    }

    private void fetchLinkedinProfile() {
        String url = "https://api.linkedin.com/v1/people/~:(id,picture-url,first-name,last-name,location,positions,industry,email-address)";
        // The request goes through the SDK's helper, which uses the session opened in
        // linkedinLogin.
        com.linkedin.platform.APIHelper apiHelper = com.linkedin.platform.APIHelper.getInstance(activity);

        apiHelper.getRequest(activity, url, new com.linkedin.platform.listeners.ApiListener() {
            @Override
            public void onApiSuccess(com.linkedin.platform.listeners.ApiResponse result) {
                JSONObject data = result.getResponseDataAsJson();
                // optString gives "" for a missing key, so absent names become empty strings.
                String firstName = data.optString("firstName");
                String lastName = data.optString("lastName");
                JSONObject jsonPositions = data.optJSONObject("positions");
                JSONArray jsonArray = jsonPositions.optJSONArray("values");

                String title = "";
                String companyName = "";
                if (jsonArray != null) {
                    // Only the first entry of the positions array supplies the title and company
                    // name.
                    title = ((JSONObject) jsonArray.opt(0)).optString("title");
                    companyName = ((JSONObject) jsonArray.opt(0)).optJSONObject("company").optString("name");
                }

                String location = data.optJSONObject("location").optString("name");
                String cityName = "";
                // The city is the text before the first comma. For example, "Berlin, Germany"
                // splits into "Berlin" and " Germany", giving cityName "Berlin". A location with
                // no comma leaves cityName empty, so the city is kept.
                if (location.contains(",")) {
                    String[] split = location.split(",");
                    if (split != null && split.length > 0) {
                        cityName = split[0];
                        String countryName = split[1];
                    }
                }

                // First and last name are always overwritten. Company, position and city change
                // only when the import gave a non-empty value.
                user.firstName = firstName;
                user.lastName = lastName;
                if (!companyName.equals("")) {
                    user.company = companyName;
                }
                if (!title.equals("")) {
                    user.position = title;
                }
                if (!cityName.equals("")) {
                    user.location.cityName = cityName;
                }

                // Redraws the form from the updated user. The watchers attached earlier fire on
                // these setText calls, so the form counts as edited.
                setupData();
            }

            @Override
            public void onApiError(LIApiError error) {
                Log.e("LinkedIn error", "" + error);
            }
        });
    }

    private void setupPhotoPicker() {
        pictureSheet = new com.cocosw.bottomsheet.BottomSheet.Builder(activity)
                .title(getString(R.string.me_select_picture))
                .sheet(R.menu.menu_me_take_photo)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The camera item starts the camera permission flow and the library item
                        // starts the storage flow; each opens its source only once access is
                        // granted.
                        switch (id) {
                            case R.id.action_camera:
                                checkCameraPermission();
                                break;
                            case R.id.action_library:
                                checkStoragePermission();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * If access is already granted, the gallery opens at once. After an earlier denial, the
     * explanation dialog is shown and the permission is requested again.
     */
    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Log.i("permission.CAMERA", "explanation");
                showPermissionRationale(getString(R.string.me_permission_gallery_title),
                        getString(R.string.me_permission_gallery_msg));
                // The explanation dialog and the system prompt are both started here without
                // waiting on each other. Permission request code 0 is handled by the storage case
                // of onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            }
        } else {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            }
        }
    }

    /**
     * Same flow as storage but for CAMERA with permission request code 1. When access is already
     * granted, the camera opens directly.
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                Log.i("permission.CAMERA", "explanation");
                showPermissionRationale(getString(R.string.me_permission_camera_title),
                        getString(R.string.me_permission_camera_msg));
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
        } else {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // These permission request codes, 0 and 1, reuse the numbers of the gallery and camera
        // activity requests, but arrive through a different callback.
        switch (requestCode) {
            case 0: // Storage
                // Each request asks for one permission, so only the first grant result is checked.
                // An empty array, as when the request is interrupted, counts as a denial.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    openGallery();
                } else {
                    // A denial shows the explanation dialog only; the permission is not requested
                    // again here.
                    showPermissionRationale(getString(R.string.me_permission_gallery_title),
                            getString(R.string.me_permission_gallery_msg));
                }
                break;
            case 1: // CAMERA
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    openCamera();
                } else {
                    showPermissionRationale(getString(R.string.me_permission_camera_title),
                            getString(R.string.me_permission_camera_msg));
                }
                break;
        }
    }

    /**
     * Its single button only closes the dialog and starts nothing.
     */
    private void showPermissionRationale(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.me_permission_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Any app that provides image content can answer through the chooser, and the result
        // arrives with request code 0.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.me_select_picture)),
                0);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera opens only when some activity can take a picture; otherwise the tap has no
        // effect.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            startActivityForResult(intent, 1);
        }
    }

    private ArrayList<Option> loadIndustryOptions() {
        ArrayList<Option> options = new ArrayList<Option>();

        // The stored value must be a JSON array of objects with "code" and "name". Options keep
        // the stored order.
        String industryJson = AppPreferences.getInstance(activity).getIndustry();
        try {
            JSONArray industryJsonArray = new JSONArray(industryJson);
            for (int i = 0; i < industryJsonArray.length(); i++) {
                Option option = new Option();
                option.code = industryJsonArray.optJSONObject(i).optString("code");
                option.title = industryJsonArray.optJSONObject(i).optString("name");
                options.add(option);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return options;
    }

    private ArrayList<Option> loadCountryOptions() {
        ArrayList<Option> options = new ArrayList<Option>();

        List<Country> countryList = new ArrayList<Country>();

        // Countries come from the same preferences store as industries, but are sorted before they
        // become options.
        String countryJson = AppPreferences.getInstance(activity).getCountry();
        try {
            JSONArray countryJsonArray = new JSONArray(countryJson);

            for (int i = 0; i < countryJsonArray.length(); i++) {
                Country country = new Country();
                country.code = countryJsonArray.optJSONObject(i).optString("code");
                country.name = countryJsonArray.optJSONObject(i).optString("name");

                // Sort index from the first letter of the name (pinyin for Chinese names)
                String firstLetterName = country.name.isEmpty() ? "" : country.name.substring(0, 1);
                // An empty name gives an empty index letter. Otherwise, for example, "France"
                // gives "F", while a Han first character is converted with PinyinUtils and the
                // first pinyin letter is upper-cased.
                if (firstLetterName == null || firstLetterName.equals("")) {
                    country.indexLetter = "";
                } else {
                    if (NameUtilsKt.startsWithHan(firstLetterName)) {
                        country.indexLetter = PinyinUtils.toPinyin(firstLetterName).substring(0, 1).toUpperCase();
                    } else {
                        country.indexLetter = firstLetterName.substring(0, 1).toUpperCase();
                    }
                }
                // indexLastName holds the whole upper-cased first character, or its full
                // upper-cased pinyin when that character is Han.
                if (NameUtilsKt.startsWithHan(firstLetterName)) {
                    country.indexLastName = PinyinUtils.toPinyin(firstLetterName).toUpperCase();
                } else {
                    country.indexLastName = firstLetterName.toUpperCase();
                }
                countryList.add(country);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sorts by Country's natural ordering, then copies code and name into options in that
        // sorted order.
        Collections.sort(countryList);
        for (int i = 0; i < countryList.size(); i++) {
            Option option = new Option();
            option.code = countryList.get(i).code;
            option.title = countryList.get(i).name;
            options.add(option);
        }


        return options;
    }

    public void hideKeyboard() {
        // Check if no view has focus:
        View view = activity.getCurrentFocus();
        // Hides the keyboard through the focused view's window token; when no view has focus,
        // nothing happens.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void uploadImage(File uploadFile) {
        // The progress dialog opened in onStart stays up for both steps. It is closed either when
        // this upload fails or when updateUserIcon finishes.
        UploadImageRequest.create(uploadFile, activity, new ResponseCallback<Image>() {
            @Override
            public void onStart() {
                activity.showProgressDialog(getString(R.string.progress_dialog_msg_processing), false);
            }

            @Override
            public void onSuccess(Image res) {
                // A successful upload does not close the dialog itself; it hands the new image to
                // the profile-picture request.
                updateUserIcon(res);
            }

            @Override
            public void onError(String message, int code) {
                activity.hideProgress();
            }
        }).fetch();
    }

    private void updateUserIcon(final Image image) {
        // onStart is empty because the dialog started by uploadImage is still showing.
        UpdateProfilePictureRequest.create(image.id, activity, new ResponseCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String res) {
                // Only after the server accepts the new picture does user.icon change. The user is
                // then saved and subscribers are told, without waiting for the profile Save
                // button.
                user.icon = image;
                AppPreferences.getInstance(activity).saveUser(user);
                EventBus.getDefault().post(new UpdateUserEvent());
                activity.hideProgress();
            }

            @Override
            public void onError(String message, int code) {
                activity.hideProgress();
            }
        }).fetch();
    }

    private String applySelectedIndustry() {
        String name = "";
        // Every checked option overwrites user.industry, so with options A and C checked, C ends
        // up in user and in the returned name. With none checked, "" is returned and user.industry
        // is left as it was.
        if (industryOptions != null && industryOptions.size() > 0) {
            for (int i = 0; i < industryOptions.size(); i++) {
                Option option = industryOptions.get(i);
                if (option.isChecked) {
                    Industry industry = new Industry();
                    industry.code = option.code;
                    industry.name = option.title;
                    user.industry = industry;
                    name = option.title;
                }
            }
        }
        return name;
    }

    private String applySelectedCountry() {
        String name = "";
        // Same rule as applySelectedIndustry: the last checked option becomes
        // user.location.country, and with none checked the result is "" and the country is left as
        // it was.
        if (countryOptions != null && countryOptions.size() > 0) {
            for (int i = 0; i < countryOptions.size(); i++) {
                Option option = countryOptions.get(i);
                if (option.isChecked) {
                    Country country = new Country();
                    country.code = option.code;
                    country.name = option.title;
                    user.location.country = country;
                    name = option.title;
                }
            }
        }
        return name;
    }

    private void confirmDiscard() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.edit_user_profile_confirm));

        // The negative button discards: it leaves the screen without sending or saving the edited
        // fields.
        builder.setNegativeButton(activity.getString(R.string.discard), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.onBackPressed();
            }
        });

        // The positive button, labelled cancel, only closes the dialog, so the form stays open
        // with its edits.
        builder.setPositiveButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
    }

    private void setDoneActionListener(EditText editText) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, Done and an Enter key-down are handled and consumed by returning true, so
                // the keyboard's default handling for them does not run. Any other action returns
                // false and is handled normally.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                return false;
            }
        });
    }
}

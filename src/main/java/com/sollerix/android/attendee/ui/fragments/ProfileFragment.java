/*
 * Shows the signed-in user's profile (name, position and company, location, icon) read from
 * AppPreferences, and lets the user replace the icon from the gallery or the camera. A tap on the
 * icon opens a bottom sheet; the chosen action first checks its runtime permission, then starts a
 * picker, and onActivityResult turns the result into a File. That file goes through two chained
 * requests: an image upload, then a profile-picture update with the returned image id. The update
 * saves the user and posts an UpdateUserEvent, which this fragment also receives while registered
 * between onCreate and onDestroy, so setupData re-runs and redraws the views.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.UpdateProfilePictureRequest;
import com.sollerix.android.attendee.request.UploadImageRequest;
import com.sollerix.android.attendee.models.Image;
import com.sollerix.android.attendee.models.User;
import com.sollerix.android.attendee.models.eventbus.UpdateUserEvent;
import com.sollerix.android.attendee.ui.widget.QrCodeDialog;
import com.sollerix.android.attendee.utils.AppPreferences;
import com.sollerix.android.attendee.utils.CommonUtils;
import com.sollerix.android.attendee.utils.FileUtils;
import com.sollerix.android.attendee.utils.ImageUrls;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Activity-result codes; they can share values with the permission codes below because those
     * arrive through onRequestPermissionsResult, a separate callback.
     */
    private static final int SELECT_PICTURE = 0;
    private static final int TAKE_PICTURE = 1;
    private static final int PERMISSION_READ_EXTERNAL_STORAGE = 0;
    private static final int PERMISSION_CAMERA = 1;

    private TextView nameView;
    private TextView positionView;
    private TextView locationView;
    private CircleImageView qrCodeButton;
    private ImageView userIconView;
    /**
     * Built once in initViews and only shown on an icon tap, so the same sheet is reused for every
     * tap.
     */
    private BottomSheet.Builder pictureSheet;

    /**
     * The user loaded in setupData; updateUserIcon changes its icon and saves it back, so
     * setupData must have run before an upload completes.
     */
    protected User user;
    protected int layoutId;

    // Starts receiving user update events
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    // Stops receiving user update events
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        // layoutId is never assigned in this class, so the inflated layout depends on whatever
        // sets the protected field.
        return layoutId;
    }

    @Override
    protected void initViews(View view) {
        qrCodeButton = (CircleImageView) view.findViewById(R.id.btn_qr_code);
        qrCodeButton.setOnClickListener(this);
        userIconView = (ImageView) view.findViewById(R.id.img_user_icon);
        userIconView.setOnClickListener(this);
        nameView = (TextView) view.findViewById(R.id.txt_user_name);
        positionView = (TextView) view.findViewById(R.id.txt_user_position);
        locationView = (TextView) view.findViewById(R.id.txt_user_location);
        // Despite its name this only builds the sheet; it must run before onClick can call
        // pictureSheet.show().
        showPictureSheet();
    }

    @Override
    protected void setupData() {
        // If no user is stored, the views keep whatever they already show, so an earlier profile
        // stays on screen.
        user = AppPreferences.getInstance(activity).getUser();
        if (user != null) {
            nameView.setText(CommonUtils.joinNames(user.firstName, user.lastName));
            // Position and company are joined into one line, and city and province into another,
            // using the separator helper with the activity as context.
            positionView.setText(CommonUtils.joinWithSeparator(activity, new String[]{user.position, user.company}));
            locationView.setText(CommonUtils.joinWithSeparator(activity, new String[]{user.location.cityName, user.location.province}));
            String iconUrl = ImageUrls.getSizedImageUrl(activity, user.icon.uri);
            // The same drawable serves as placeholder and error image, so a failed or slow load
            // shows the upload prompt instead of an empty circle.
            Picasso.with(getContext())
                    .load(iconUrl)
                    .placeholder(R.drawable.ic_me_upload_pic)
                    .error(R.drawable.ic_me_upload_pic)
                    .into(userIconView);
        }
    }

    private void openGalleryPicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.me_select_picture)), SELECT_PICTURE);
    }

    private void openCameraPicker() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle image capture, nothing starts and the tap does nothing.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, TAKE_PICTURE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed pickers give a result other than RESULT_OK and are ignored.
        if (requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri imageUri = data.getData();
                // The content Uri is turned into a file path; when no path can be found the
                // selection is dropped without an upload.
                String path = FileUtils.getRealPathFromUri(activity, imageUri);
                if (path != null) {
                    uploadImage(new File(path));
                }
            }
        } else if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Without an output Uri in the capture intent, the camera returns a thumbnail
                // bitmap in the "data" extra, which is written to a file before upload.
                Bitmap bitmap = (Bitmap)data.getExtras().get("data");
                uploadImage(saveBitmapToFile(bitmap, "temp"));
            }
        }
    }

    /**
     * Writes the bitmap as name.jpg in the app's internal files directory, overwriting any earlier
     * file of that name, so each capture reuses "temp.jpg".
     */
    private File saveBitmapToFile(Bitmap bitmap, String name) {
        File dir = activity.getFilesDir();
        File file = new File(dir, name + ".jpg");
        try {
            OutputStream stream = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting, which keeps detail at the cost of file
            // size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
        } catch (Exception e) {
            // On a write failure the error is only logged and the File is still returned, so the
            // upload gets whatever is on disk.
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }
        return file;
    }

    private void uploadImage(File imageFile) {
        // First step of the chain: progress appears when the upload starts and stays up through
        // the second request, hidden only on an error here or at the end of updateUserIcon.
        UploadImageRequest.create(imageFile, activity, new ResponseCallback<Image>() {
            @Override
            public void onStart() {
                activity.showProgress(getString(R.string.progress_dialog_msg_processing), false);
            }

            @Override
            public void onSuccess(Image image) {
                // No hideProgress here, because the profile update that follows still needs the
                // dialog.
                updateUserIcon(image);
            }

            @Override
            public void onError(String error, int statusCodeType) {
                activity.hideProgress();
            }
        }).fetch();
    }

    private void updateUserIcon(final Image image) {
        // Second step: links the uploaded image id to the profile; onStart is left empty because
        // the upload's progress dialog is still showing.
        UpdateProfilePictureRequest.create(image.id, activity, new ResponseCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                // refresh user details
                user.icon = image;
                // Saving before posting matters, since the event leads to setupData, which
                // re-reads the user from AppPreferences rather than using this field.
                AppPreferences.getInstance(activity).saveUser(user);
                EventBus.getDefault().post(new UpdateUserEvent());
                activity.hideProgress();
            }

            @Override
            public void onError(String error, int statusCodeType) {
                activity.hideProgress();
            }
        }).fetch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_qr_code:
                // CustomDialogStyle is passed as the dialog theme.
                new QrCodeDialog(activity, R.style.CustomDialogStyle).show();
                break;
            case R.id.img_user_icon:
                pictureSheet.show();
                break;
        }
    }

    private void showPictureSheet() {
        pictureSheet = new BottomSheet.Builder(activity)
                .title(getString(R.string.me_select_picture))
                .sheet(R.menu.menu_me_take_photo)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which holds the menu item id from menu_me_take_photo, so the cases match
                        // the sheet's item ids.
                        switch (which) {
                            case R.id.action_camera:
                                requestCameraPermission();
                                break;
                            case R.id.action_library:
                                requestGalleryPermission();
                                break;
                        }
                    }
                });
    }

    private void requestGalleryPermission() {
        // Check if we have Gallery permission
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        // When a rationale is due, the dialog explains the need and the permission is requested
        // again. The picker opens only once permission is granted.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Show an expanation to the user ASYNCHRONOUSLY
                Log.i("permission.CAMERA", "explanation");
                showPermissionRationale(getString(R.string.me_permission_gallery_title), getString(R.string.me_permission_gallery_msg));
                // Requesting through the fragment routes the answer to this fragment's
                // onRequestPermissionsResult.
                requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                        PERMISSION_READ_EXTERNAL_STORAGE);
            } else {
                // No explanation needed, we can request the permission.
                requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                        PERMISSION_READ_EXTERNAL_STORAGE);
            }
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Permission is already held, so the picker opens at once without a request.
            openGalleryPicker();
        }

    }

    private void requestCameraPermission() {
        // Check if we have CAMERA permission
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        // Same flow as the gallery check, using the CAMERA permission and its own strings and
        // request code.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                // Show an expanation to the user ASYNCHRONOUSLY
                Log.i("permission.CAMERA", "explanation");
                showPermissionRationale(getString(R.string.me_permission_camera_title), getString(R.string.me_permission_camera_msg));
                requestPermissions(new String[] { Manifest.permission.CAMERA }, PERMISSION_CAMERA);
            } else {
                // No explanation needed, we can request the permission.
                requestPermissions(new String[] { Manifest.permission.CAMERA }, PERMISSION_CAMERA);
            }
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Permission is already held, so the camera opens at once.
            openCameraPicker();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_CAMERA:
                // grantResults can be empty when the permission dialog is dismissed without an
                // answer, so the length check comes before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    openCameraPicker();
                } else {
                    // Permission denied
                    showPermissionRationale(getString(R.string.me_permission_camera_title), getString(R.string.me_permission_camera_msg));
                }
                break;
            case PERMISSION_READ_EXTERNAL_STORAGE:
                // On a grant the gallery picker opens right away, so the user does not have to tap
                // the icon again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    openGalleryPicker();
                } else {
                    // Permission denied
                    showPermissionRationale(getString(R.string.me_permission_gallery_title), getString(R.string.me_permission_gallery_msg));
                }
                break;
        }
    }

    /**
     * Builds a dialog with one button that only dismisses it; it requests nothing itself.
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

    @Subscribe
    public void onUpdateUserEvent(UpdateUserEvent event) {
        // Re-reads the stored user and redraws, whether the event came from this fragment's own
        // upload or from elsewhere.
        setupData();
    }
}

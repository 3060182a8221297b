/*
 * Shows the stored user's name, position, location and avatar, opens related account screens, and
 * lets the user replace the avatar. Tapping the avatar opens a bottom sheet whose camera and
 * library items each go through a permission check, which may show a rationale dialog driven by
 * two shared fields before requesting access. A granted check launches the camera or an image
 * chooser, and onActivityResult previews the returned image and starts a two-step upload: first
 * the file, then a profile update with the returned image id. After the second step succeeds, the
 * user is saved to AppPreferences and an UpdateUserEvent is posted; if either step fails, the
 * stored user is reloaded.
 */
package com.sollerix.android.attendee.ui.membership

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.widget.Toast
import com.cocosw.bottomsheet.BottomSheet
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.models.Image
import com.sollerix.android.attendee.models.User
import com.sollerix.android.attendee.models.eventbus.UpdateUserEvent
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.request.UpdateProfilePictureRequest
import com.sollerix.android.attendee.request.UploadImageRequest
import com.sollerix.android.attendee.ui.activities.MyAccessPassActivity
import com.sollerix.android.attendee.ui.activities.MyMembershipActivity
import com.sollerix.android.attendee.ui.activities.MyOrganizationActivity
import com.sollerix.android.attendee.ui.activities.ProfileActivity
import com.sollerix.android.attendee.ui.activitiesKt.MySubscribeActivityKt
import com.sollerix.android.attendee.ui.activitiesKt.SettingActivityKt
import com.sollerix.android.attendee.ui.widget.QrCodeDialog
import com.sollerix.android.attendee.utils.AppPreferences
import com.sollerix.android.attendee.utils.CommonUtils
import com.sollerix.android.attendee.utils.FileUtils
import com.sollerix.android.attendee.utils.ImageUrls
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.fragment_me.*
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.FileOutputStream

class MeFragment : BaseFragment(), View.OnClickListener {

    /**
     * Cached copy of the stored user, refreshed by loadUserInfo on every resume; uploadUserIcon
     * changes and re-saves it, so it must be non-null by the time an upload succeeds.
     */
    private var user: User? = null

    /*****TAKE Photo *****/

    private var bottomSheet: BottomSheet.Builder? = null
    /**
     * Activity results and permission results come back through different callbacks, so each
     * picker can share its number with its permission request: 0 for the gallery, 1 for the
     * camera. onActivityResult tells the two pickers apart only by these values.
     */
    private val galleryRequestCode = 0
    private val galleryPermissionRequestCode = 0
    private val cameraRequestCode = 1
    private val cameraPermissionRequestCode = 1
    /**
     * The permission and request code that the rationale dialog's button will request. Each check
     * method writes both just before calling showPermissionRationale, so the dialog asks for
     * whichever permission was checked last; the default is the camera.
     */
    private var rationalePermission = Manifest.permission.CAMERA
    private var rationaleRequestCode = cameraPermissionRequestCode

    override fun onResume() {
        super.onResume()
        // Reloading on each resume picks up user data saved while another screen was in front.
        loadUserInfo()
    }

    /**
     * Fills the header from the stored user; when none is stored, the views keep whatever they
     * last showed. The icon URI is sized by ImageUrls before Picasso loads it, and the upload
     * drawable is used both while loading and on failure.
     */
    private fun loadUserInfo() {
        user = AppPreferences.getInstance(hostActivity).user
        if (user != null) {
            txt_user_name.text =
                CommonUtils.joinNames(user!!.firstName, user!!.lastName)
            txt_user_position.text =
                CommonUtils.joinWithSeparator(hostActivity, user!!.position, user!!.company)
            txt_user_location.text =
                CommonUtils.joinWithSeparator(hostActivity, user!!.location.cityName, user!!.location.province)
            val imageUrl = ImageUrls.getSizedImageUrl(hostActivity, user!!.icon.uri)
            Picasso.with(context).load(imageUrl).placeholder(R.drawable.ic_me_upload_pic).error(R.drawable.ic_me_upload_pic).into(img_user_icon)

        }
    }

    override fun initViews() {
        // The sheet is built once here, so tapping the avatar only shows it.
        buildPhotoSheet()
        img_user_icon!!.setOnClickListener(this)
        btn_qr_code!!.setOnClickListener(this)
        layout_me_membership!!.setOnClickListener(this)
        layout_me_access!!.setOnClickListener(this)
        layout_me_subscriptions!!.setOnClickListener(this)
        layout_me_organization!!.setOnClickListener(this)
        btn_my_profile!!.setOnClickListener(this)
        btn_my_settings!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_user_icon -> {
                bottomSheet?.show()
            }
            R.id.btn_qr_code -> {
                val qrCodeDialog = QrCodeDialog(
                    hostActivity!!,
                    R.style.CustomDialogStyle
                )
                qrCodeDialog.show()
            }
            R.id.layout_me_membership -> {
                startActivity(Intent(context, MyMembershipActivity::class.java))
            }
            R.id.layout_me_access -> {
                startActivity(Intent(context, MyAccessPassActivity::class.java))
            }
            R.id.layout_me_subscriptions -> {
                startActivity(Intent(context, MySubscribeActivityKt::class.java))
            }
            R.id.layout_me_organization -> {
                val intent = Intent()
                // The organization screen is opened with is_organization set to true.
                intent.putExtra("is_organization", true)
                intent.setClass(context, MyOrganizationActivity::class.java)
                startActivity(intent)
            }
            R.id.btn_my_profile -> {
                startActivity(Intent(context, ProfileActivity::class.java))
            }
            R.id.btn_my_settings -> {
                startActivity(Intent(context, SettingActivityKt::class.java))
            }
        }
    }

    /**
     * Maps the sheet's menu item ids to the two permission checks; other ids do nothing.
     */
    private fun buildPhotoSheet() {
        bottomSheet = BottomSheet.Builder(hostActivity!!)
            .title(getString(R.string.me_select_picture))
            .sheet(R.menu.menu_me_take_photo)
            .listener(DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    R.id.action_camera -> {
                        checkCameraPermission()
                    }
                    R.id.action_library -> {
                        checkGalleryPermission()
                    }
                }
            })
    }

    /**
     * Three outcomes: if READ_EXTERNAL_STORAGE is already granted, the chooser opens; if Android
     * says a rationale should be shown, an explanation dialog comes first; otherwise the
     * permission is requested at once with code 0. In the two request paths, this method does not
     * open the gallery itself.
     */
    private fun checkGalleryPermission() {
        if (ContextCompat.checkSelfPermission(
                hostActivity!!,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) !== PackageManager.PERMISSION_GRANTED
        ) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    hostActivity!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                Log.i("permission.CAMERA", "explanation")
                val title = getString(R.string.me_permission_gallery_title)
                val message = getString(R.string.me_permission_gallery_msg)
                // The rationale dialog requests the permission when its button is pressed.
                rationalePermission = Manifest.permission.READ_EXTERNAL_STORAGE
                rationaleRequestCode = galleryPermissionRequestCode
                showPermissionRationale(title, message)

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(
                    hostActivity!!,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    galleryPermissionRequestCode
                )
            }
        } else {
            // Repeats the outer grant test, so openGallery runs only when the permission is held.
            if (ContextCompat.checkSelfPermission(
                    hostActivity!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) === PackageManager.PERMISSION_GRANTED
            )
                openGallery()
        }
    }



    /**
     * Same decision as checkGalleryPermission, applied to CAMERA with request code 1 and ending in
     * openCamera.
     */
    private fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(
                hostActivity!!,
                Manifest.permission.CAMERA
            ) !== PackageManager.PERMISSION_GRANTED
        ) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    hostActivity!!,
                    Manifest.permission.CAMERA
                )
            ) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                Log.i("permission.CAMERA", "explanation")
                val title = getString(R.string.me_permission_camera_title)
                val message = getString(R.string.me_permission_camera_msg)
                // Stored in fields rather than passed along because the dialog button reads them
                // later, at click time.
                rationalePermission = Manifest.permission.CAMERA
                rationaleRequestCode = cameraPermissionRequestCode
                showPermissionRationale(title, message)
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(
                    hostActivity!!,
                    arrayOf(Manifest.permission.CAMERA),
                    cameraPermissionRequestCode
                )
            }
        } else {
            if (ContextCompat.checkSelfPermission(
                    hostActivity!!,
                    Manifest.permission.CAMERA
                ) === PackageManager.PERMISSION_GRANTED
            )
                openCamera()
        }
    }

    /**
     * The button requests rationalePermission with rationaleRequestCode, read when it is tapped,
     * so callers must set both fields before calling this.
     */
    private fun showPermissionRationale(title: String, message: String) {
        val builder = AlertDialog.Builder(hostActivity!!)
        builder.setTitle(title)
        builder.setMessage(message)
        // The button dismisses the dialog and requests the permission.
        builder.setPositiveButton(getString(R.string.me_permission_btn), DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            ActivityCompat.requestPermissions(hostActivity!!, arrayOf(rationalePermission), rationaleRequestCode)
        })
        builder.create().show()
    }

    private fun openGallery() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT

        startActivityForResult(
            Intent.createChooser(intent, getString(R.string.me_select_picture)),
            galleryRequestCode
        )
    }

    private fun openCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // If no app handles ACTION_IMAGE_CAPTURE, the tap ends here with no feedback.
        if (takePictureIntent.resolveActivity(hostActivity?.packageManager) != null)
            startActivityForResult(takePictureIntent, cameraRequestCode)
    }

    /**
     * Both branches put the new image into the avatar view before uploading, so it appears at
     * once; if an upload fails, loadUserInfo later reloads the stored icon over this preview.
     * Results with other request codes, or without RESULT_OK, are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == galleryRequestCode && resultCode == Activity.RESULT_OK && data != null && data.data != null) {
            val contentURI = data.data
            // FileUtils turns the content URI into a filesystem path that both File and
            // BitmapFactory can read.
            val filePath = FileUtils.getRealPathFromUri(hostActivity, contentURI) ?: return
            // A null path from the URI lookup ends the handling above.
            val imgFile = File(filePath)
            val bitmap = BitmapFactory.decodeFile(filePath)
            img_user_icon.setImageBitmap(bitmap)
            uploadAvatar(imgFile)
        } else if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            // No output URI is passed to the camera, so the photo comes back as a small bitmap in
            // the data extra; that bitmap is what gets previewed and uploaded.
            val imageBitmap = data.extras!!.get("data") as Bitmap
            // Every capture writes to the same temp.jpg in app storage and replaces the previous
            // one.
            val file = saveBitmapToFile(imageBitmap, "temp")
            img_user_icon.setImageBitmap(imageBitmap)
            uploadAvatar(file)
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to filesDir/name.jpg, so the name temp gives
     * temp.jpg. A write error is only logged, and the File is returned whether or not the write
     * succeeded.
     */
    private fun saveBitmapToFile(bitmap: Bitmap, name: String): File {
        val file = File(hostActivity!!.filesDir, "$name.jpg")
        try {
            val out = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()

        } catch (e: Exception) {
            Log.e(javaClass.simpleName, "Error writing bitmap", e)
        }
        return file
    }

    companion object Companion {
        private val TAG = "MeFragment"

        /**
         * Factory that returns a new fragment with no arguments.
         */
        fun create(): MeFragment {
            return MeFragment()
        }
    }

    /**
     * First of two requests: uploads the file and gets back an Image, whose id uploadUserIcon then
     * attaches to the profile. The progress dialog opened in onStart is closed here on both
     * outcomes; on error the stored user is reloaded, which replaces the preview with the saved
     * icon.
     */
    private fun uploadAvatar(file: File) =
        UploadImageRequest.create(file, hostActivity, object : ResponseCallback<Image>() {
            override fun onStart() {
                showProgress(getString(R.string.progress_dialog_msg_processing), false)
                showLoading()
            }

            override fun onSuccess(result: Image) {
                dismissProgress()
                uploadUserIcon(result)
            }

            override fun onError(errorMsg: String, errorCode: Int) {
                dismissProgress()
                loadUserInfo()
                Toast.makeText(hostActivity, errorMsg, Toast.LENGTH_SHORT).show()
            }
        }).fetch()

    /**
     * Second request: links the uploaded image to the profile by id. Its onStart does nothing
     * because uploadAvatar has already dismissed its progress dialog before this call.
     */
    private fun uploadUserIcon(image: Image) =
        UpdateProfilePictureRequest.create(image.id, hostActivity, object : ResponseCallback<String>() {
            override fun onStart() {
            }

            override fun onSuccess(result: String) {
                // Only after the server accepts the change is the cached user updated, saved to
                // AppPreferences and announced through UpdateUserEvent for any subscribers. The
                // avatar is then reloaded from the server URL instead of the local preview.
                user!!.icon = image
                AppPreferences.getInstance(hostActivity).saveUser(user)
                EventBus.getDefault().post(UpdateUserEvent())
                val iconUrl = ImageUrls.getSizedImageUrl(hostActivity, user!!.icon.uri)
                Picasso.with(context).load(iconUrl).error(R.drawable.ic_me_upload_pic).into(img_user_icon)
            }

            override fun onError(errorMsg: String, errorCode: Int) {
                dismissProgress()
                // The stored user's icon was never changed on this path, so reloading it discards
                // the local preview.
                loadUserInfo()
                Toast.makeText(hostActivity, errorMsg, Toast.LENGTH_SHORT).show()
            }
        }).fetch()

    /**
     * The fragment_me layout supplies the views bound by the synthetic import, such as
     * txt_user_name and img_user_icon.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_me
    }

    override fun initData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

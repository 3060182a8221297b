/*
 * Collects extra profile details for the attendee: a photo, company and position, and an industry.
 * Taps are routed through onClick. The photo button opens a bottom sheet that checks a permission
 * and then opens the gallery or camera. The LinkedIn button asks for confirmation, signs in and
 * fills company and position from the first listed position. The industry field opens a
 * single-choice search list built from industries stored in preferences. All three flows return
 * through onActivityResult, keyed by request code: photos over 500 KB are refused, others are
 * shown and uploaded, and the uploaded Image goes to the open hook onImageUploaded.
 */
package com.sollerix.android.attendee.ui.activitiesKt

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.cocosw.bottomsheet.BottomSheet
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.Resources2
import com.sollerix.android.attendee.request.UploadImageRequest
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.models.Image
import com.sollerix.android.attendee.models.Option
import com.sollerix.android.attendee.ui.activities.SearchOptionsActivity
import com.sollerix.android.attendee.utils.FileUtils
import com.sollerix.android.attendee.utils.AppPreferences
import com.linkedin.platform.APIHelper
import com.linkedin.platform.LISessionManager
import com.linkedin.platform.errors.LIApiError
import com.linkedin.platform.errors.LIAuthError
import com.linkedin.platform.listeners.ApiListener
import com.linkedin.platform.listeners.ApiResponse
import com.linkedin.platform.listeners.AuthListener
import com.linkedin.platform.utils.Scope

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.FileOutputStream

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.indeterminateProgressDialog
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class CompleteUserInfoActivity : ToolbarActivity(), View.OnClickListener, AnkoLogger {

    /**
     * galleryRequestCode (0), cameraRequestCode (1) and industryRequestCode (2) tell results apart
     * in onActivityResult; the two permission codes are only passed to requestPermissions, so
     * sharing values with the activity codes does not mix the two channels.
     */
    private var galleryRequestCode: Int = 0
    /*request*/
    private var storagePermissionRequestCode = 0
    private val cameraRequestCode = 1

    private val industryRequestCode = 2

    private val cameraPermissionRequestCode = 1
    /**
     * Built once by createPhotoSheet at the end of onCreate and stays null until then, which is
     * why onClick calls show through a safe call.
     */
    private var photoBottomSheet: BottomSheet.Builder? = null

    /**
     * Set only by applyCheckedOption after the industry picker returns, so getSelectedIndustry
     * yields null until the user has chosen an industry.
     */
    private var selectedOption: Option? = null
    fun getSelectedIndustry(): Option? {
        return selectedOption
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (findViewById(Resources2.Id.btn_close) as ImageView).setOnClickListener(this)

        (findViewById(Resources2.Id.btn_take_photo) as CircleImageView).setOnClickListener(this)

        (findViewById(Resources2.Id.btn_linkedin) as LinearLayout).setOnClickListener(this)
        (findViewById(Resources2.Id.btn_view_community) as Button).setOnClickListener(this)

        (findViewById(Resources2.Id.tv_attendee_industry) as TextView).setOnClickListener(this)

        val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        // setMargins takes raw pixels; adding statusBarHeight to the top keeps the close button
        // below the status bar, e.g. a 72 px status bar gives a 104 px top margin, with the button
        // pushed to the right edge.
        layoutParams.setMargins(32, statusBarHeight + 32, 32, 32)
        layoutParams.gravity = Gravity.RIGHT

        (findViewById(Resources2.Id.btn_close) as ImageView).setLayoutParams(layoutParams)
        createPhotoSheet()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_take_photo -> photoBottomSheet?.show()
            R.id.btn_linkedin -> showLinkedInUpdateDialog()
            R.id.tv_attendee_industry -> {
                // The options are rebuilt from preferences on every tap, and the one whose title
                // matches the text currently shown is pre-checked so the picker opens on the
                // current choice.
                val options = loadIndustryOptions()

                for (option in options) {
                    if (option.title == (findViewById(Resources2.Id.tv_attendee_industry) as TextView).text) {
                        option.isChecked = true
                    }
                }
                val intent = Intent(this, SearchOptionsActivity::class.java)
                intent.putParcelableArrayListExtra("search_option", options)
                // The picker is asked for a single choice, and its answer comes back under
                // industryRequestCode with the list in the "choice_result" extra.
                intent.putExtra("is_single_choice", "single")

                startActivityForResult(intent, industryRequestCode)
            }
        }
    }

    private fun showLinkedInUpdateDialog() {

        alert(Appcompat, getString(R.string.linkedin_update_tip)) {
            negativeButton(getString(R.string.cancel)) { }
            // Only the OK button starts the sign-in; cancel just closes the dialog.
            positiveButton(getString(R.string.ok)) { startLinkedInLogin() }
        }.show()
    }


    private fun startLinkedInLogin() {
        val widget = LISessionManager.getInstance(applicationContext)
        // The scope from buildLinkedInScope is requested, and a successful sign-in goes straight
        // on to fetchLinkedInProfile; auth errors are dropped without feedback.
        widget.init(this, buildLinkedInScope(), object : AuthListener {
            override fun onAuthSuccess() {
                // Authentication was successful. You can now do
                // other calls with the SDK.
                val session = LISessionManager.getInstance(applicationContext).session
                session.isValid
                fetchLinkedInProfile()
            }

            override fun onAuthError(error: LIAuthError) {
            }
        }, true)

    }

    // Build the list of member permissions our LinkedIn session requires
    private fun buildLinkedInScope(): Scope {
        return Scope.build(Scope.R_BASICPROFILE, Scope.W_SHARE)
    }

    private fun fetchLinkedInProfile() {
        val url = "https://api.linkedin.com/v1/people/~:(id,first-name,last-name,email-address,location,positions,industry)"
        APIHelper.getInstance(this).getRequest(this, url, object : ApiListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                // Success!
                val positionObj = apiResponse.responseDataAsJson.optJSONObject("positions")
                // Only the first entry of the "values" array is used; if the array is absent, both
                // fields are set to empty strings, clearing whatever the user had typed.
                val positions = positionObj.optJSONArray("values")
                var position: String = ""
                var company: String = ""
                if (positions != null) {
                    position = ((positions.opt(0)) as JSONObject).optString("title")
                    company = ((positions.opt(0) as JSONObject).optJSONObject("company")).optString("name")
                }


                (findViewById(Resources2.Id.et_attendee_company) as EditText).setText(company)

                (findViewById(Resources2.Id.et_attendee_position) as EditText).setText(position)

            }

            override fun onApiError(liApiError: LIApiError) {
                // Error making GET request!
                Log.e("LinkedIn error", "" + liApiError.toString())
            }


        })


    }


    /**
     * Parses the industry JSON array saved in preferences into Option objects, taking "code" and
     * "name" from each entry; if the string does not parse, the caught exception leaves an empty
     * list.
     */
    private fun loadIndustryOptions(): ArrayList<Option> {
        val options: ArrayList<Option> = arrayListOf()
        val preferences = AppPreferences.getInstance(this)
        val jsonStr = preferences.getIndustry()
        try {
            val jsonArray = JSONArray(jsonStr)
            for (i in 0 until jsonArray.length()) {
                val option = Option()
                option.code = jsonArray.optJSONObject(i).optString("code")
                option.title = jsonArray.optJSONObject(i).optString("name")
                options.add(option)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return options
    }

    /**
     * Takes the first checked option in list order, stores it as selectedOption and returns its
     * title; for example, with A unchecked and B and C checked, B is selected and "B" is shown.
     */
    private fun applyCheckedOption(options: ArrayList<Option>): String {
        val list = options.filter { option -> option.isChecked }
        val filteredList = options.indices
                .filter { options[it].isChecked }
                .map { options[it] }
        selectedOption = filteredList[0]
        return filteredList[0].title
    }

    private fun createPhotoSheet() {
        // The sheet's entries come from menu_me_take_photo, and the listener dispatches on the
        // chosen item id to the camera or gallery permission flow.
        photoBottomSheet = BottomSheet.Builder(this).title(getString(R.string.me_select_picture)).sheet(R.menu.menu_me_take_photo).listener(DialogInterface.OnClickListener { dialogInterface, result ->

            when (result) {
                R.id.action_camera -> {
                    requestCameraAccess()
                }

                R.id.action_library -> {

                    requestGalleryAccess()
                }
            }

        })
    }

    /**
     * When a rationale is due, the explanation dialog is shown and the permission is requested
     * again. The gallery opens only once the permission is already granted.
     */
    private fun requestGalleryAccess() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                // Show an explanation to the user
                Log.i("permission.CAMERA", "explanation")
                showPermissionRationale(getString(R.string.me_permission_gallery_title), getString(R.string.me_permission_gallery_msg))
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), storagePermissionRequestCode)
            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        storagePermissionRequestCode)
            }
        } else {
            val ret = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            if (ret == PackageManager.PERMISSION_GRANTED) {
                openGallery()
            }
        }
    }

    /**
     * Mirrors requestGalleryAccess for the CAMERA permission: when a rationale is due, the
     * explanation dialog and the system request are both issued at once, and openCamera runs only
     * when the permission is already granted.
     */
    private fun requestCameraAccess() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

                // Show an explanation to the user
                Log.i("permission.CAMERA", "explanation")
                showPermissionRationale(getString(R.string.me_permission_camera_title), getString(R.string.me_permission_camera_msg))
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), cameraPermissionRequestCode)
            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.CAMERA),
                        cameraPermissionRequestCode)
            }
        } else {
            val ret = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            if (ret == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            }
        }
    }

    /**
     * The dialog only explains and dismisses itself; it does not gate or delay the permission
     * request that its callers issue right after it.
     */
    private fun showPermissionRationale(title: String, message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(getString(R.string.me_permission_btn), DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        })
        builder.create().show()
    }


    private fun openGallery() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(
                Intent.createChooser(intent, getString(R.string.me_select_picture)),
                galleryRequestCode)
    }

    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The capture intent starts only when some app can handle it; otherwise the tap does
        // nothing.
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, cameraRequestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == galleryRequestCode && resultCode == Activity.RESULT_OK && data != null && data.data != null) {
            val uri = data.data
            // The content Uri is turned into a file path so its size can be checked and the file
            // uploaded; a null or blank path silently ends the flow.
            val filePath = FileUtils.getRealPathFromUri(this, uri)
            if (filePath != null && filePath.trim().isNotEmpty()) {
                val imageFile = File(filePath)

                // Integer division rounds down, so a 512,999-byte file counts as 500 KB and is
                // accepted, while 513,024 bytes counts as 501 and is refused.
                if (imageFile.length() / 1024 > 500) {
                    // images larger than 500KB are rejected
                    val toast = Toast.makeText(this, getString(R.string.too_larg_image), Toast.LENGTH_SHORT)
                    toast.show()

                } else {
                    (findViewById(Resources2.Id.btn_take_photo) as CircleImageView).setImageBitmap(BitmapFactory.decodeFile(filePath))
                    uploadImage(imageFile)
                }
            }
        } else if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            val extras = data.extras
            // Without an output Uri, the capture intent returns a thumbnail bitmap in the "data"
            // extra, and that bitmap is what gets saved and uploaded.
            val imageBitmap = extras!!.get("data") as Bitmap
            // Each capture overwrites the same temp.jpg in internal storage before the size check.
            val file = saveBitmapToFile(imageBitmap, "temp")

            if (file.length() / 1024 > 500) {
                // images larger than 500KB are rejected
                val toast = Toast.makeText(this, getString(R.string.too_larg_image), Toast.LENGTH_SHORT)
                toast.show()

            } else {
                (findViewById(Resources2.Id.btn_take_photo) as CircleImageView).setImageBitmap(imageBitmap)
                uploadImage(file)
            }
        } else if (requestCode == industryRequestCode && resultCode == Activity.RESULT_OK && data != null) {

            // A picker result with an empty list leaves the shown industry and selectedOption
            // unchanged.
            val options: ArrayList<Option> = data.extras.getParcelableArrayList("choice_result")
            if (options.isNotEmpty()) {
                val industry = applyCheckedOption(options)

                (findViewById(Resources2.Id.tv_attendee_industry) as TextView).text = industry
            }

        } else if (3672 == requestCode &&  resultCode == Activity.RESULT_OK && data != null){
            // Sign-in results under this request code are handed to LISessionManager, but only
            // when they are RESULT_OK with data, so cancelled sign-ins are not forwarded.
            LISessionManager.getInstance(applicationContext).onActivityResult(this,requestCode, resultCode, data)
        }


    }

    /**
     * Writes the bitmap as JPEG at quality 100 to filesDir/<fileName>.jpg; a write error is only
     * logged, and the File is returned anyway, so callers see whatever ended up on disk.
     */
    private fun saveBitmapToFile(bitmap: Bitmap, fileName: String): File {
        val file = File(filesDir, fileName + ".jpg")
        try {
            val fos = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)

            fos.flush()
            fos.close()
        } catch (e: Exception) {
            Log.e(javaClass.simpleName, "Error writing bitmap", e)
        }
        return file
    }

    private fun uploadImage(imageFile: File): Unit {
        // The dialog reference is captured by the callback: it is created in onStart as
        // non-cancelable and dismissed in onSuccess or onFailure, and the safe calls cover a
        // callback that arrives before onStart ran.
        var progressDialog: ProgressDialog? = null

        UploadImageRequest.create(imageFile, this, object : ResponseCallback<Image>() {
            override fun onStart() {


                progressDialog = indeterminateProgressDialog(getString(R.string.process_dialog_loading)) {
                    setCancelable(false)
                }
            }

            override fun onSuccess(result: Image) {
                // The hook runs before the dialog is dismissed, and a failed upload only closes
                // the dialog with no message.
                onImageUploaded(result)
                progressDialog?.dismiss()
            }

            override fun onFailure(errorMsg: String, errorCode: Int) {
                progressDialog?.dismiss()
            }

        }).fetch()
    }

    /**
     * Empty here; subclasses override it to receive the Image returned by a successful upload.
     */
    open fun onImageUploaded(icon: Image) {





    }


    override fun getFragmentContainerId(): Int = 0

    override fun getLayoutResId(): Int = R.layout.activity_reg_community_info
}

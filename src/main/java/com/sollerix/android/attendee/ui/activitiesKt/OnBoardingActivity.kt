/*
 * Turns the inherited complete-user-info screen into an onboarding step by relabeling it and
 * prefilling it from the stored user. On save, it checks the picture, company and position, then
 * sends an update request. A single user object is read from AppPreferences when the activity is
 * built. Validation and the image-upload callback both change that object in place, so edited
 * fields and a new icon travel together in the request. The user is written back to preferences
 * and the main screen opened only after the request succeeds.
 */
package com.sollerix.android.attendee.ui.activitiesKt

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.models.Image
import com.sollerix.android.attendee.models.Industry
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.request.UpdateUserRequest
import com.sollerix.android.attendee.ui.activities.SignInActivity
import com.sollerix.android.attendee.utils.AppPreferences
import com.sollerix.android.attendee.utils.ImageUrls
import com.sollerix.android.attendee.utils.joinNames
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_complete_user_info.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.indeterminateProgressDialog

class OnBoardingActivity : CompleteUserInfoActivity(), View.OnClickListener, AnkoLogger {
    /**
     * This one instance is shared by prefillFromUser, validateAndSaveUser and onImageUploaded, so
     * their changes build on each other.
     */
    val user = AppPreferences.getInstance(this).user

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        btn_view_community.text = getString(R.string.onboarding_btn_save)
        txt_page_title.text = getString(R.string.onboarding_page_title)
        txt_page_desc.text = getString(R.string.onboarding_page_desc)
        prefillFromUser()
    }

    override fun onClick(v: View) {
        // The parent's click handling runs first for every view, then this adds behavior for the
        // save and close buttons.
        super.onClick(v)
        when (v.id) {
            R.id.btn_view_community -> {
                validateAndSaveUser()
            }
            R.id.btn_close -> {
                // Leaving onboarding sends the user back to sign in
                alert(Appcompat, getString(R.string.onboarding_close_dialog_content)) {
                    // OK only dismisses the dialog, leaving the user on onboarding.
                    positiveButton(getString(R.string.ok)) {}
                    negativeButton(getString(R.string.onboarding_close_dialog_btn_leave)) {
                        startActivity(Intent(this@OnBoardingActivity, SignInActivity::class.java))
                        // Finishing removes onboarding from the back stack, so Back from sign-in
                        // does not return here.
                        finish()
                    }
                }
                        .show()
            }
        }
    }

    private fun prefillFromUser() {
        val imageUrl = ImageUrls.getSizedImageUrl(this, user?.icon?.uri)
        // With no icon URI, the take-photo drawable stays as the placeholder.
        Picasso.with(this).load(imageUrl).placeholder(R.drawable.ic_take_photo_community).into(btn_take_photo)
        et_attendee_company.setText(user?.company)
        et_attendee_position.setText(user?.position)
        tv_attendee_industry.text = user?.industry?.name
        txt_name.text = joinNames(user?.firstName, user?.lastName)
    }


    private fun validateAndSaveUser() {
        // The picture is checked first, and a blank URI counts as missing, so the user sees at
        // most one toast per tap.
        if (user!!.icon == null || user!!.icon.uri == null || user!!.icon.uri.isBlank()) {
            Toast.makeText(this, getString(R.string.community_blank_field_picture), Toast.LENGTH_SHORT).show()
            return
        }
        if (et_attendee_company.text.isEmpty()) {
            Toast.makeText(this, getString(R.string.community_blank_field_company), Toast.LENGTH_SHORT).show()
            return
        }
        // Company is stored before the position check, so a later failure still leaves the new
        // company on the in-memory user.
        user?.company = et_attendee_company.text.toString()

        if (et_attendee_position.text.isEmpty()) {
            Toast.makeText(this, getString(R.string.community_blank_field_position), Toast.LENGTH_SHORT).show()
            return
        }
        user?.position = et_attendee_position.text.toString()

        val industry = Industry()
        // With nothing picked, the user's current industry code is kept; the name comes from the
        // label.
        industry.code = getSelectedIndustry()?.code ?: user?.industry?.code
        // The name comes from the label text, which holds either the prefilled name or whatever
        // the label now shows.
        industry.name = tv_attendee_industry.text.toString()
        user?.industry = industry
        // Held outside the callback so onSuccess and onError can dismiss the dialog that onStart
        // created.
        var dialog: ProgressDialog? = null
        UpdateUserRequest.create(user, this, object : ResponseCallback<String>() {
            override fun onStart() {
                dialog = this@OnBoardingActivity.indeterminateProgressDialog(getString(R.string.progress_dialog_msg_processing))
                dialog?.setCancelable(false)
            }

            override fun onSuccess(result: String) {
                // The user is persisted only after the server accepts the update.
                AppPreferences.getInstance(this@OnBoardingActivity).saveUser(user)
                dialog?.dismiss()
                startActivity(Intent(this@OnBoardingActivity, MainActivityKt::class.java))
                finish()
            }

            override fun onError(errorMsg: String, errorCode: Int) {
                // On error the dialog closes, and the edited in-memory user stays on screen for
                // another try.
                dialog?.dismiss()
            }
        }).fetch()
    }

    override fun onImageUploaded(icon: Image) {
        // The uploaded icon satisfies the picture check in validateAndSaveUser().
        user?.icon = icon
    }

}

/*
 * Runs a settings screen with three buttons: change password, open the About screen, and log out.
 * The change-password dialog stores its three fields and its OK button in fragment properties, so
 * showChangePasswordDialog must run before validatePasswords, changePassword or the text watchers
 * read them. Pressing OK first checks the fields locally, then builds a PassphraseRequest,
 * attaches a result callback through ResponseHandler and hands the request to RequestDispatcher.
 * Logout asks for confirmation, signs out through ApiHelper, opens sign-in, finishes the host
 * activity and posts a LogoutEvent.
 */
package com.sollerix.android.attendee.ui.membership

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.api.ApiResult
import com.sollerix.android.attendee.api.PassphraseRequest
import com.sollerix.android.attendee.api.RequestDispatcher
import com.sollerix.android.attendee.api.ResponseHandler
import com.sollerix.android.attendee.network.ApiHelper
import com.sollerix.android.attendee.models.eventbus.LogoutEvent
import com.sollerix.android.attendee.ui.activities.AboutActivity
import com.sollerix.android.attendee.ui.activities.SignInActivity
import com.sollerix.android.attendee.ui.widget.LoginAgainDialogs
import kotlinx.android.synthetic.main.fragment_setting.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoLogger

class SettingFragment : BaseFragment(), View.OnClickListener, AnkoLogger {

    override fun initData() {

    }

    /**
     * These stay null until the dialog is first shown, and each new dialog replaces them, so
     * validation and every watcher read the most recent dialog's fields.
     */
    private var oldPasswordEdit: EditText? = null
    private var newPasswordEdit: EditText? = null
    private var confirmPasswordEdit: EditText? = null
    private var confirmButton: Button? = null

    override fun initViews() {
        // The non-null assertions require the fragment layout to be inflated before initViews
        // runs, otherwise the synthetic view lookups fail.
        btn_change_password!!.setOnClickListener(this)

        btn_about_ed!!.setOnClickListener(this)

        btn_logout!!.setOnClickListener(this)
    }

    override fun onStart() {
        super.onStart()

        // Setting the title in onStart reapplies it every time the fragment becomes visible again.
        hostActivity?.setTitle(getString(R.string.me_settings))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_change_password -> {
                showChangePasswordDialog()
            }
            R.id.btn_about_ed -> {
                startActivity(Intent(activity, AboutActivity::class.java))
            }
            R.id.btn_logout -> {
                showLogoutConfirm()
            }
        }
    }

    private fun showLogoutConfirm() {
        val builder = AlertDialog.Builder(hostActivity as Context)
        builder.setMessage(resources.getString(R.string.logout_confirm))
        builder.setNegativeButton(android.R.string.cancel, null)
        // Only the positive button logs out; the cancel button has a null listener, so it just
        // closes the dialog.
        builder.setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { di, i -> logout() })
        builder.create().show()
    }

    private fun logout() {
        ApiHelper.getInstance(hostActivity).logout()

        startActivity(Intent(activity, SignInActivity::class.java))
        hostActivity?.finish()

        EventBus.getDefault().post(LogoutEvent("logout"))
    }

    private fun showChangePasswordDialog() {
        val view = LayoutInflater.from(hostActivity).inflate(R.layout.dialog_change_password, null)
        oldPasswordEdit = view.findViewById(R.id.edt_old_password)
        newPasswordEdit = view.findViewById(R.id.edt_new_password1)
        confirmPasswordEdit = view.findViewById(R.id.edt_new_password2)
        newPasswordEdit!!.addTextChangedListener(PasswordWatcher(newPasswordEdit!!))
        oldPasswordEdit!!.addTextChangedListener(PasswordWatcher(oldPasswordEdit!!))
        confirmPasswordEdit!!.addTextChangedListener(PasswordWatcher(confirmPasswordEdit!!))

        val builder = AlertDialog.Builder(hostActivity as Context)
        builder.setTitle(resources.getString(R.string.change_password))
        builder.setCancelable(false)
        builder.setView(view)
        builder.setNegativeButton(android.R.string.cancel, null)
        // The OK listener is null here and attached to the button after show(), because the
        // builder's listener would close the dialog on every click, even when validation or the
        // server rejects the input.
        builder.setPositiveButton(android.R.string.ok, null)

        val dialog = builder.create()
        dialog.show()

        // Positive button stays disabled until all three fields are filled in
        confirmButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        confirmButton!!.isEnabled = false
        confirmButton!!.setOnClickListener {
            if (validatePasswords()) {
                changePassword(dialog)
            }
        }
    }

    private fun changePassword(dialog: AlertDialog) {
        val oldPassword = oldPasswordEdit!!.text.toString()
        val newPassword = newPasswordEdit!!.text.toString()

        val changePasswordRequest = PassphraseRequest(oldPassword, newPassword)
        // The callback is attached before the request is sent below. On success it shows a toast
        // and closes the dialog. A message containing -1007 opens the login-again dialog. A
        // message containing -1009 marks the old-password field with the incorrect-password error.
        // Any other failure shows a generic toast, and in every failure case the dialog stays open
        // for another try.
        ResponseHandler(changePasswordRequest, object : ApiResult.Callback {
            override fun onResult(response: ApiResult) {
                if (response.statusCode == 0) {
                    Toast.makeText(hostActivity, getString(R.string.change_password_success), Toast.LENGTH_LONG).show()

                    dialog.dismiss()
                } else {
                    if (response.msg.contains("-1007")) {
                        LoginAgainDialogs.showLoginAgainDialog(hostActivity)
                    } else if (response.msg.contains("-1009")) {
                        val errorMsg = getString(R.string.change_password_incorrect_old_password)
                        oldPasswordEdit!!.error = errorMsg
                        oldPasswordEdit!!.requestFocus()
                    } else {
                        Toast.makeText(hostActivity, getString(R.string.change_password_fail), Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
        RequestDispatcher.send(changePasswordRequest)
    }

    /**
     * The checks run in a fixed order, and the first failure sets an error on that field, focuses
     * it and returns false. For example, old "abcdefgh", new "12345678" and confirm "1234567" fail
     * the confirm length check with the too-short message and never reach the match check.
     */
    private fun validatePasswords(): Boolean {
        val oldPassword = oldPasswordEdit!!.text.toString()
        val newPassword = newPasswordEdit!!.text.toString()
        val confirmPassword = confirmPasswordEdit!!.text.toString()

        if (oldPassword.length < 8) {
            val errorMsg = getString(R.string.login_password_tooshort)
            oldPasswordEdit!!.error = errorMsg
            oldPasswordEdit!!.requestFocus()
            return false
        }

        if (newPassword.length < 8) {
            val errorMsg = getString(R.string.login_password_tooshort)
            newPasswordEdit!!.error = errorMsg
            newPasswordEdit!!.requestFocus()
            return false
        }

        if (confirmPassword.length < 8) {
            val errorMsg = getString(R.string.login_password_tooshort)
            confirmPasswordEdit!!.error = errorMsg
            confirmPasswordEdit!!.requestFocus()
            return false
        }

        if (newPassword != confirmPassword) {
            val errorMsg = getString(R.string.change_password_not_match)
            confirmPasswordEdit!!.error = errorMsg
            confirmPasswordEdit!!.requestFocus()
            return false
        }

        return true
    }


    /**
     * One instance is attached to each of the three fields, so editing any field updates the
     * shared OK button.
     */
    private inner class PasswordWatcher(private val editText: EditText) : TextWatcher {

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            // Any edit clears the error on this field alone, so a stale message does not outlast
            // the user's correction.
            editText.error = null
        }

        override fun afterTextChanged(editable: Editable) {
            val oldPassword = oldPasswordEdit!!.text.toString()
            val newPassword = newPasswordEdit!!.text.toString()
            val confirmPassword = confirmPasswordEdit!!.text.toString()

            // This enables OK once all three fields are non-empty, even if they are shorter than 8
            // characters; the length rules are checked only when OK is pressed.
            confirmButton!!.isEnabled = !oldPassword.isEmpty() && !newPassword.isEmpty() && !confirmPassword.isEmpty()
        }
    }

    companion object {
    }

    override fun getLayoutId2(): Int
        = R.layout.fragment_setting
}

/*
 * Raises an alert on the given activity that the user can only close with its one button. That
 * button calls logout on the API helper, opens the sign-in screen, finishes the current activity
 * and posts a logout event on the default bus. A null activity returns before any dialog is built.
 */
package com.sollerix.android.attendee.ui.widget

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.models.eventbus.LogoutEvent
import com.sollerix.android.attendee.network.ApiHelper
import com.sollerix.android.attendee.ui.activities.SignInActivity
import org.greenrobot.eventbus.EventBus

/**
 * Shown when the server answers that the session has expired (-1007): the user signs out and
 * signs in again, as the logout in the settings does.
 */
object LoginAgainDialogs {

    @JvmStatic
    fun showLoginAgainDialog(activity: Activity?) {
        val host = activity ?: return
        AlertDialog.Builder(host)
                .setMessage(R.string.login_again_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    ApiHelper.getInstance(host).logout()
                    host.startActivity(Intent(host, SignInActivity::class.java))
                    host.finish()
                    // The event is posted last, once this activity is already finishing, so
                    // subscribers react to a session that has already been logged out.
                    EventBus.getDefault().post(LogoutEvent("logout"))
                }
                .show()
    }
}

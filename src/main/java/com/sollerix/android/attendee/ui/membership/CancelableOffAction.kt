/*
 * Function object that switches off cancelation of any ProgressDialog it receives, so the back key
 * cannot cancel it.
 */
package com.sollerix.android.attendee.ui.membership

import android.app.ProgressDialog

object CancelableOffAction : (ProgressDialog) -> Unit {

    override fun invoke(progressDialog: ProgressDialog) {
        progressDialog.setCancelable(false)
    }

}

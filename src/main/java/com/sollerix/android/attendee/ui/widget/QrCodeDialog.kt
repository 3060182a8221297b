/*
 * Each time the dialog is created it inflates its layout and builds a sized image URL from the
 * stored user's id. Picasso then loads that URL into the image view, with a progress drawable
 * while loading and a failure drawable on error. Touches outside the dialog cancel it, and a tap
 * on the image dismisses it.
 */
package com.sollerix.android.attendee.ui.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.utils.AppPreferences
import com.sollerix.android.attendee.utils.ImageUrls
import com.squareup.picasso.Picasso

/**
 * Shows the signed-in user's QR code, the same image the membership cards load
 * ("/goto/user-<id>.png"). A tap anywhere closes it.
 */
class QrCodeDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_qr_code)
        setCanceledOnTouchOutside(true)

        // The id is read from the preferences in onCreate, so the dialog shows whichever user is
        // stored when it is created.
        val qrCodeUrl = ImageUrls.getSizedImageUrl(context, "/goto/user-" + AppPreferences.getInstance(context).user.id + ".png")
        val qrCodeImage = findViewById<ImageView>(R.id.img_qr_code)
        Picasso.with(context).load(qrCodeUrl).placeholder(R.drawable.progress_qr_code).error(R.drawable.ic_qr_code_failed).into(qrCodeImage)
        qrCodeImage.setOnClickListener { dismiss() }
    }
}

/*
 * Dialog button listener that dismisses the dialog whichever button was pressed; a null dialog
 * throws.
 */
package com.sollerix.android.attendee.ui.membership

import android.content.DialogInterface

object DismissListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }

}

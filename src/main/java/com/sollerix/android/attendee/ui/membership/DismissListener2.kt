/*
 * Dismisses the dialog for any button press, just as DismissListener does; a null dialog throws.
 */
package com.sollerix.android.attendee.ui.membership

import android.content.DialogInterface

object DismissListener2 : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }

}

// Stand-in for the Kotlin Android Extensions properties of layout fragment_edit_administrative (the compiler plugin that
// would generate them can't run from Maven here): one property per view id the app reads, on the
// Fragment (through its view), each a findViewById of that id.
package kotlinx.android.synthetic.main.fragment_edit_administrative

import android.support.v4.app.Fragment
import android.widget.EditText
import com.sollerix.android.attendee.R

/**
 * Throws without a fragment view, where the plugin's property gives null.
 */
val Fragment.edt_admin_email: EditText
    get() = view!!.findViewById(R.id.edt_admin_email)

val Fragment.edt_admin_first_name: EditText
    get() = view!!.findViewById(R.id.edt_admin_first_name)

val Fragment.edt_admin_last_name: EditText
    get() = view!!.findViewById(R.id.edt_admin_last_name)

val Fragment.edt_admin_phone: EditText
    get() = view!!.findViewById(R.id.edt_admin_phone)

val Fragment.edt_admin_position: EditText
    get() = view!!.findViewById(R.id.edt_admin_position)

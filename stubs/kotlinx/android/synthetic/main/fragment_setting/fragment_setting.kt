// Stand-in for the Kotlin Android Extensions properties of layout fragment_setting (the compiler plugin that
// would generate them can't run from Maven here): one property per view id the app reads, on the
// Fragment (through its view), each a findViewById of that id.
package kotlinx.android.synthetic.main.fragment_setting

import android.support.v4.app.Fragment
import android.view.View
import com.sollerix.android.attendee.R

/**
 * Throws without a fragment view; the plugin's property gives null.
 */
val Fragment.btn_about_ed: View
    get() = view!!.findViewById(R.id.btn_about_ed)

val Fragment.btn_change_password: View
    get() = view!!.findViewById(R.id.btn_change_password)

val Fragment.btn_logout: View
    get() = view!!.findViewById(R.id.btn_logout)

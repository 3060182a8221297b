// Stand-in for the Kotlin Android Extensions properties of layout fragment_me (the compiler plugin that
// would generate them can't run from Maven here): one property per view id the app reads, on the
// Fragment (through its view), each a findViewById of that id.
package kotlinx.android.synthetic.main.fragment_me

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sollerix.android.attendee.R

/**
 * Throws without a fragment view, where the plugin's property gives null, and never caches the
 * view it finds.
 */
val Fragment.btn_my_profile: View
    get() = view!!.findViewById(R.id.btn_my_profile)

val Fragment.btn_my_settings: View
    get() = view!!.findViewById(R.id.btn_my_settings)

val Fragment.btn_qr_code: View
    get() = view!!.findViewById(R.id.btn_qr_code)

val Fragment.img_user_icon: ImageView
    get() = view!!.findViewById(R.id.img_user_icon)

val Fragment.layout_me_access: View
    get() = view!!.findViewById(R.id.layout_me_access)

val Fragment.layout_me_membership: View
    get() = view!!.findViewById(R.id.layout_me_membership)

val Fragment.layout_me_organization: View
    get() = view!!.findViewById(R.id.layout_me_organization)

val Fragment.layout_me_subscriptions: View
    get() = view!!.findViewById(R.id.layout_me_subscriptions)

val Fragment.txt_user_location: TextView
    get() = view!!.findViewById(R.id.txt_user_location)

val Fragment.txt_user_name: TextView
    get() = view!!.findViewById(R.id.txt_user_name)

val Fragment.txt_user_position: TextView
    get() = view!!.findViewById(R.id.txt_user_position)

// Stand-in for the Kotlin Android Extensions properties of layout fragment_favorite (the compiler plugin that
// would generate them can't run from Maven here): one property per view id the app reads, on the
// Fragment (through its view), each a findViewById of that id.
package kotlinx.android.synthetic.main.fragment_favorite

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.sollerix.android.attendee.R

/**
 * Throws without a fragment view, where the plugin's property gives null.
 */
val Fragment.container_attendee: ViewGroup
    get() = view!!.findViewById(R.id.container_attendee)

val Fragment.hs_container_attendee: View
    get() = view!!.findViewById(R.id.hs_container_attendee)

val Fragment.layout_my_agenda: View
    get() = view!!.findViewById(R.id.layout_my_agenda)

val Fragment.layout_my_contact: View
    get() = view!!.findViewById(R.id.layout_my_contact)

val Fragment.rv_favorite_agenda: RecyclerView
    get() = view!!.findViewById(R.id.rv_favorite_agenda)

// Stand-in for the Kotlin Android Extensions properties of layout fragment_search_attendee (the compiler plugin that
// would generate them can't run from Maven here): one property per view id the app reads, on the
// Fragment (through its view), each a findViewById of that id.
package kotlinx.android.synthetic.main.fragment_search_attendee

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.sollerix.android.attendee.R

/**
 * Throws without a fragment view, where the plugin's property gives null.
 */
val Fragment.btn_image_back: View
    get() = view!!.findViewById(R.id.btn_image_back)

val Fragment.et_search_attendee: EditText
    get() = view!!.findViewById(R.id.et_search_attendee)

val Fragment.iv_search_delete_text: View
    get() = view!!.findViewById(R.id.iv_search_delete_text)

val Fragment.recycler_view_search_attendee: RecyclerView
    get() = view!!.findViewById(R.id.recycler_view_search_attendee)

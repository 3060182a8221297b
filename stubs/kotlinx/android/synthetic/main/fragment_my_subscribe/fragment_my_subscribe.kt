// Stand-in for the Kotlin Android Extensions properties of layout fragment_my_subscribe (the compiler plugin that
// would generate them can't run from Maven here): one property per view id the app reads, on the
// Fragment (through its view), each a findViewById of that id.
package kotlinx.android.synthetic.main.fragment_my_subscribe

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import com.sollerix.android.attendee.R

/**
 * Throws without a fragment view; the plugin's gives null.
 */
val Fragment.recycler_view: RecyclerView
    get() = view!!.findViewById(R.id.recycler_view)

// Stand-in for the Kotlin Android Extensions properties of layout fragment_attendee_list (the compiler plugin that
// would generate them can't run from Maven here): one property per view id the app reads, on the
// Fragment (through its view), each a findViewById of that id.
package kotlinx.android.synthetic.main.fragment_attendee_list

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.utils.QuickIndexBar

/**
 * Throws without a fragment view, where the plugin's property gives null.
 */
val Fragment.quick_index_bar: QuickIndexBar
    get() = view!!.findViewById(R.id.quick_index_bar)

val Fragment.recycler_view: RecyclerView
    get() = view!!.findViewById(R.id.recycler_view)

val Fragment.refresh_layout: SmartRefreshLayout
    get() = view!!.findViewById(R.id.refresh_layout)

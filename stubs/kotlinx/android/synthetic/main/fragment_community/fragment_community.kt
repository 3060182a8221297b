// Stand-in for the Kotlin Android Extensions properties of layout fragment_community (the compiler plugin that
// would generate them can't run from Maven here): one property per view id the app reads, on the
// Fragment (through its view), each a findViewById of that id.
package kotlinx.android.synthetic.main.fragment_community

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sollerix.android.attendee.R

/**
 * Throws without a fragment view, where the plugin's property gives null.
 */
val Fragment.btn_view_all: View
    get() = view!!.findViewById(R.id.btn_view_all)

val Fragment.recycler_view_event_directory: RecyclerView
    get() = view!!.findViewById(R.id.recycler_view_event_directory)

val Fragment.refresh_layout: SmartRefreshLayout
    get() = view!!.findViewById(R.id.refresh_layout)

val Fragment.rv_memebership: RecyclerView
    get() = view!!.findViewById(R.id.rv_memebership)

val Fragment.txt_ed_title: View
    get() = view!!.findViewById(R.id.txt_ed_title)

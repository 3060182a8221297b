// Stand-in for the Kotlin Android Extensions properties of layout fragment_membership_directory_container (the compiler plugin that
// would generate them can't run from Maven here): one property per view id the app reads, on the
// Fragment (through its view), each a findViewById of that id.
package kotlinx.android.synthetic.main.fragment_membership_directory_container

import android.support.v4.app.Fragment
import android.view.View
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.ui.widget.PagingViewPager

/**
 * Throws without a fragment view, where the plugin's property gives null, and never caches the
 * view it finds.
 */
val Fragment.btn_companies_directory: View
    get() = view!!.findViewById(R.id.btn_companies_directory)

val Fragment.btn_individuals_directory: View
    get() = view!!.findViewById(R.id.btn_individuals_directory)

val Fragment.btn_join_membership: View
    get() = view!!.findViewById(R.id.btn_join_membership)

val Fragment.row_buttons: View
    get() = view!!.findViewById(R.id.row_buttons)

val Fragment.row_no_result: View
    get() = view!!.findViewById(R.id.row_no_result)

val Fragment.tv_interested_in_membership: View
    get() = view!!.findViewById(R.id.tv_interested_in_membership)

val Fragment.vp_md_directory_container: PagingViewPager
    get() = view!!.findViewById(R.id.vp_md_directory_container)

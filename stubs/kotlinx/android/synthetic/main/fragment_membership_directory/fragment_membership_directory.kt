// Stand-in for the Kotlin Android Extensions properties of layout fragment_membership_directory (the compiler plugin that
// would generate them can't run from Maven here): one property per view id the app reads, on the
// Fragment (through its view), each a findViewById of that id.
package kotlinx.android.synthetic.main.fragment_membership_directory

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.utils.QuickIndexBar

/**
 * Throws without a fragment view, where the plugin's property gives null.
 */
val Fragment.btn_search_membership_directory: TextView
    get() = view!!.findViewById(R.id.btn_search_membership_directory)

val Fragment.md_index_bar: QuickIndexBar
    get() = view!!.findViewById(R.id.md_index_bar)

val Fragment.recyclerview_directory: RecyclerView
    get() = view!!.findViewById(R.id.recyclerview_directory)

val Fragment.txt_corporate_letter_index: TextView
    get() = view!!.findViewById(R.id.txt_corporate_letter_index)

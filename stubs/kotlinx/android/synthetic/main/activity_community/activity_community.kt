// Stand-in for the Kotlin Android Extensions properties of layout activity_community (the compiler plugin that
// would generate them can't run from Maven here): one property per view id the app reads, on the
// Activity, each a findViewById of that id.
package kotlinx.android.synthetic.main.activity_community

import android.app.Activity
import android.support.v4.view.ViewPager
import android.view.View
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.ui.widget.StatefulLayout

/**
 * Searches again on every read, whereas the plugin's properties cache each view they find.
 */
val Activity.btn_full_list: View
    get() = findViewById(R.id.btn_full_list)

val Activity.btn_marked_list: View
    get() = findViewById(R.id.btn_marked_list)

val Activity.stateful: StatefulLayout?
    get() = findViewById(R.id.stateful)

val Activity.viewpager: ViewPager
    get() = findViewById(R.id.viewpager)

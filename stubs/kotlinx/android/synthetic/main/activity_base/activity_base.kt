// Stand-in for the Kotlin Android Extensions properties of layout activity_base (the compiler plugin that
// would generate them can't run from Maven here): one property per view id the app reads, on the
// Activity, each a findViewById of that id.
package kotlinx.android.synthetic.main.activity_base

import android.app.Activity
import android.view.View
import com.sollerix.android.attendee.R

/**
 * Searches again on each read; the plugin caches views.
 */
val Activity.line_activity_base_top: View
    get() = findViewById(R.id.line_activity_base_top)

// Stand-in for the Kotlin Android Extensions properties of layout activity_complete_user_info (the compiler plugin that
// would generate them can't run from Maven here): one property per view id the app reads, on the
// Activity, each a findViewById of that id.
package kotlinx.android.synthetic.main.activity_complete_user_info

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.sollerix.android.attendee.R

/**
 * Searches again on every read, whereas the plugin's properties cache each view they find.
 */
val Activity.btn_take_photo: ImageView
    get() = findViewById(R.id.btn_take_photo)

val Activity.btn_view_community: TextView
    get() = findViewById(R.id.btn_view_community)

val Activity.et_attendee_company: EditText
    get() = findViewById(R.id.et_attendee_company)

val Activity.et_attendee_position: EditText
    get() = findViewById(R.id.et_attendee_position)

val Activity.tv_attendee_industry: TextView
    get() = findViewById(R.id.tv_attendee_industry)

val Activity.txt_name: TextView
    get() = findViewById(R.id.txt_name)

val Activity.txt_page_desc: TextView
    get() = findViewById(R.id.txt_page_desc)

val Activity.txt_page_title: TextView
    get() = findViewById(R.id.txt_page_title)

/*
 * Shows a fixed "community inactive" screen. On create it fills the StatefulLayout with an error
 * image, title and message, and the error's action hides that layout and closes the activity. The
 * toolbar home button also leaves the screen.
 */
package com.sollerix.android.attendee.ui.activitiesKt

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.ui.widget.StatefulLayout

class EventDirectoryInactiveActivity : ToolbarActivity(), View.OnClickListener {

    override fun getLayoutResId() = R.layout.activity_event_directory_inactive

    override fun getFragmentContainerId() = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showInactiveState()

        title = getString(R.string.community_event_community)
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            android.R.id.home -> {
                finish()
            }
        }
    }

    private fun showInactiveState() {
        findViewById<StatefulLayout>(R.id.stateful)?.apply {
            showError(R.drawable.ic_event_directory_inactive,
                    getString(R.string.community_inactivity_title),
                    getString(R.string.community_inactivity_content),
                    object: View.OnClickListener {
                        override fun onClick(view: View?) {
                            // Looks the layout up again through the activity, because `this`
                            // inside the anonymous listener refers to the listener.
                            this@EventDirectoryInactiveActivity.findViewById<StatefulLayout>(R.id.stateful)?.hide()
                            finish()
                        }
                    })
        }
    }

    /**
     * Home calls onBackPressed, and the item is still passed to the superclass afterwards.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

}

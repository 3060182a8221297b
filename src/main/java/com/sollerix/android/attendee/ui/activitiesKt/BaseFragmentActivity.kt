/*
 * Subclasses supply the layout and container ids. onCreate inflates the layout and wires the
 * toolbar, and replaceFragment swaps the container's content and sets the title in one call.
 */
package com.sollerix.android.attendee.ui.activitiesKt

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import com.sollerix.android.attendee.R

/**
 * An [AppCompatActivity] that shows one [Fragment] at a time in its container, with the
 * layout's R.id.toolbar (if any) as the action bar.
 */
abstract class BaseFragmentActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    abstract fun getFragmentContainerId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // The nullable type lets a layout without a toolbar work; then no action bar is set and no
        // up arrow is shown.
        val toolbar = findViewById<Toolbar?>(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    fun replaceFragment(fragment: Fragment, title: String) {
        setTitle(title)
        // replace removes any fragment already in the container, and nothing goes on the back
        // stack, so Back leaves the activity instead of returning to the previous fragment.
        supportFragmentManager.beginTransaction().replace(getFragmentContainerId(), fragment).commit()
    }
}

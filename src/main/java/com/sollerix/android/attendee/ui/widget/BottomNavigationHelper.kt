/*
 * Shows every label at all times and turns off horizontal item shifting, so items keep their
 * places when one is selected.
 */
package com.sollerix.android.attendee.ui.widget

import android.support.design.bottomnavigation.LabelVisibilityMode
import android.support.design.widget.BottomNavigationView

/**
 * Keeps every item of a [BottomNavigationView] labelled and in place, also with more than three
 * items.
 */
object BottomNavigationHelper {

    @JvmStatic
    fun disableShiftMode(view: BottomNavigationView) {
        view.labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
        view.isItemHorizontalTranslationEnabled = false
    }
}

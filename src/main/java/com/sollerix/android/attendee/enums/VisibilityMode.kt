/*
 * Declares two visibility constants, Show and Hide.
 */
package com.sollerix.android.attendee.enums

enum class VisibilityMode {
    Show,
    Hide,
}

/*
 * Captures the generic list type so Gson can parse cached directory JSON.
 */
package com.sollerix.android.attendee.ui.membership

import com.sollerix.android.attendee.bean.MembershipDirectory
import com.google.gson.reflect.TypeToken

class MembershipDirectoryListToken : TypeToken<ArrayList<MembershipDirectory>>()

package com.sollerix.android.attendee.ui.membership

import com.sollerix.android.attendee.bean.MembershipDirectory
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

// Captures the generic list type for Gson deserialization
internal class MembershipDirectoryListType : TypeToken<ArrayList<MembershipDirectory>>()

// Stand-in for Anko's logging (org.jetbrains.anko.AnkoLogger and its log functions), not served by any registry:
// a class that implements AnkoLogger logs through android.util.Log under its own simple name.
package org.jetbrains.anko

import android.util.Log

interface AnkoLogger

private val AnkoLogger.loggerTag: String
    get() = javaClass.simpleName

/**
 * Anko checks Log.isLoggable first; both calls here always log.
 */
fun AnkoLogger.debug(message: Any?) {
    Log.d(loggerTag, message.toString())
}

fun AnkoLogger.error(message: Any?) {
    Log.e(loggerTag, message.toString())
}

// Stand-in for Anko's dialog helpers (org.jetbrains.anko: alert, AlertBuilder, progressDialog,
// indeterminateProgressDialog), not served by any registry. alert() fills an AlertBuilder made by the given
// factory (e.g. appcompat.v7.Appcompat); the progress dialogs are shown at once and returned for dismissing.
package org.jetbrains.anko

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface

/**
 * Declares only a few of Anko's AlertBuilder members, so icons, custom views and item lists are
 * missing here.
 */
interface AlertBuilder<out D : DialogInterface> {
    var title: CharSequence
    var message: CharSequence
    var isCancelable: Boolean

    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)

    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)

    fun show(): D
}

typealias AlertBuilderFactory<D> = (Context) -> AlertBuilder<D>

fun <D : DialogInterface> Context.alert(
        factory: AlertBuilderFactory<D>,
        message: String,
        title: String? = null,
        init: (AlertBuilder<D>.() -> Unit)? = null
): AlertBuilder<D> {
    val builder = factory(this)
    if (title != null) {
        builder.title = title
    }
    builder.message = message
    init?.invoke(builder)
    return builder
}

/** A shown dialog with a horizontal progress bar. */
fun Context.progressDialog(
        message: CharSequence? = null,
        title: CharSequence? = null,
        init: (ProgressDialog.() -> Unit)? = null
): ProgressDialog = showProgress(false, message, title, init)

/** A shown dialog with a spinning progress indicator. */
fun Context.indeterminateProgressDialog(
        message: CharSequence? = null,
        title: CharSequence? = null,
        init: (ProgressDialog.() -> Unit)? = null
): ProgressDialog = showProgress(true, message, title, init)

private fun Context.showProgress(
        indeterminate: Boolean,
        message: CharSequence?,
        title: CharSequence?,
        init: (ProgressDialog.() -> Unit)?
): ProgressDialog = ProgressDialog(this).apply {
    isIndeterminate = indeterminate
    if (!indeterminate) {
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
    }
    if (message != null) {
        setMessage(message)
    }
    if (title != null) {
        setTitle(title)
    }
    init?.invoke(this)
    show()
}

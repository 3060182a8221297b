/*
 * Base fragment that inflates a layout chosen by a subclass, finds an optional StatefulLayout
 * inside it and then runs the subclass's setup hooks. onAttach keeps the host only when it is a
 * ToolbarActivity. onCreateView inflates getLayoutId() and looks up R.id.stateful, and
 * onViewCreated then calls initViews followed by initData. The show helpers route status screens
 * through the stateful layout and do nothing when there is none. A progress dialog is held in a
 * private field and is dismissed in onDestroyView.
 */
package com.sollerix.android.attendee.ui.membership

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.ui.activitiesKt.ToolbarActivity
import com.sollerix.android.attendee.ui.widget.StatefulLayout

abstract class BaseFragment : Fragment() {

    /**
     * The JvmName rename keeps the generated getter from clashing on the JVM with the explicit
     * getHostActivity() function declared below.
     */
    @get:JvmName("hostActivityOrNull")
    var hostActivity: ToolbarActivity? = null
        private set

    @get:JvmName("statefulLayoutOrNull")
    var statefulLayout: StatefulLayout? = null
        private set

    // Subclasses read these two through the getter names as well.
    fun getHostActivity(): ToolbarActivity? = hostActivity

    fun getStatefulLayout(): StatefulLayout? = statefulLayout

    private var progressDialog: ProgressDialog? = null

    // Subclasses name their layout either getLayoutId or getLayoutId2.
    @LayoutRes
    open fun getLayoutId(): Int = getLayoutId2()

    @LayoutRes
    open fun getLayoutId2(): Int = 0

    /**
     * Runs from onViewCreated before initData, so views are already bound when data loading
     * starts.
     */
    abstract fun initViews()

    // Subclasses load their data either in initData or in loadData.
    open fun initData() = loadData()

    open fun loadData() {}

    // The fragment's view; throws when called outside onCreateView..onDestroyView.
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    fun isViewReady(): Boolean = view != null

    // Views found through findViewById; subclasses that cache lookups override both.
    open fun findViewById(@IdRes id: Int): View? = view?.findViewById(id)

    open fun clearCachedViews() {}

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A host of any other type leaves hostActivity null, so the home-button handling below
        // does nothing.
        if (context is ToolbarActivity) {
            hostActivity = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Options-menu callbacks are only delivered to this fragment with this flag set, including
        // the home item handled below.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutId(), container, false)

        // The nullable cast lets a layout without R.id.stateful leave statefulLayout null; the
        // show helpers then become no-ops through their safe calls.
        statefulLayout = view.findViewById(R.id.stateful) as StatefulLayout?

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()

        initData()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The home/up item triggers the host's back handling, but the result of super is still
        // returned for every item.
        if (item?.itemId == android.R.id.home) {
            hostActivity?.onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    internal fun showLoading() {
        statefulLayout?.showLoading()
    }

    internal fun showError(resId: Int, title: String, message: String) {
        statefulLayout?.showError(resId, title, message)
    }

    fun showEmpty(resId: Int, title: String, message: String) {
        statefulLayout?.showError(resId, title, message)
    }

    fun showContent() {
        // Hiding the stateful overlay is what reveals the normal content.
        statefulLayout?.hide()
    }

    internal fun showNoNetwork(onClickListener: View.OnClickListener) {
        // The listener is attached to the error screen's button, for example so the caller can
        // retry.
        statefulLayout?.showError(
            drawableId = R.drawable.ic_no_network,
            title = getString(R.string.no_network_title),
            message = getString(R.string.no_network_content),
            listener = onClickListener,
            buttonText = getString(R.string.no_network_btn_txt)
        )
    }

    internal fun showProgress(message: String, isCancellable: Boolean) {
        showProgressDialog(message, isCancellable)
    }

    /**
     * This can be called when no dialog is showing, and clearing the field lets a later show
     * create a fresh dialog.
     */
    internal fun dismissProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    // A null message shows a bare circular spinner; an empty one falls back to the default loading text.
    private fun showProgressDialog(message: String?, isCancellable: Boolean) {
        // Each call builds a new dialog and overwrites the field, so dismissProgress only reaches
        // the latest one.
        progressDialog = ProgressDialog(hostActivity)
        progressDialog!!.isIndeterminate = true
        progressDialog!!.show()
        progressDialog!!.setCancelable(isCancellable)
        progressDialog!!.setCanceledOnTouchOutside(isCancellable)
        if (message == null) {
            progressDialog!!.window!!.setBackgroundDrawableResource(R.color.transparency)
            progressDialog!!.setContentView(R.layout.progressbar_circular)
        } else {
            // For example, "" shows the string R.string.process_dialog_loading, while "Saving" is
            // shown as given.
            when (message) {
                "" -> progressDialog!!.setMessage(requireContext().getString(R.string.process_dialog_loading))
                else                    -> progressDialog!!.setMessage(message)
            }
        }
        progressDialog!!.show()
    }

    override fun onDestroyView() {
        // The dialog is dismissed before super so it does not outlive the fragment's view.
        dismissProgress()
        super.onDestroyView()
    }
}

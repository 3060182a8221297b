/*
 * Shows an event's attendee directory as a list with sticky letter headers and a letter index bar,
 * and handles taps and favorite toggles on its rows. Loading runs in two steps: initData fetches
 * the registration form, and on success loadAttendees fetches the attendees, derives which profile
 * fields to show and hands both to the host AttendeeActivity. The host activity holds the shared
 * state: the event, the current user, the attendee list and the field-visibility map. The list is
 * drawn by showAttendees, which runs when an UpdateAttendeeListEvent arrives on the default
 * EventBus. Favorite changes go to the server first and, on success, update the model and post an
 * UpdateAttendeeEvent.
 */
package com.sollerix.android.attendee.ui.membership

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import com.sollerix.android.attendee.AppConstants
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.request.AttendeeSearchRequest
import com.sollerix.android.attendee.request.MarkFavoriteRequest
import com.sollerix.android.attendee.request.RegistrationFormRequest
import com.sollerix.android.attendee.request.UnmarkFavoriteRequest
import com.sollerix.android.attendee.enums.AccountType
import com.sollerix.android.attendee.models.Attendee
import com.sollerix.android.attendee.models.RegistrationForm
import com.sollerix.android.attendee.models.eventbus.UpdateAttendeeEvent
import com.sollerix.android.attendee.models.eventbus.UpdateAttendeeListEvent
import com.sollerix.android.attendee.ui.activitiesKt.AttendeeActivity
import com.sollerix.android.attendee.ui.activitiesKt.AttendeeProfileActivity
import com.sollerix.android.attendee.ui.adapter.AttendeeListAdapter
import com.sollerix.android.attendee.ui.widget.DirectoryFieldBuilder
import com.sollerix.android.attendee.ui.widget.DividerItemDecoration
import com.sollerix.android.attendee.utils.QuickIndexBar
import kotlinx.android.synthetic.main.fragment_attendee_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.indeterminateProgressDialog

/**
 * The fragment is its own listener for the adapter's row-click and favorite callbacks, and it is
 * open so subclasses can extend it.
 */
open class AttendeeListFragment : BaseFragment(), AttendeeListAdapter.OnItemClickListener, AttendeeListAdapter.OnFavoriteAddListener, AttendeeListAdapter.OnFavoriteRemoveListener {

   override fun getLayoutId2(): Int = R.layout.fragment_attendee_list

   companion object {
        fun newInstance(): AttendeeListFragment {
            return AttendeeListFragment()
        }
    }

    private var layoutManager: LinearLayoutManager? = null
    private var adapter: AttendeeListAdapter? = null
    private var decoration: ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration? = null
    private var attendeeActivity: AttendeeActivity? = null
    private var registrationForm: RegistrationForm? = null

   /**
    * Protected read-only views of the private fields, for subclasses and for the anonymous
    * index-bar listener.
    */
   protected val attendeeAdapter get() = adapter
   protected val activityRef get() = attendeeActivity

   override fun onAttach(context: Context?) {
       super.onAttach(context)

       // If the host is not an AttendeeActivity, attendeeActivity stays null, and the !! uses below
       // throw.
       if (context is AttendeeActivity) {
           attendeeActivity = context
       }
   }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is paired with the unregister in onDestroy, so the subscriber stays registered from
        // creation until destruction.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

   override fun initViews() {
        layoutManager = LinearLayoutManager(hostActivity)
        recycler_view?.isNestedScrollingEnabled = false
        recycler_view?.layoutManager = layoutManager!!
        recycler_view?.addItemDecoration(DividerItemDecoration(hostActivity, LinearLayoutManager.VERTICAL))
        recycler_view?.itemAnimator = DefaultItemAnimator()

        // Finds the first attendee in the activity's list whose index letter matches the touched
        // letter, then scrolls so that letter's first adapter row is at the top. It stops after
        // the first match, so at most one scroll happens per letter; letters with no attendee do
        // nothing.
        quick_index_bar.setOnLetterChangeListener(object : QuickIndexBar.OnLetterChangeListener {
            override fun onLetterChanged(letter: String) {
                for (attendee in activityRef!!.attendees) {
                    if (letter == attendee.indexLetter) {
                        // If no adapter exists yet this falls back to 0 and scrolls to the top; a
                        // -1 from the adapter means no row, and no scroll is done.
                        var position = attendeeAdapter?.getPositionForLetter(attendee.indexLetter) ?: 0
                        if (position != -1) {
                            layoutManager?.scrollToPositionWithOffset(position, 0)
                        }
                        return
                    }
                }
            }

            override fun onLetterReleased() {

            }
        })

        // Pull-to-refresh reruns the whole two-step load, form first, and load-more is turned off.
        refresh_layout.setEnableLoadmore(false)
       refresh_layout.setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener { initData() })
    }

    override fun onResume() {
        super.onResume()
        hostActivity?.title = hostActivity?.getString(R.string.community)
    }

   override fun initData() {
       loadRegistrationForm()
    }

    @Subscribe
    open fun updateAttendeeList(event: UpdateAttendeeListEvent) {
        showAttendees(attendeeActivity!!.attendees)
    }

   private fun loadRegistrationForm() {
        // Both the activity and its event must be present here, or this throws.
        val event = attendeeActivity!!.getEvent()!!
       RegistrationFormRequest.create(event.id, hostActivity, object : ResponseCallback<RegistrationForm>() {
            override fun onStart() {
               // The full-screen loading state is shown only for a first load; during a pull
               // refresh, the refresh header is the only indicator.
               if (!refresh_layout.isRefreshing()) {
                   statefulLayout?.showLoading()
               }
            }

            override fun onSuccess(result: RegistrationForm) {
                // The form is stored before the attendee request because updateFieldVisibility
                // reads it when that request succeeds.
                registrationForm = result
                loadAttendees()
            }

            override fun onError(errorMsg: String, errorCode: Int) {
                statefulLayout?.hide()
               refresh_layout.finishRefresh()
            }
        }).fetch()
    }

   private fun loadAttendees() {
        val event = attendeeActivity?.getEvent()!!
       AttendeeSearchRequest.create("", 0, event.id, false, hostActivity as Context, object : ResponseCallback<List<Attendee>>() {
            override fun onStart() {

            }

            override fun onSuccess(result: List<Attendee>) {
                // Visibility is set before the list is handed to the activity, so a showAttendees
                // run that follows reads the current flags when it builds the adapter.
                updateFieldVisibility()
                activityRef?.setAttendees(result)
                statefulLayout?.hide()
               refresh_layout?.finishRefresh()
            }

            // On failure, the list already on screen is left unchanged; only the loading
            // indicators are cleared.
            override fun onError(errorMsg: String?, errorCode: Int) {
                statefulLayout?.hide()
               refresh_layout?.finishRefresh()
            }
        }).send()
    }

    // Attendees whose index letter is outside A-Z are grouped under "#" at the end of the list
    private fun sortByIndexLetter(list: MutableList<Attendee>) {
        // This is a lexicographic String comparison. For index letters B, 1, A and é, the letters
        // 1 and é fail the test, are renamed "#" and moved to the end in their original order,
        // giving B, A, #, #. Other entries keep their order and are not sorted here.
        val special = list.filterNot { it.indexLetter >= "A" && it.indexLetter <= "Z" }.toList()
        special.forEach {
            it.indexLetter = "#"
        }
        list.removeAll(special)
        list.addAll(special)
    }

   private fun updateFieldVisibility() {
        var imageVisible = false
        var companyVisible = false
        var positionVisible = false

        // Only fields whose category is BASIC and whose key is image, company or position count.
        // Each flag stays false unless such a field is among the resolved visible fields.
        DirectoryFieldBuilder(attendeeActivity?.getEvent()?.eventDirectorySetting, registrationForm).resolveVisibleFields().forEach {
            val fieldCategory = it.fieldCategory
            if (fieldCategory != null) {
                if (fieldCategory == AccountType.BASIC) {
                    if (it.key == "image") {
                        imageVisible = true
                    } else if (it.key == "company") {
                        companyVisible = true
                    } else if (it.key == "position") {
                        positionVisible = true
                    }
                }
            }
        }
        // The map always carries all three keys, so the adapter can look up each one.
        attendeeActivity?.setFieldVisibility(mapOf("image" to imageVisible, "company" to companyVisible, "position" to positionVisible))
    }

   fun showAttendees(list: MutableList<Attendee>) {
        // This mutates the passed list in place, renaming and moving entries, and that list is the
        // activity's own list when called from updateAttendeeList.
        sortByIndexLetter(list)
        // The first call builds the adapter and the sticky-header decoration, which needs the
        // adapter for its headers. Later calls only swap the data and redraw.
        if (adapter == null) {
            adapter = AttendeeListAdapter(
                    attendeeActivity?.getFieldVisibility()!!,
                    attendeeActivity?.getCurrentAttendee()!!,
                    hostActivity as Context,
                    list
            )
            adapter?.setOnItemClickListener(this)
            adapter?.setOnFavoriteAddListener(this)
            adapter?.setOnFavoriteRemoveListener(this)
            decoration = ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration(adapter)
            recycler_view.adapter = adapter
           // Index 1 places the sticky headers after the divider decoration added in initViews.
           recycler_view.addItemDecoration(decoration!!, 1)
        } else {
            adapter?.attendees = list
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onItemClick(attendee: Attendee) {
        val intent = Intent(hostActivity, AttendeeProfileActivity::class.java)
        // The profile screen gets the attendee and event through these static AppConstants fields,
        // not intent extras, so they must be set before startActivity.
        AppConstants.currentAttendee = attendee
        AppConstants.currentEvent = attendeeActivity!!.getEvent()
        val attendeeId = attendee.id
        // When the tapped row is the signed-in user, that user's version is copied onto the row's
        // attendee (0 if missing), and the screen is opened in own-profile mode.
        if (attendeeId == attendeeActivity?.getCurrentAttendee()?.id) {
            attendee.version = attendeeActivity?.getCurrentAttendee()?.version ?: 0
            intent.putExtra("is_my_profile", true)
        }
        hostActivity?.startActivity(intent)
    }

    override fun onFavoriteAdded(attendee: Attendee) {
        // The callback captures the dialog, creates it as non-cancelable in onStart and dismisses
        // it on success or error.
        var dialog: ProgressDialog? = null
        val event = attendeeActivity!!.getEvent()!!
        MarkFavoriteRequest.create(event.id, attendee.id, hostActivity as Context, object : ResponseCallback<Boolean>() {
            override fun onStart() {
                dialog = hostActivity?.indeterminateProgressDialog(getString(R.string.process_dialog_loading))
                dialog?.setCancelable(false)
            }

            override fun onSuccess(result: Boolean?) {
                // The local flag changes only after the server confirms; the posted event tells
                // other subscribers about the changed attendee.
                attendee.isFavorite = true
                EventBus.getDefault().post(UpdateAttendeeEvent(attendee))
                dialog?.dismiss()
            }

            override fun onError(errorMsg: String?, errorCode: Int) {
                dialog?.dismiss()
            }
        }).send()
    }

    override fun onFavoriteRemoved(attendee: Attendee) {
        var dialog: ProgressDialog? = null
        val event = attendeeActivity!!.getEvent()!!
        UnmarkFavoriteRequest.create(event.id, attendee.id, hostActivity as Context, object : ResponseCallback<Boolean>() {
            override fun onStart() {
                dialog = hostActivity?.indeterminateProgressDialog(getString(R.string.process_dialog_loading))
                dialog?.setCancelable(false)
            }

            override fun onSuccess(result: Boolean?) {
                // This mirrors onFavoriteAdded: the flag is cleared only after the unmark request
                // succeeds, and an error leaves the attendee unchanged.
                attendee.isFavorite = false
                EventBus.getDefault().post(UpdateAttendeeEvent(attendee))
                dialog?.dismiss()
            }

            override fun onError(errorMsg: String?, errorCode: Int) {
                dialog?.dismiss()
            }
        }).send()
    }
}

/*
 * Decides which screen to open when a user enters an event's attendee directory.
 * loadEventDirectorySetting starts a chain of three requests (directory setting, registration
 * form, current attendee), and each success starts the next one. A single progress dialog is
 * created at the start of the chain, and it is dismissed on any error or once routing has run.
 * Routing first compares the setting's available time with the event start. It then checks
 * directory membership and the attendee's profile fields against the registration form. The
 * chain's results are held in fields read by the later steps, so openAttendeeScreen expects
 * registrationForm to have been loaded before it runs.
 */
package com.sollerix.android.attendee.ui.widget

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import com.sollerix.android.attendee.AppConstants
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.enums.ReminderTiming
import com.sollerix.android.attendee.models.Attendee
import com.sollerix.android.attendee.models.Event
import com.sollerix.android.attendee.models.EventDirectorySetting
import com.sollerix.android.attendee.models.RegistrationForm
import com.sollerix.android.attendee.models.eventbus.FetchAttendeeListEvent
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.request.AttendeeListRequest3
import com.sollerix.android.attendee.request.AttendeeUpdateRequest
import com.sollerix.android.attendee.request.EventDirectoryRequest3
import com.sollerix.android.attendee.request.RegistrationFormRequest
import com.sollerix.android.attendee.ui.activitiesKt.AttendeeActivity
import com.sollerix.android.attendee.ui.activitiesKt.EventDirectoryInactiveActivity
import com.sollerix.android.attendee.ui.activitiesKt.RegCommunityInfoActivity
import com.sollerix.android.attendee.utils.isAfterCutoff
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.progressDialog
import org.joda.time.DateTime

/**
 * One navigation run for one event; the private fields are filled in order by the request chain
 * and read by the routing methods.
 */
class EventDirectoryNavigator(val context: Context, val event: Event) {
    private var registrationForm: RegistrationForm? = null
    private var attendee: Attendee? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Recomputed from the registration form on every openAttendeeScreen call.
     */
    private var hasImageField = false
    private var hasCompanyField = false
    private var hasPositionField = false

    /**
     * Entry point; the dialog opened in onStart stays up through the next two requests, whose own
     * onStart bodies are empty.
     */
    fun loadEventDirectorySetting() {
        EventDirectoryRequest3.factory.create(event.id, context, object : ResponseCallback<EventDirectorySetting>() {
            override fun onStart() {
                progressDialog = context.progressDialog(context.getString(R.string.process_dialog_loading)) {
                    setCancelable(false)
                }
            }

            override fun onSuccess(result: EventDirectorySetting) {
                // Stored on the event because routeByAvailableTime and openAttendeeScreen read
                // availableTime and visibilityFields from it.
                event.eventDirectorySetting = result
                loadRegistrationForm()
            }

            override fun onError(errorMsg: String, i: Int) {
                progressDialog?.dismiss()
            }
        }).send()
    }

    private fun loadRegistrationForm() {
        RegistrationFormRequest.create(event.id, context, object : ResponseCallback<RegistrationForm>() {
            override fun onSuccess(registrationForm: RegistrationForm) {
                this@EventDirectoryNavigator.registrationForm = registrationForm
                loadAttendee()
            }

            override fun onError(errorMsg: String, i: Int) {
                progressDialog?.dismiss()
            }

            override fun onStart() {
            }
        }).fetch()
    }

    private fun loadAttendee() {
        AttendeeListRequest3.factory.create(event.id, context, object : ResponseCallback<Attendee>() {
            // A null attendee is kept as is and later routes to the purchase dialog.
            override fun onSuccess(attendee: Attendee?) {
                this@EventDirectoryNavigator.attendee = attendee
                // Routing runs before the dismiss, so the dialog is still up while the next
                // activity or alert starts.
                routeByAvailableTime()
                progressDialog?.dismiss()
            }

            override fun onError(s: String?, i: Int) {
                progressDialog?.dismiss()
            }

            override fun onStart() {
            }
        }).request()
    }

    private fun routeByAvailableTime() {
        // An availableTime that names no enum constant makes valueOf throw
        // IllegalArgumentException, so unknown values behave like AfterPublished.
        val reminderTiming =
                try {
                    ReminderTiming.valueOf(event.eventDirectorySetting.availableTime)
                } catch (e: IllegalArgumentException) {
                    ReminderTiming.AfterPublished
                }
        when (reminderTiming) {
            ReminderTiming.AfterPublished -> openAttendeeScreen()

            ReminderTiming.OneWeekBefore ->
                event.absStartDateTime.apply {
                    // apply is inline, so this return exits routeByAvailableTime itself; when
                    // isAfterCutoff rejects the start time, the inactive screen opens whatever the
                    // current time.
                    if (!isAfterCutoff(this)) {
                        openInactiveScreen()
                        return
                    }

                    // A start on day 10 at 18:00 gives day 3 at 18:00; the directory opens only
                    // once now is past that instant.
                    val oneWeekBeforeStartDateTime = DateTime(this).minusDays(7)
                    if (oneWeekBeforeStartDateTime.isBeforeNow)
                        openAttendeeScreen()
                    else
                        openInactiveScreen()
                }

            ReminderTiming.AtEventStart ->
                event.absStartDateTime.apply {
                    if (!isAfterCutoff(this)) {
                        openInactiveScreen()
                        return
                    }
                    val startDateTime = DateTime(this)
                    // Opens the directory only after the start instant has passed; before it, the
                    // inactive screen shows.
                    if (startDateTime.isBeforeNow)
                        openAttendeeScreen()
                    else
                        openInactiveScreen()
                }
        }
    }

    private fun openInactiveScreen() {
        context.startActivity(Intent(context, EventDirectoryInactiveActivity::class.java))
    }

    private fun openAttendeeScreen() {
        val currentAttendee = attendee
        val currentEvent = event

        // A null attendee, from loadAttendee's result, means the user is not registered, so a
        // purchase prompt is shown instead.
        if (currentAttendee != null) {
            when (currentAttendee.showInDirectory) {
                true -> {
                    val fieldList = registrationForm!!.basicFieldList

                    // Each flag is true when the form's basic fields contain that key; only those
                    // fields are then required on the attendee.
                    hasImageField = fieldList.any { it.key == "image" }
                    hasCompanyField = fieldList.any { it.key == "company" }
                    hasPositionField = fieldList.any { it.key == "position" }

                    val visibilityFieldList = currentEvent.eventDirectorySetting.visibilityFields

                    // With no visibility fields configured, the attendee screen opens directly and
                    // no profile completeness is checked.
                    if (visibilityFieldList!!.any()) {
                        // flag stays true only if every required field is filled. For example, a
                        // form with company and position, and an attendee with a company name but
                        // a blank position, gives false and opens the community info screen.
                        var flag = true

                        if (hasImageField) {
                            val icon = currentAttendee.icon
                            if (icon == null || icon.uri.isNullOrBlank()) {
                                flag = false
                            }
                        }

                        if (hasCompanyField) {
                            val companyName = currentAttendee.companyName.takeUnless { it.isNullOrBlank() }
                            companyName ?: let {
                                flag = false
                            }
                        }

                        if (hasPositionField) {
                            val position = currentAttendee.position.takeUnless { it.isNullOrBlank() }
                            position ?: let {
                                flag = false
                            }
                        }

                        when (flag) {
                            true -> {
                                val attendeeDetail = Intent(context, AttendeeActivity::class.java)
                                // The attendee and event reach the activity through these shared
                                // AppConstants fields rather than intent extras.
                                AppConstants.currentAttendee = currentAttendee
                                AppConstants.currentEvent = currentEvent
                                context.startActivity(attendeeDetail)
                            }
                            else -> openCommunityInfoScreen()
                        }
                    } else {
                        val attendeeDetail = Intent(context, AttendeeActivity::class.java)
                        AppConstants.currentAttendee = currentAttendee
                        AppConstants.currentEvent = currentEvent
                        context.startActivity(attendeeDetail)
                    }
                }
                // Attendees not yet listed in the directory are asked to join first.
                false -> showDirectoryJoinDialog()
            }
        } else {
            //the attendee is not found
            showPurchaseJoinDialog()
        }
    }

    // region show dialogs
    private fun showPurchaseJoinDialog() {
        // Not cancelable, and OK does nothing beyond closing the alert.
        context.alert(Appcompat, context.getString(R.string.purchase_join_dialog_content)) {
            isCancelable = false
            positiveButton(context.getString(R.string.ok), {})
        }.show()
    }

    private fun showDirectoryJoinDialog() {
        context.alert(Appcompat, context.getString(R.string.show_in_event_directory_dialog_content)) {
            negativeButton(context.getString(R.string.cancel), {})
            positiveButton(context.getString(R.string.community_join), {
                joinDirectory()
            })
        }.show()
    }

    private fun joinDirectory() {
        val currentAttendee = attendee
        // The cached attendee is marked before the update is sent, so the request carries the flag
        // and the later openAttendeeScreen takes the showInDirectory branch.
        currentAttendee?.showInDirectory = true
        AttendeeUpdateRequest.create(currentAttendee, context, object : ResponseCallback<String>() {
            override fun onStart() {
                // isShowing == false holds only when a dialog exists and is hidden, as after the
                // loading chain; with progressDialog null the comparison is false and no new
                // dialog is created.
                if (progressDialog?.isShowing == false) {
                    progressDialog = context.progressDialog(context.getString(R.string.process_dialog_loading)) {
                        setCancelable(false)
                    }
                }
            }

            override fun onSuccess(result: String) {
                // Re-runs the attendee path with the updated flag, then posts
                // FetchAttendeeListEvent so EventBus subscribers can reload their attendee lists.
                openAttendeeScreen()
                EventBus.getDefault().post(FetchAttendeeListEvent())
                progressDialog?.dismiss()
            }

            override fun onError(errorMsg: String, i: Int) {
                progressDialog?.dismiss()
            }
        }).send()
    }

    private fun openCommunityInfoScreen() {
        val intent = Intent()
        // Uses the same shared AppConstants fields that AttendeeActivity receives, so the
        // community info screen can edit this attendee.
        AppConstants.currentAttendee = attendee
        AppConstants.currentEvent = event
        intent.setClass(context, RegCommunityInfoActivity::class.java)
        context.startActivity(intent)
    }
}

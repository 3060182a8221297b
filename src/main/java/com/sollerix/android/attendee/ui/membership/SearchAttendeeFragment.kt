/*
 * A fragment that searches an event's attendee directory and opens the profile of a chosen result.
 * newInstance packs the event, the current user's attendee and a field-visibility map into
 * arguments, which onCreate reads back. loadData first fetches the registration form, then runs a
 * search. Each search combines the event's directory setting with that form to choose the fields,
 * sends the current query text, and shows the results through one reused adapter. Tapping a result
 * stores the attendee and event in AppConstants and starts the profile activity.
 */
package com.sollerix.android.attendee.ui.membership

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.sollerix.android.attendee.AppConstants
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.models.Attendee
import com.sollerix.android.attendee.models.Event
import com.sollerix.android.attendee.models.RegistrationForm
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.request.AttendeeListRequest
import com.sollerix.android.attendee.request.RegistrationFormRequest
import com.sollerix.android.attendee.ui.activitiesKt.AttendeeProfileActivity
import com.sollerix.android.attendee.ui.adapter.AttendeeListAdapter
import com.sollerix.android.attendee.ui.widget.DirectoryFieldBuilder
import com.sollerix.android.attendee.ui.widget.DividerItemDecoration
import kotlinx.android.synthetic.main.fragment_search_attendee.*

class SearchAttendeeFragment : BaseFragment(), View.OnClickListener, AttendeeListAdapter.OnItemClickListener {

    private var event: Event? = null
    private var attendee: Attendee? = null
    private var adapter: AttendeeListAdapter? = null
    private var registrationForm: RegistrationForm? = null
    private var attendees: List<Attendee> = arrayListOf()
    // Handed unchanged to the adapter when it is first created, so it controls which fields each
    // row shows.
    private var fieldVisibilityMap: HashMap<String, Boolean> = hashMapOf()

    override fun getLayoutId2(): Int {
        return R.layout.fragment_search_attendee
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        event = arguments?.getParcelable("event")
        attendee = arguments?.getParcelable("attendee")
        // The arguments must contain "map", as newInstance puts it there, or this cast fails when
        // the fragment is created.
        fieldVisibilityMap = arguments?.getSerializable("map") as HashMap<String, Boolean>
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_image_back -> getHostActivity()?.finish()
            // Clearing the text fires afterTextChanged, which then hides this same delete icon.
            R.id.iv_search_delete_text -> et_search_attendee.text.clear()
            else -> {
            }
        }
    }

    override fun initViews() {
        val layoutManager = LinearLayoutManager(getHostActivity())
        recycler_view_search_attendee.layoutManager = layoutManager
        recycler_view_search_attendee.addItemDecoration(
                DividerItemDecoration(getHostActivity(), LinearLayoutManager.VERTICAL, R.drawable.bg_recyclerview_divider_8_dp))
        recycler_view_search_attendee.itemAnimator = DefaultItemAnimator()

        btn_image_back.setOnClickListener(this)
        iv_search_delete_text.setOnClickListener(this)
        et_search_attendee.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The delete icon is shown only while the box holds text, so an empty box never offers
            // a clear action.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    iv_search_delete_text.visibility = View.VISIBLE
                } else {
                    iv_search_delete_text.visibility = View.GONE
                }
            }
        })

        et_search_attendee.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // A hardware Enter key event starts a search with the current text. Returning true
                // consumes the action so the editor does not handle it again.
                if (actionId == KeyEvent.KEYCODE_BACK || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                    getHostActivity()!!.hideKeyboard()
                    searchAttendees()

                    return true
                }
                return false
            }
        })
    }

    override fun loadData() {
        fetchRegistrationForm()
    }

    // The form must arrive before the first search, because its success callback stores it and
    // then calls searchAttendees with whatever is in the box, usually an empty query. On error the
    // loading state is hidden and no search runs.
    private fun fetchRegistrationForm() {
        val request = RegistrationFormRequest.create(event!!.id, getHostActivity(), object : ResponseCallback<RegistrationForm>() {
            override fun onStart() {
                statefulLayout?.showLoading()
            }

            override fun onSuccess(result: RegistrationForm) {
                // The response can come back after the fragment has been detached, and touching
                // its views then would fail, so the result is dropped.
                if (!isAdded) return
                registrationForm = result

                searchAttendees()
            }

            override fun onError(errorMsg: String, code: Int) {
                statefulLayout?.hide()
            }
        })

        request.fetch()
    }

    private fun searchAttendees() {
        // If the user searches before the form has loaded, registrationForm is still null and the
        // builder receives null.
        val fields = DirectoryFieldBuilder(event?.eventDirectorySetting, registrationForm).resolveVisibleFields()
        val search = et_search_attendee.text.toString()

        val request = AttendeeListRequest.create(
                fields,
                search,
                event!!,
                getHostActivity()!!,
                object : ResponseCallback<List<Attendee>>() {
                    override fun onStart() {}

                    override fun onSuccess(result: List<Attendee>) {
                        if (!isAdded) return
                        if (result.isEmpty()) {
                            // With no matches the empty-state view covers the list. Both attendees
                            // and the adapter keep the previous results.
                            statefulLayout?.showError(R.drawable.ic_default_seatch_empry, getString(R.string.directory_search_empty_title), "")
                        } else {
                            attendees = result
                            showAttendees(attendees)

                            statefulLayout?.hide()
                        }
                    }

                    override fun onError(errorMsg: String?, code: Int) {
                        statefulLayout?.hide()
                    }
                }
        )
        request.send()
    }

    // The first call creates the adapter and registers this fragment as its click listener. Later
    // calls only swap the list and refresh it, so the listener and item decoration stay in place.
    // The "attendee" argument must be present, because it is read with !! here.
    fun showAttendees(list: List<Attendee>) {
        if (adapter == null) {
            adapter = AttendeeListAdapter(fieldVisibilityMap, attendee!!, getHostActivity() as Context, list)
            adapter?.setOnItemClickListener(this)
            recycler_view_search_attendee.adapter = adapter

        } else {
            adapter?.attendees = list
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onItemClick(attendee: Attendee) {
        val intent = Intent(getHostActivity(), AttendeeProfileActivity::class.java)
        // The selection is passed to the profile screen through AppConstants fields, not through
        // intent extras.
        AppConstants.currentAttendee = attendee
        AppConstants.currentEvent = event
        // "is_my_profile" is set only when the tapped attendee's id matches the current user's.
        // Otherwise the extra is left out entirely.
        if (attendee.id == this.attendee?.id)
             intent.putExtra("is_my_profile", true)


        getHostActivity()?.startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "SearchAttendeeFragment"

        /**
         * The keys "event", "attendee" and "map" must match the ones onCreate reads.
         */
        fun newInstance(event: Event, attendeeMe: Attendee, isShowFieldMap: HashMap<String, Boolean>): SearchAttendeeFragment {
            val args = Bundle()

            args.putParcelable("event", event)
            args.putParcelable("attendee", attendeeMe)
            args.putSerializable("map", isShowFieldMap)

            val searchAttendeeFragment = SearchAttendeeFragment()
            searchAttendeeFragment.arguments = args

            return searchAttendeeFragment
        }
    }
}

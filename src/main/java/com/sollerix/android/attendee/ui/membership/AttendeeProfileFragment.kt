/*
 * Shows one attendee's profile for an event and lets the viewer act on it. onCreate reads the
 * event, attendee and is_my_profile arguments. initData starts a chain: the registration form is
 * fetched first, then the attendee is fetched, and bindProfile renders the header and rebuilds the
 * field rows. Own profiles get a QR code, an edit menu and a hide-from-directory checkbox. Other
 * attendees get a mark-as-lead toggle, and that toggle posts an UpdateAttendeeEvent which this
 * same fragment receives, so the whole chain runs again. The fields event, attendee, isMyProfile
 * and registrationForm are shared by every step.
 */
package com.sollerix.android.attendee.ui.membership

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

class AttendeeProfileFragment : BaseFragment() , android.view.View.OnClickListener, android.widget.CompoundButton.OnCheckedChangeListener {


    /**
     * Read once from the arguments. Every request uses its id through !!, so a missing event
     * throws as soon as loading starts.
     */
    private var event: com.sollerix.android.attendee.models.Event? = null
    /**
     * Starts as the attendee passed in the arguments and is replaced by each successful server
     * load. toggleFavorite and hideAttendee change this object in place.
     */
    private var attendee: com.sollerix.android.attendee.models.Attendee? = null
    /**
     * Null until onCreate runs, or if the fragment has no arguments. It is read with !! in several
     * places, so arguments must be set the way newInstance sets them.
     */
    private var isMyProfile: Boolean? = null
    /**
     * Assigned before either attendee load begins, so bindProfile always sees the form that came
     * with the current response chain.
     */
    private var registrationForm: com.sollerix.android.attendee.models.RegistrationForm? = null

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super<com.sollerix.android.attendee.ui.membership.BaseFragment>.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy(). EventBus throws if the same subscriber registers
        // twice, so each register needs its matching unregister. updateAttendee only receives
        // events while this fragment is registered.
        org.greenrobot.eventbus.EventBus.getDefault().register(this)
        // These keys must match the ones written in newInstance; a different key leaves the field
        // null.
        this.event = getArguments()?.getParcelable<com.sollerix.android.attendee.models.Event>("event")
        this.attendee = getArguments()?.getParcelable<com.sollerix.android.attendee.models.Attendee>("attendee")
        // If the flag is absent from the arguments it defaults to false, which shows the
        // other-attendee layout.
        this.isMyProfile = getArguments()?.getBoolean("is_my_profile", false)
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume rather than once, so the title comes back when the user returns to
        // this screen from another one.
        getHostActivity()?.setTitle (getHostActivity()?.getString (com.sollerix.android.attendee.R.string.community_attendee_profile))
    }

    override fun onDestroy() {
        super.onDestroy()
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
    }

    override fun initViews() {
        // Both toolbar calls use getHostActivity() !!, so they throw if the fragment is not
        // attached.
        getHostActivity()?.setToolbarBackground(android.support.v4.content.ContextCompat.getColor(getHostActivity() !!, com.sollerix.android.attendee.R.color.eb_col_14))
        getHostActivity()?.tintToolbarIcons(android.support.v4.content.ContextCompat.getColor(getHostActivity() !!, com.sollerix.android.attendee.R.color.eb_col_7))
    }

    /**
     * Only checking the box opens the confirmation. When the cancel button unchecks the box, this
     * method runs again with false and does nothing, so no second dialog opens.
     */
    override fun onCheckedChanged(buttonView: android.widget.CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            showHideConfirmDialog()
        }
    }

    override fun onClick(v: android.view.View) {
        when (v.getId()) {
            // The QR icon only gets this listener in the own-profile branch of bindProfile.
            com.sollerix.android.attendee.R.id.iv_attendee_qr_code -> {
                com.sollerix.android.attendee.ui.widget.QrCodeDialog(getHostActivity() !!, com.sollerix.android.attendee.R.style.CustomDialogStyle).show()
            }
            // The mark-as-lead row is visible and clickable only for other attendees.
            com.sollerix.android.attendee.R.id.layout_mark_as_lead -> {
                toggleFavorite()
            }
        }
    }

    override fun initData() {
        // Every reload goes through here, including the reload started by an UpdateAttendeeEvent.
        // So each refresh fetches the registration form again before the attendee.
        loadRegistrationForm()
    }

    /**
     * First step of the loading chain. Its onStart is empty, so the loading indicator appears only
     * when the attendee request starts. If the form request fails, no attendee load follows and
     * the layout is simply hidden.
     */
    private fun loadRegistrationForm() {
        com.sollerix.android.attendee.request.RegistrationFormRequest.create(event?.id !!, getHostActivity(), object : com.sollerix.android.attendee.network.ResponseCallback<com.sollerix.android.attendee.models.RegistrationForm>() {
            override fun onSuccess(result: com.sollerix.android.attendee.models.RegistrationForm) {
                this@AttendeeProfileFragment.registrationForm = result
                // The own profile is fetched by event id alone; any other profile is fetched by
                // the id of the attendee passed in.
                if (isMyProfile !!) {
                    loadAttendee()
                } else {
                    reloadAttendeeDetailFromServer()
                }
            }

            override fun onError(errorMsg: String, code: Int) {
                getStatefulLayout()?.hide()
            }

            override fun onStart() {
            }

        }).fetch()
    }

    private fun reloadAttendeeDetailFromServer() {
        // attendee?.id !! means this path needs an attendee from the arguments. Passing only an
        // event with is_my_profile false throws here.
        com.sollerix.android.attendee.request.AttendeeDetailRequest.FACTORY.create(event?.id !!, attendee?.id !!, getHostActivity() !!, object : com.sollerix.android.attendee.network.ResponseCallback<com.sollerix.android.attendee.models.Attendee>() {
            override fun onStart() {
                getStatefulLayout()?.showLoading()
            }

            override fun onSuccess(result: com.sollerix.android.attendee.models.Attendee) {
                // The version held before the reload is copied onto the fresh result, overwriting
                // the one the server sent. For example, if the attendee in memory had version 3,
                // the bound attendee keeps version 3 whatever the response carried.
                val version = attendee?.version
                this@AttendeeProfileFragment.attendee = result
                attendee?.version = version
                bindProfile(this@AttendeeProfileFragment.attendee !!)
                getStatefulLayout()?.hide()
            }

            override fun onError(errorMsg: String, code: Int) {
                getStatefulLayout()?.hide()
            }

        }).send()
    }

    private fun loadAttendee() {
        // Only the event id is sent. The result replaces the attendee, version included, unlike
        // the reload in reloadAttendeeDetailFromServer.
        com.sollerix.android.attendee.request.AttendeeListRequest3.factory.create(event?.id !!, getHostActivity() !!, object : com.sollerix.android.attendee.network.ResponseCallback<com.sollerix.android.attendee.models.Attendee>() {
            override fun onStart() {
                getStatefulLayout()?.showLoading()
            }

            override fun onSuccess(data: com.sollerix.android.attendee.models.Attendee?) {
                this@AttendeeProfileFragment.attendee = data
                // A null result passes the nullable signature but throws at this !!.
                bindProfile(this@AttendeeProfileFragment.attendee !!)
                getStatefulLayout()?.hide()
            }

            override fun onError(error: String?, code: Int) {
                getStatefulLayout()?.hide()
            }

        }).request()
    }

    private fun bindProfile(attendee: com.sollerix.android.attendee.models.Attendee) {
        // Listeners are set again on every bind; each set replaces the previous listener, so
        // repeated binds don't stack handlers.
        requireView().findViewById<android.widget.LinearLayout>(com.sollerix.android.attendee.Resources2.Id.layout_mark_as_lead)?.setOnClickListener(this)
        requireView().findViewById<android.widget.CheckBox>(com.sollerix.android.attendee.Resources2.Id.cb_hide_attendee)?.setOnCheckedChangeListener(this)

        val initial = com.sollerix.android.attendee.utils.CommonUtils.getInitials(attendee.firstName, attendee.lastName)
        // Builds a 200 by 200 initials tile. It is the avatar until the image field loads, and it
        // is also used as Picasso's placeholder.
        val colorRect = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig().width(200).height(200).fontSize(52).bold()
        val textDrawableRect = colorRect.endConfig()
        val drawable = textDrawableRect.buildRect(initial, android.support.v4.content.ContextCompat.getColor(getHostActivity() !!, com.sollerix.android.attendee.R.color.eb_col_14))
        if (drawable != null) {
            requireView().findViewById<com.makeramen.roundedimageview.RoundedImageView>(com.sollerix.android.attendee.Resources2.Id.iv_attendee_head).setImageDrawable(drawable)
        }
        requireView().findViewById<android.widget.TextView>(com.sollerix.android.attendee.Resources2.Id.tv_attendee_name).setText(com.sollerix.android.attendee.utils.CommonUtils.joinNames(attendee.firstName, attendee.lastName))
        // The two branches switch the same three views in opposite ways. The privacy card and QR
        // code are shown only for your own profile; the lead row is shown only for others.
        if (isMyProfile !!) {
            requireView().findViewById<android.support.v7.widget.CardView>(com.sollerix.android.attendee.Resources2.Id.cv_profile_privacy).setVisibility (View.VISIBLE)
            requireView().findViewById<android.widget.LinearLayout>(com.sollerix.android.attendee.Resources2.Id.layout_mark_as_lead).setVisibility (View.GONE)
            requireView().findViewById<de.hdodenhof.circleimageview.CircleImageView>(com.sollerix.android.attendee.Resources2.Id.iv_attendee_qr_code).setVisibility (View.VISIBLE)
            requireView().findViewById<de.hdodenhof.circleimageview.CircleImageView>(com.sollerix.android.attendee.Resources2.Id.iv_attendee_qr_code).setOnClickListener (this)
        } else {
            requireView().findViewById<android.widget.LinearLayout>(com.sollerix.android.attendee.Resources2.Id.layout_mark_as_lead).setVisibility (View.VISIBLE)
            requireView().findViewById<android.support.v7.widget.CardView>(com.sollerix.android.attendee.Resources2.Id.cv_profile_privacy).setVisibility (View.GONE)
            requireView().findViewById<de.hdodenhof.circleimageview.CircleImageView>(com.sollerix.android.attendee.Resources2.Id.iv_attendee_qr_code).setVisibility (View.GONE)
            // Only other attendees' profiles use the favorite state, so the lead button is
            // refreshed only in this branch.
            updateFavoriteButton()
        }


        // bindProfile runs again after every UpdateAttendeeEvent. Without this clear, each reload
        // would append a second copy of every row.
        requireView().findViewById<android.widget.LinearLayout>(com.sollerix.android.attendee.Resources2.Id.layout_container_attendee_profile).removeAllViews()
        // The resolved list decides both which rows appear and their order, because rows are
        // appended as the loop walks it.
        val fields = com.sollerix.android.attendee.ui.widget.DirectoryFieldBuilder(event?.eventDirectorySetting, registrationForm).resolveVisibleFields()

        for (field in fields) {
            // BASIC fields are matched by string key, CRM fields by title and CUSTOM fields by id.
            // A BASIC key that matches none of the cases adds no row.
            when (field.fieldCategory) {
                com.sollerix.android.attendee.enums.AccountType.BASIC -> {
                    when {
                        "image" == field.key -> {
                            // Picasso shows the initials drawable until the sized image arrives,
                            // and keeps it if the load fails.
                            val imageUrl = com.sollerix.android.attendee.utils.ImageUrls.getSizedImageUrl(getHostActivity(), attendee?.icon?.uri)
                            com.squareup.picasso.Picasso.with(getActivity()).load(imageUrl).placeholder(drawable).into(requireView().findViewById<com.makeramen.roundedimageview.RoundedImageView>(com.sollerix.android.attendee.Resources2.Id.iv_attendee_head))
                        }
                        "company" == field.key -> {
                            // Only emptiness is checked here, so this line needs companyName to be
                            // non-null.
                            if (attendee.companyName.length > 0) {
                                val title = getString(com.sollerix.android.attendee.R.string.profile_company)
                                addProfileItem(title, attendee?.companyName !!)
                            }
                        }
                        "position" == field.key -> {
                            if (!attendee?.position!!.isNullOrEmpty()) {
                                val title = getString(com.sollerix.android.attendee.R.string.profile_position)
                                addProfileItem(title, attendee?.position !!)
                            }
                        }
                        "email" == field.key -> {
                            // Each key from here down adds a row only when its value is non-null
                            // and non-empty. The check means the following !! always finds a
                            // value.
                            if (!attendee?.email.isNullOrEmpty()) {
                                val title = getString(com.sollerix.android.attendee.R.string.profile_email)
                                addProfileItem(title, attendee?.email !!)
                            }
                        }
                        "phone" == field.key -> {
                            if (!attendee?.phone.isNullOrEmpty()) {
                                val title = getString(com.sollerix.android.attendee.R.string.profile_phone)
                                addProfileItem(title, attendee?.phone !!)
                            }
                        }
                        "industry.code" == field.key -> {
                            // A missing industry, location or country makes the safe-call chain
                            // yield null, so the row is skipped.
                            if (!attendee?.industry?.name.isNullOrEmpty()) {
                                val title = getString(com.sollerix.android.attendee.R.string.profile_industry)
                                addProfileItem(title, attendee?.industry?.name !!)
                            }
                        }
                        "address.cityName" == field.key -> {
                            if (!attendee?.location?.cityName.isNullOrEmpty()) {
                                val title = getString(com.sollerix.android.attendee.R.string.profile_city)
                                addProfileItem(title, attendee?.location?.cityName !!)
                            }
                        }
                        "address.zipCode" == field.key -> {
                            if (!attendee?.location?.zipCode.isNullOrEmpty()) {
                                val title = getString(com.sollerix.android.attendee.R.string.profile_zip_code)
                                addProfileItem(title, attendee?.location?.zipCode !!)
                            }
                        }
                        "address.streetAddress" == field.key -> {
                            if (!attendee?.location?.streetAddress.isNullOrEmpty()) {
                                val title = getString(com.sollerix.android.attendee.R.string.profile_address)
                                addProfileItem(title, attendee?.location?.streetAddress !!)
                            }
                        }
                        "address.province" == field.key -> {
                            if (!attendee?.location?.province.isNullOrEmpty()) {
                                val title = getString(com.sollerix.android.attendee.R.string.profile_province)
                                addProfileItem(title, attendee?.location?.province !!)
                            }
                        }
                        "address.country.code" == field.key -> {
                            if (!attendee?.location?.country?.name.isNullOrEmpty()) {
                                val title = getString(com.sollerix.android.attendee.R.string.profile_country)
                                addProfileItem(title, attendee?.location?.country?.name !!)
                            }
                        }
                    }
                }

                com.sollerix.android.attendee.enums.AccountType.CRM -> {
                    // The first CRM value with the same title wins. If the resolved list holds two
                    // CRM fields titled the same, both look up the same value, and that row
                    // appears twice.
                    val crmField = attendee?.registrationForm?.crmFieldList?.firstOrNull { it.title == field.title }
                    if (crmField != null) {
                        addCrmField(crmField)
                    }
                }

                com.sollerix.android.attendee.enums.AccountType.CUSTOM -> {
                    // Custom values are matched by id, and an id with no value in the attendee's
                    // form adds no row.
                    val customField = attendee?.registrationForm?.customedFieldList?.firstOrNull { it.id == field.id }
                    if (customField != null) {
                        addCustomField(customField)
                    }
                }
            }
        }
    }

    private fun addProfileItem(title: String, value: String) {
        // Inflated with no parent and then appended, so rows stack in the order the loop adds
        // them.
        val view = android.view.LayoutInflater.from(getActivity()).inflate(com.sollerix.android.attendee.R.layout.item_profile_bottom, null)
        val tvTitle = view.findViewById<android.widget.TextView>(com.sollerix.android.attendee.R.id.txt_profile_bottom_title)
        val tvValue = view.findViewById<android.widget.TextView>(com.sollerix.android.attendee.R.id.txt_profile_bottom_content)
        tvTitle.text = title
        tvValue.text = value
        requireView().findViewById<android.widget.LinearLayout>(com.sollerix.android.attendee.Resources2.Id.layout_container_attendee_profile).addView(view)
    }

    /**
     * Renders one custom value according to its field type and appends it only when the text is
     * non-empty. addCrmField repeats this logic, so a change to one should be made in both.
     */
    private fun addCustomField(customField: com.sollerix.android.attendee.models.Field) {
        val view = android.view.LayoutInflater.from(getActivity()).inflate(com.sollerix.android.attendee.R.layout.item_profile_bottom, null)
        val tvTitle = view.findViewById<android.widget.TextView>(com.sollerix.android.attendee.R.id.txt_profile_bottom_title)
        val tvValue = view.findViewById<android.widget.TextView>(com.sollerix.android.attendee.R.id.txt_profile_bottom_content)
        tvTitle.text = customField.title

        when (customField.fieldType) {
            com.sollerix.android.attendee.enums.FieldType.single_choice -> {
                // Choice fields show the option's code, not a translated label.
                tvValue.text = customField.singleChoiceValue.code
            }

            com.sollerix.android.attendee.enums.FieldType.multiple_choice -> {
                val multipleChoices = mutableListOf<String>()
                for (ele in customField.multiChoiceValue) {
                    multipleChoices.add(ele.code)
                }
                tvValue.text = com.sollerix.android.attendee.utils.CommonUtils.joinLines(multipleChoices)
            }

            com.sollerix.android.attendee.enums.FieldType.file -> {
                tvValue.text = customField.file.name
            }

            com.sollerix.android.attendee.enums.FieldType.multiple_file -> {
                val multipleFiles = mutableListOf<String>()
                for (ele in customField.fileList) {
                    multipleFiles.add(ele.name)
                }
                tvValue.text = com.sollerix.android.attendee.utils.CommonUtils.joinLines(multipleFiles)
            }

            else -> {
                // Any other field type falls back to the plain string value. A null value leaves
                // the TextView empty, and the check below then drops the row.
                tvValue.text = customField.strValue
            }
        }
        // Fields the attendee left blank add no row at all, rather than a row with a title and no
        // value.
        if (tvValue.text.toString().length > 0) {
            requireView().findViewById<android.widget.LinearLayout>(com.sollerix.android.attendee.Resources2.Id.layout_container_attendee_profile).addView(view)
        }
    }

    /**
     * Same rendering as addCustomField, applied to a value found by title in the attendee's CRM
     * field list.
     */
    private fun addCrmField(crmField: com.sollerix.android.attendee.models.Field) {
        val view = android.view.LayoutInflater.from(getActivity()).inflate(com.sollerix.android.attendee.R.layout.item_profile_bottom, null)
        val tvTitle = view.findViewById<android.widget.TextView>(com.sollerix.android.attendee.R.id.txt_profile_bottom_title)
        val tvValue = view.findViewById<android.widget.TextView>(com.sollerix.android.attendee.R.id.txt_profile_bottom_content)
        tvTitle.text = crmField.title

        when (crmField.fieldType) {
            com.sollerix.android.attendee.enums.FieldType.single_choice -> {
                tvValue.text = crmField.singleChoiceValue.code
            }

            com.sollerix.android.attendee.enums.FieldType.multiple_choice -> {
                val multipleChoices = mutableListOf<String>()
                for (ele in crmField.multiChoiceValue) {
                    multipleChoices.add(ele.code)
                }
                tvValue.text = com.sollerix.android.attendee.utils.CommonUtils.joinLines(multipleChoices)
            }

            com.sollerix.android.attendee.enums.FieldType.file -> {
                tvValue.text = crmField.file.name
            }

            com.sollerix.android.attendee.enums.FieldType.multiple_file -> {
                val multipleFiles = mutableListOf<String>()
                for (ele in crmField.fileList) {
                    multipleFiles.add(ele.name)
                }
                tvValue.text = com.sollerix.android.attendee.utils.CommonUtils.joinLines(multipleFiles)
            }

            else -> {
                tvValue.text = crmField.strValue
            }
        }
        if (tvValue.text.toString().length > 0) {
            requireView().findViewById<android.widget.LinearLayout>(com.sollerix.android.attendee.Resources2.Id.layout_container_attendee_profile).addView(view)
        }
    }

    /**
     * The request is picked from the current state: a favorite is unmarked, anything else is
     * marked. The local flag flips only on success, and errors are ignored, so after a failure the
     * button keeps its old state.
     */
    private fun toggleFavorite() {
        if (attendee !!.isFavorite) {
            com.sollerix.android.attendee.request.UnmarkFavoriteRequest.FACTORY.create(event?.id !!, attendee?.id !!, getHostActivity() !!, object : com.sollerix.android.attendee.network.ResponseCallback<Boolean>() {
                override fun onSuccess(data: Boolean?) {
                    attendee !!.isFavorite = false
                    updateFavoriteButton()
                    // Other subscribers get the changed attendee. This fragment is registered too,
                    // so it also receives the event and reruns initData.
                    org.greenrobot.eventbus.EventBus.getDefault().post(com.sollerix.android.attendee.models.eventbus.UpdateAttendeeEvent(attendee !!))
                }

                override fun onStart() {
                }

                override fun onError(error: String?, code: Int) {
                }

            }).send()
        } else {
            com.sollerix.android.attendee.request.MarkFavoriteRequest.FACTORY.create(event?.id !!, attendee?.id !!, getHostActivity() !!, object : com.sollerix.android.attendee.network.ResponseCallback<Boolean>() {
                override fun onSuccess(data: Boolean?) {
                    attendee !!.isFavorite = true
                    updateFavoriteButton()
                    org.greenrobot.eventbus.EventBus.getDefault().post(com.sollerix.android.attendee.models.eventbus.UpdateAttendeeEvent(attendee !!))
                }

                override fun onStart() {
                }

                override fun onError(error: String?, code: Int) {
                }

            }).send()
        }
    }

    /**
     * setCompoundDrawables draws nothing without bounds, so each drawable is given bounds from its
     * minimum size first. The icon goes in the first, start-side slot.
     */
    private fun updateFavoriteButton() {
        if (attendee !!.isFavorite) {
            var rightDrawable = resources.getDrawable(com.sollerix.android.attendee.R.drawable.ic_favorite_marked)
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight())
            requireView().findViewById<android.widget.TextView>(com.sollerix.android.attendee.Resources2.Id.btn_mark_as_lead).setCompoundDrawables(rightDrawable, null, null, null)
            requireView().findViewById<android.widget.TextView>(com.sollerix.android.attendee.Resources2.Id.btn_mark_as_lead).setText(getString(com.sollerix.android.attendee.R.string.marked_as_lead))
        } else {
            var rightDrawable = resources.getDrawable(com.sollerix.android.attendee.R.drawable.ic_favorite_unmarked_blue)
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight())
            requireView().findViewById<android.widget.TextView>(com.sollerix.android.attendee.Resources2.Id.btn_mark_as_lead).setCompoundDrawables(rightDrawable, null, null, null)
            requireView().findViewById<android.widget.TextView>(com.sollerix.android.attendee.Resources2.Id.btn_mark_as_lead).setText(getString(com.sollerix.android.attendee.R.string.mark_as_lead))
        }
    }

    private fun showHideConfirmDialog() {
        // Cancel unchecks the box. Hide calls hideAttendee and leaves the box checked, since
        // success closes the screen.
        val builder = android.support.v7.app.AlertDialog.Builder(getHostActivity() !!)
        builder.setMessage(getString(com.sollerix.android.attendee.R.string.hide_attendee_profile_dialog_content))
        builder.setNegativeButton(android.R.string.cancel, object : android.content.DialogInterface.OnClickListener {
            override fun onClick(dialog: android.content.DialogInterface, which: Int) {
                requireView().findViewById<android.widget.CheckBox>(com.sollerix.android.attendee.Resources2.Id.cb_hide_attendee).setChecked(false)
                dialog.dismiss()
            }

        })
        builder.setPositiveButton(com.sollerix.android.attendee.R.string.dialog_action_hide, object : android.content.DialogInterface.OnClickListener {
            override fun onClick(dialog: android.content.DialogInterface?, which: Int) {
                hideAttendee()
            }

        })
        builder.create().show()
    }

    private fun hideAttendee() {
        // The flag is changed on the held attendee before sending, because that object is what the
        // update request submits. An error callback does nothing and does not restore the flag.
        attendee !!.showInDirectory = false
        com.sollerix.android.attendee.request.AttendeeUpdateRequest.create(attendee, getActivity(), object : com.sollerix.android.attendee.network.ResponseCallback<String>() {
            override fun onSuccess(data: String?) {
                // After a successful update, the host is asked to finish first. Then two events
                // tell other screens to close the attendee activity and to fetch the attendee list
                // again.
                getHostActivity()?.finish()
                org.greenrobot.eventbus.EventBus.getDefault().post(com.sollerix.android.attendee.models.eventbus.FinishAttendeeActivityEvent())
                org.greenrobot.eventbus.EventBus.getDefault().post(com.sollerix.android.attendee.models.eventbus.FetchAttendeeListEvent())
            }

            override fun onStart() {
            }

            override fun onError(error: String?, code: Int) {
            }

        }).send()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // item !! throws if the framework passes a null item.
        when (item !!.getItemId()) {
            android.R.id.home -> {
                getHostActivity() ?.finish ()
            }
            com.sollerix.android.attendee.R.id.action_edit_attendee -> {
                val intent = android.content.Intent(getActivity(), com.sollerix.android.attendee.ui.activitiesKt.EditAttendeeActivity::class.java)
                // isMyProfile is a Boolean, so it is stored as a Serializable extra. If the field
                // is still null, the extra is null.
                intent.putExtra("is_my_profile", isMyProfile as? java.io.Serializable)
                getHostActivity()?.startActivity (intent)
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The edit action exists only on your own profile, so the edit branch above can't be
        // reached for other attendees.
        if (isMyProfile !!) {
            inflater.inflate(com.sollerix.android.attendee.R.menu.menu_attendee_edit, menu)
        }
    }

    @org.greenrobot.eventbus.Subscribe
    fun updateAttendee(event: com.sollerix.android.attendee.models.eventbus.UpdateAttendeeEvent) {
        initData()
    }

    override fun getLayoutId2(): Int {
        return com.sollerix.android.attendee.R.layout.fragment_attendee_profile
    }


    /**
     * Creates the fragment with the three arguments that onCreate reads back. The keys here and in
     * onCreate must stay the same.
     */
    companion object FACTORY {

        private val TAG = "AttendeeProfileFragment"

        fun newInstance(event: com.sollerix.android.attendee.models.Event, attendee: com.sollerix.android.attendee.models.Attendee, isMyProfile: Boolean): AttendeeProfileFragment {
            val args = android.os.Bundle()
            args.putParcelable("event", event)
            args.putParcelable("attendee", attendee)
            args.putBoolean("is_my_profile", isMyProfile)
            val fragment = AttendeeProfileFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

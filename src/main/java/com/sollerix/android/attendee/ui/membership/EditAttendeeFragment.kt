/*
 * Lets a user edit an attendee's profile for one event. Once the event's registration form
 * arrives, the basic rows are shown, hidden or marked mandatory, input views are built for the
 * custom and CRM fields, and the attendee's values are filled in. On Done, validateFields,
 * collectFormValues and submitAttendee run in that order: values are copied from the views into
 * the attendee, its version is refreshed from the server, and the update is sent. Custom inputs
 * are tagged with their field id, and every later lookup depends on that tag. A bottom sheet lets
 * the user take or pick an avatar photo, and activity results feed the photo upload and the
 * industry and country pickers.
 */
package com.sollerix.android.attendee.ui.membership

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.cocosw.bottomsheet.BottomSheet
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.request.AttendeeListRequest3
import com.sollerix.android.attendee.request.AttendeeUpdateRequest
import com.sollerix.android.attendee.request.RegistrationFormRequest
import com.sollerix.android.attendee.request.UploadImageRequest
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.enums.AccountType
import com.sollerix.android.attendee.enums.FieldType
import com.sollerix.android.attendee.models.Attendee
import com.sollerix.android.attendee.models.Country
import com.sollerix.android.attendee.models.Event
import com.sollerix.android.attendee.models.Field
import com.sollerix.android.attendee.models.Image
import com.sollerix.android.attendee.models.Industry
import com.sollerix.android.attendee.models.Location
import com.sollerix.android.attendee.models.Option
import com.sollerix.android.attendee.models.RegistrationForm
import com.sollerix.android.attendee.models.eventbus.UpdateAttendeeEvent
import com.sollerix.android.attendee.ui.activities.SearchOptionsActivity
import com.sollerix.android.attendee.ui.widget.DirectoryFieldBuilder
import com.sollerix.android.attendee.utils.AppPreferences
import com.sollerix.android.attendee.utils.CommonUtils
import com.sollerix.android.attendee.utils.FileUtils
import com.sollerix.android.attendee.utils.startsWithHan
import com.sollerix.android.attendee.utils.ImageUrls
import com.sollerix.android.attendee.utils.PinyinUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

import java.io.File
import java.io.FileOutputStream

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.indeterminateProgressDialog
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import org.json.JSONArray
import org.json.JSONException

/**
 * The fragment is its own click listener, but onClick only handles the avatar view; other rows use
 * their own anonymous listeners.
 */
class EditAttendeeFragment : BaseFragment(), View.OnClickListener {

    companion object {
        private val TAG = "EditAttendeeFragment"

        /**
         * Puts the event and attendee in the arguments bundle under the keys "event" and
         * "attendee", which onCreate reads back.
         */
        fun newInstance(event : Event, attendee : Attendee ) : EditAttendeeFragment {
            val bundle = Bundle()
            bundle.putParcelable("event", event)
            bundle.putParcelable("attendee", attendee)

            val editAttendeeFragment = EditAttendeeFragment()
            editAttendeeFragment.arguments = bundle

            return editAttendeeFragment
        }
    }

    /**
     * event and attendee come from the arguments in onCreate, and later code dereferences both
     * with !!. attendee is changed in place by collectFormValues and uploadImage before it is
     * sent.
     */
    private var event : Event ? = null
    var attendee : Attendee ? = null
    /**
     * Only dismissed, on the submit paths; nothing in this class assigns it, so the dismiss calls
     * do nothing unless outside code sets it.
     */
    var progressDialog2: ProgressDialog? = null

    /**
     * Set when the form request succeeds. collectFormValues dereferences it, so pressing Done
     * before the form has loaded throws inside onDoneClicked's try block.
     */
    private var registrationForm: RegistrationForm? = null
    /**
     * Built in setupPhotoBottomSheet and shown by onClick. The ?. call means a tap before the
     * builder exists does nothing.
     */
    private var bottomSheet: BottomSheet.Builder? = null
    /**
     * Filled by markMandatory with basic-row inputs and by renderCustomFields with required custom
     * fields. validateFields checks both lists.
     */
    private val mandatoryEditTexts = ArrayList<EditText>()
    private val mandatoryFields = ArrayList<Field>()

    /**
     * onActivityResult tells the four results apart by these codes: gallery 0, capture 1, industry
     * 3, country 4.
     */
    private val captureRequestCode = 1
    private var galleryRequestCode = 0
    private val industryRequestCode = 3
    private val countryRequestCode = 4
    /**
     * These codes are passed to ActivityCompat.requestPermissions. Because the host activity makes
     * the request, the result goes to the activity, not to this fragment.
     */
    private val cameraPermissionRequestCode = 1
    private var storagePermissionRequestCode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing argument leaves the field null, and the !! uses later in the class will throw.
        event  = arguments?.getParcelable<Event>("event")
        attendee  = arguments?.getParcelable<Attendee>("attendee")
    }

    override fun initViews() {
        // Gives the host toolbar this screen's colours: eb_col_14 for the background and eb_col_7
        // for the icons.
        hostActivity?.setToolbarBackground(ContextCompat.getColor(hostActivity!!, R.color.eb_col_14))
        hostActivity?.tintToolbarIcons(ContextCompat.getColor(hostActivity!!, R.color.eb_col_7))

    }

    /**
     * Starts the form request first. The photo sheet is built right after, whatever the request's
     * outcome.
     */
    override fun initData() {
        loadRegistrationForm()
        setupPhotoBottomSheet()
    }

    /**
     * Called only after the form is loaded and the custom fields are filled. It puts the
     * attendee's basic values into the fixed rows, so a second call would overwrite any edits the
     * user has made.
     */
    fun bindAttendeeToViews() {
        val nameInitials = CommonUtils.getInitials(attendee?.firstName, attendee?.lastName)

        val roundedDrawableBuilder = com.amulyakhare.textdrawable.TextDrawable.builder()
                .beginConfig()

        // Builds a 200 by 200 rectangle showing the initials, bold at font size 52, on colour
        // eb_col_14. It serves as the avatar when there is no photo and as the placeholder while
        // the photo loads.
        val builder = roundedDrawableBuilder.width(200)
                .height(200)
                .fontSize(52)
                .bold()
                .endConfig()

        val textDrawable: com.amulyakhare.textdrawable.TextDrawable = builder.buildRect(nameInitials, ContextCompat.getColor(hostActivity!!, R.color.eb_col_14))
        val avatar = view!!.findViewById<RoundedImageView>(R.id.iv_edit_attendee_head)
        avatar.setImageDrawable(textDrawable)

        // The photo is loaded only if DirectoryFieldBuilder reports a visible BASIC field with key
        // "image". Otherwise the initials drawable stays.
        val fields = DirectoryFieldBuilder(event?.eventDirectorySetting, registrationForm).resolveVisibleFields()
        fields.forEach {
            when (it.fieldCategory) {
                AccountType.BASIC -> {
                    if(it.key == "image") {
                        val sizedImageUrl = ImageUrls.getSizedImageUrl(hostActivity, attendee?.icon?.uri)
                        Picasso.with(getActivity())
                                .load(sizedImageUrl)
                                .placeholder(textDrawable)
                                .into(view!!.findViewById<RoundedImageView>(R.id.iv_edit_attendee_head))
                    }
                }
                else -> {}
            }
        }

        view!!.findViewById<EditText>(R.id.edt_email).setText(attendee?.email)

        view!!.findViewById<EditText>(R.id.edt_first_name).setText(attendee?.firstName)

        view!!.findViewById<EditText>(R.id.edt_last_name).setText(attendee?.lastName)

        view!!.findViewById<EditText>(R.id.edt_company).setText(attendee?.companyName)

        view!!.findViewById<EditText>(R.id.edt_position).setText(attendee?.position)

        view!!.findViewById<EditText>(R.id.edt_phone).setText(attendee?.phone)

        // The industry code goes into the EditText and the display name into the label next to it.
        // collectFormValues reads both back, and the picker result in onActivityResult overwrites
        // both.
        view!!.findViewById<EditText>(R.id.edt_industry).setText(attendee?.industry?.code)
        view!!.findViewById<TextView>(R.id.txt_industry_name).setText(attendee?.industry?.name)

        // The address and country rows are filled only when the attendee has a location; otherwise
        // they keep whatever the layout holds.
        attendee?.location?.let {
            view!!.findViewById<EditText>(R.id.edt_address).setText(it.streetAddress)
            view!!.findViewById<EditText>(R.id.edt_city).setText(it.cityName)
            view!!.findViewById<EditText>(R.id.edt_province).setText(it.province)
            view!!.findViewById<EditText>(R.id.edt_zip_code).setText(it.zipCode)
            view!!.findViewById<EditText>(R.id.edt_country).setText(it.country?.code)
            view!!.findViewById<TextView>(R.id.txt_country_name).setText(it.country?.name)
        }
    }

    private fun loadRegistrationForm() {
        val eventId = event!!.id
        // All rendering happens in onSuccess, in an order that matters. Views are built first,
        // then CRM ids are synced, then saved values are filled, then the basic rows are bound.
        // The fill steps find views by field id, so they would find nothing if they ran before
        // rendering or before the sync.
        val factory = RegistrationFormRequest.create(eventId, hostActivity, object: ResponseCallback<RegistrationForm>() {
            override fun onStart() {
                statefulLayout?.showLoading()
            }

            override fun onSuccess(result: RegistrationForm) {
                registrationForm = result
                // A form with a non-empty id gets per-field rules plus custom and CRM inputs.
                // Without one, only the six fixed basic rows are shown and no custom inputs are
                // built.
                if (registrationForm!!.id != null && registrationForm!!.id.isNotEmpty()) {
                    applyBasicFieldRules()
                    renderCustomFields(registrationForm!!.customedFieldList)
                    renderCustomFields(registrationForm!!.crmFieldList)
                } else {
                    showBasicRows()
                }

                // Runs after rendering and before the fill. It copies form ids and types onto the
                // attendee's CRM fields so that fillCustomFieldValues can find their views by tag.
                syncCrmFields()

                // Values come from the attendee's own registration form, while the views were
                // built from the freshly fetched form. They are matched only through equal field
                // ids.
                if(attendee!!.registrationForm.customedFieldList != null)fillCustomFieldValues(attendee!!.registrationForm.customedFieldList)
                if(attendee!!.registrationForm.crmFieldList != null)fillCustomFieldValues(attendee!!.registrationForm.crmFieldList)

                bindAttendeeToViews()

                statefulLayout?.hide()
            }

            // On failure the loader is hidden and no rows are configured, so the screen keeps its
            // layout defaults and registrationForm stays null.
            override fun onError(errorMsg: String, errorCode: Int) {
                statefulLayout?.hide()
            }

        })
        factory.fetch()
    }

    override fun getLayoutId2(): Int {
        return R.layout.fragment_edit_attendee
    }

    /**
     * Shows the six fixed rows and makes the avatar clickable. The industry and address rows are
     * left as the layout defines them.
     */
    private fun showBasicRows() {
        view!!.findViewById<LinearLayout>(R.id.row_email).setVisibility(View.VISIBLE)
        view!!.findViewById<LinearLayout>(R.id.row_first_name).setVisibility(View.VISIBLE)
        view!!.findViewById<LinearLayout>(R.id.row_last_name).setVisibility(View.VISIBLE)
        view!!.findViewById<LinearLayout>(R.id.row_phone).setVisibility(View.VISIBLE)
        view!!.findViewById<LinearLayout>(R.id.row_company).setVisibility(View.VISIBLE)
        view!!.findViewById<LinearLayout>(R.id.row_position).setVisibility(View.VISIBLE)
        view!!.findViewById<RoundedImageView>(R.id.iv_edit_attendee_head).setOnClickListener(this)
    }

    /**
     * Applies each basic field's settings to its fixed row. firstName, lastName and email are
     * always marked mandatory, whatever the field's isMandatory says; the other keys are marked
     * only when it is set. A private field hides its row, and keys not listed here are ignored.
     */
    private fun applyBasicFieldRules() {
        val basicFields = registrationForm!!.basicFieldList
        basicFields.forEach({
            field ->
            val key = field.key
            when (key) {
                "firstName" -> {
                    markMandatory(view!!.findViewById<TextView>(R.id.txt_first_name), view!!.findViewById<EditText>(R.id.edt_first_name))
                    setRowVisibility(field.isPrivate, view!!.findViewById<LinearLayout>(R.id.row_first_name))
                }

                "lastName" -> {
                    markMandatory(view!!.findViewById<TextView>(R.id.txt_last_name), view!!.findViewById<EditText>(R.id.edt_last_name))
                    setRowVisibility(field.isPrivate, view!!.findViewById<LinearLayout>(R.id.row_last_name))
                }

                "email" -> {
                    markMandatory(view!!.findViewById<TextView>(R.id.txt_email), view!!.findViewById<EditText>(R.id.edt_email))
                    setRowVisibility(field.isPrivate, view!!.findViewById<LinearLayout>(R.id.row_email))
                }

                "phone" -> {
                    if (field.isMandatory) {
                        markMandatory(view!!.findViewById<TextView>(R.id.txt_phone), view!!.findViewById<EditText>(R.id.edt_phone))
                    }
                    setRowVisibility(field.isPrivate, view!!.findViewById<LinearLayout>(R.id.row_phone))
                }

                "company" -> {
                    if (field.isMandatory) {
                        markMandatory(view!!.findViewById<TextView>(R.id.txt_company), view!!.findViewById<EditText>(R.id.edt_company))
                    }
                    setRowVisibility(field.isPrivate, view!!.findViewById<LinearLayout>(R.id.row_company))
                }

                "position" -> {
                    if (field.isMandatory) {
                        markMandatory(view!!.findViewById<TextView>(R.id.txt_position), view!!.findViewById<EditText>(R.id.edt_position))
                    }
                    setRowVisibility(field.isPrivate, view!!.findViewById<LinearLayout>(R.id.row_position))
                }

                "industry" -> {
                    if (field.isMandatory) {
                        markMandatory(view!!.findViewById<TextView>(R.id.txt_industry), view!!.findViewById<EditText>(R.id.edt_industry))
                    }
                    if (field.isPrivate) {
                        view!!.findViewById<LinearLayout>(R.id.row_industry).setVisibility(View.GONE)
                    } else {
                        view!!.findViewById<LinearLayout>(R.id.row_industry).setVisibility(View.VISIBLE)
                        view!!.findViewById<LinearLayout>(R.id.row_industry)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        // A new option list is built on each tap, so only the
                                        // option matching the current code is marked checked. For
                                        // example, a current code matching the fourth option opens
                                        // the picker with that option preselected.
                                        val options = loadIndustries()
                                        // The listener's parameter is also named view, so the
                                        // fragment's root view has to be reached through
                                        // this@EditAttendeeFragment.
                                        val selectedCode = this@EditAttendeeFragment.view!!.findViewById<EditText>(R.id.edt_industry).text.toString()
                                        val selectedOption = options.firstOrNull({
                                            option ->
                                            option.code == selectedCode
                                        })
                                        selectedOption?.isChecked =true

                                        val intent = Intent(hostActivity, SearchOptionsActivity::class.java)
                                        intent.putParcelableArrayListExtra("search_option", options)
                                        intent.putExtra("is_single_choice", "single")
                                        startActivityForResult(intent, industryRequestCode)
                                    }
                                })
                    }

                }

                "address.country" -> {
                    if (field.isMandatory) {
                        markMandatory(view!!.findViewById<TextView>(R.id.txt_country), view!!.findViewById<EditText>(R.id.edt_country))
                    }

                    if (field.isPrivate) {
                        view!!.findViewById<LinearLayout>(R.id.row_country).setVisibility(View.GONE)
                    } else {
                        view!!.findViewById<LinearLayout>(R.id.row_country).setVisibility(View.VISIBLE)
                        view!!.findViewById<LinearLayout>(R.id.row_country)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        val options = loadCountries()

                                        val selectedCode = this@EditAttendeeFragment.view!!.findViewById<EditText>(R.id.edt_country).text.toString()
                                        val selectedOption = options.firstOrNull({
                                            option ->
                                            option.code == selectedCode
                                        })
                                        selectedOption?.isChecked =true

                                        val intent = Intent(hostActivity, SearchOptionsActivity::class.java)
                                        intent.putParcelableArrayListExtra("search_option", options)
                                        intent.putExtra("is_single_choice", "single")
                                        startActivityForResult(intent, countryRequestCode)
                                    }
                                })
                    }
                }

                "address.province" -> {
                    if (field.isMandatory) {
                        markMandatory(view!!.findViewById<TextView>(R.id.txt_province), view!!.findViewById<EditText>(R.id.edt_province))
                    }
                    setRowVisibility(field.isPrivate, view!!.findViewById<LinearLayout>(R.id.row_province))
                }

                "address.cityName" -> {
                    if (field.isMandatory) {
                        markMandatory(view!!.findViewById<TextView>(R.id.txt_city), view!!.findViewById<EditText>(R.id.edt_city))
                    }
                    setRowVisibility(field.isPrivate, view!!.findViewById<LinearLayout>(R.id.row_city))
                }

                "address.zipCode" -> {
                    if (field.isMandatory) {
                        markMandatory(view!!.findViewById<TextView>(R.id.txt_zip_code), view!!.findViewById<EditText>(R.id.edt_zip_code))
                    }
                    setRowVisibility(field.isPrivate, view!!.findViewById<LinearLayout>(R.id.row_zip_code))
                }

                "address.address" -> {
                    if (field.isMandatory) {
                        markMandatory(view!!.findViewById<TextView>(R.id.txt_address), view!!.findViewById<EditText>(R.id.edt_address))
                    }
                    setRowVisibility(field.isPrivate, view!!.findViewById<LinearLayout>(R.id.row_address))
                }

                "image" -> {
                    // A private image field removes the avatar's click listener, so the photo
                    // sheet cannot be opened.
                    if (field.isPrivate) {
                        view!!.findViewById<RoundedImageView>(R.id.iv_edit_attendee_head).setOnClickListener(null)
                    } else {
                        view!!.findViewById<RoundedImageView>(R.id.iv_edit_attendee_head).setOnClickListener(this)
                    }
                }
            }
        })
    }

    override fun onClick(v: View) {
        if (v.id == (R.id.iv_edit_attendee_head)) {
            bottomSheet?.show()
        }

    }

    /**
     * Private means GONE, so the row takes up no space; anything else makes it VISIBLE again.
     */
    private fun setRowVisibility(isPrivate: Boolean, rowView: View) {
        if (isPrivate) {
            rowView.setVisibility(View.GONE)
        } else {
            rowView.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Builds one row per field in the custom_field container. Each input is tagged with field.id,
     * and validateFields, collectCustomFieldValues and fillCustomFieldValues find it through that
     * tag. Called once for custom fields and once for CRM fields, so both sets share the same
     * container.
     */
    private fun renderCustomFields(fields: List<Field>) {
        fields.forEach { field ->
            var fieldTitle = field.title

            // The mandatory suffix is added to the title and the field is recorded before its type
            // is checked. A required field whose type has no input is therefore still in
            // mandatoryFields, and validateFields passes over it through its else branch.
            if (field.isMandatory) {
                fieldTitle += (getString(R.string.mandatory))
                mandatoryFields.add(field)
            }

            // Step 1: Render field title
            var fieldTitleContainer = LayoutInflater.from(hostActivity).inflate(R.layout.item_custom_field, null, false)
            var txt_custom_title = fieldTitleContainer.findViewById<TextView>(R.id.txt_custom_title)
            var fieldContentContainer = fieldTitleContainer.findViewById<FrameLayout>(R.id.container_custom_content)
            var fieldTitleLine = fieldTitleContainer.findViewById<View>(R.id.line)

            txt_custom_title.setText(fieldTitle)
            view!!.findViewById<LinearLayout>(R.id.container_custom_field).addView(fieldTitleContainer)

            // Step 2: Render field content
            var fieldType = field.fieldType ?: return@forEach
            when (fieldType) {
                // These types have no editable input, so the title row just added is taken out
                // again.
                FieldType.title, FieldType.paragraph, FieldType.file, FieldType.multiple_file -> {
                    view!!.findViewById<LinearLayout>(R.id.container_custom_field).removeView(fieldTitleContainer)
                }

                FieldType.text -> {
                    var fieldTextContainer = LayoutInflater.from(hostActivity).inflate(R.layout.item_custom_field_edt, null, false) as EditText
                    fieldTextContainer.tag = field.id
                    // Single-line text. textarea below uses the same layout with at least three
                    // lines.
                    fieldTextContainer.maxLines = 1
                    fieldContentContainer.addView(fieldTextContainer)

                    setRowVisibility(field.isPrivate, fieldTitleContainer)
                }

                FieldType.textarea -> {
                    var fieldTextContainer = LayoutInflater.from(hostActivity).inflate(R.layout.item_custom_field_edt, null, false) as EditText
                    fieldTextContainer.tag = field.id
                    fieldTextContainer.minLines = 3
                    fieldContentContainer.addView(fieldTextContainer)

                    setRowVisibility(field.isPrivate, fieldTitleContainer)
                }

                FieldType.email -> {
                    var fieldTextContainer = LayoutInflater.from(hostActivity).inflate(R.layout.item_custom_field_edt, null, false) as EditText
                    fieldTextContainer.tag = field.id
                    fieldTextContainer.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    fieldContentContainer.addView(fieldTextContainer)

                    setRowVisibility(field.isPrivate, fieldTitleContainer)
                }

                FieldType.tel -> {
                    var fieldTextContainer = LayoutInflater.from(hostActivity).inflate(R.layout.item_custom_field_edt, null, false) as EditText
                    fieldTextContainer.tag = field.id
                    fieldTextContainer.inputType = InputType.TYPE_CLASS_PHONE
                    fieldContentContainer.addView(fieldTextContainer)

                    setRowVisibility(field.isPrivate, fieldTitleContainer)
                }

                FieldType.single_choice -> {
                    var fieldRadioGroup = LayoutInflater.from(hostActivity).inflate(R.layout.item_custom_field_radio_group, null, false) as RadioGroup
                    fieldRadioGroup.tag = field.id
                    field.optionList.orEmpty().forEachIndexed { i, option ->
                        var fieldcheckBox = LayoutInflater.from(hostActivity).inflate(R.layout.item_custom_field_radio_button, null, false) as RadioButton
                        // Each button's id is its index in optionList, so checkedRadioButtonId
                        // maps straight back to an option. The tag holds the option code, which
                        // fillCustomFieldValues matches against the saved choice.
                        fieldcheckBox.id = i
                        fieldcheckBox.tag = option.code
                        fieldcheckBox.text = option.title
                        fieldRadioGroup.addView(fieldcheckBox)
                    }
                    fieldContentContainer.addView(fieldRadioGroup)
                    fieldTitleLine.visibility = View.VISIBLE

                    setRowVisibility(field.isPrivate, fieldTitleContainer)
                }

                FieldType.multiple_choice -> {
                    // The container gets the field id as its tag, and each checkbox gets its
                    // option code as its tag. Collecting and filling match the boxes to options by
                    // that code.
                    var checkboxContainer = LayoutInflater.from(hostActivity).inflate(R.layout.item_custom_field_checkbox_container, null, false) as LinearLayout
                    checkboxContainer.tag = field.id
                    field.optionList.orEmpty().forEach { option ->
                        var fieldcheckBox = LayoutInflater.from(hostActivity).inflate(R.layout.item_custom_field_checkbox, null, false) as CheckBox
                        fieldcheckBox.tag = option.code
                        fieldcheckBox.text = option.title
                        checkboxContainer.addView(fieldcheckBox)
                    }
                    fieldContentContainer.addView(checkboxContainer)
                    fieldTitleLine.visibility = View.VISIBLE

                    setRowVisibility(field.isPrivate, fieldTitleContainer)
                }

                FieldType.date -> {
                    var datePickerContainer = LayoutInflater.from(hostActivity).inflate(R.layout.item_custom_field_txt, null, false)
                    val txt_date = datePickerContainer.findViewById<TextView>(R.id.txt_date)
                    val btn_clear = datePickerContainer.findViewById<ImageView>(R.id.btn_clear)

                    // The tag sits on the date TextView itself, not its container, so later
                    // lookups find the TextView directly.
                    txt_date.tag = field.id

                    fieldContentContainer.addView(datePickerContainer)

                    txt_date.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // The shown text uses the device's long date pattern. Parsing it with
                            // the same pattern gives the picker's starting day, and an empty text
                            // starts at today.
                            var pattern = CommonUtils.getLongDatePattern(hostActivity)

                            val formatter = DateTimeFormat.forPattern(pattern)
                            var dtStr = txt_date.text.toString()
                            var dt: LocalDate
                            if (dtStr.isNotEmpty()) {
                                dt = LocalDate.parse(dtStr, formatter)
                            } else {
                                dt = LocalDate()
                            }

                            // DatePickerDialog counts months from 0 and Joda from 1, hence the
                            // minus 1 here and the plus 1 in onDateSet. For example, picking the
                            // third month delivers month 2, which becomes LocalDate month 3.
                            android.app.DatePickerDialog(hostActivity, object : android.app.DatePickerDialog.OnDateSetListener {
                                override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
                                    var date = LocalDate(year, month + 1, day)
                                    // The text is written in the same locale pattern that the
                                    // click handler and collectCustomFieldValues parse. A pattern
                                    // mismatch would make those parses throw.
                                    txt_date.text = date.toString(pattern)
                                    btn_clear.visibility = View.VISIBLE
                                }
                            }, dt.year, dt.monthOfYear - 1, dt.dayOfMonth).show()
                        }
                    })

                    // Clears the picked date
                    btn_clear.setOnClickListener {
                        txt_date.text = ""
                        btn_clear.visibility = View.GONE
                    }

                    fieldTitleLine.visibility = View.VISIBLE

                    setRowVisibility(field.isPrivate, fieldTitleContainer)
                }
            }
        }
    }

    /**
     * Appends the mandatory suffix to the visible label and registers the input for
     * validateFields. A second call for the same row would append the suffix twice and add a
     * duplicate entry.
     */
    private fun markMandatory(label: TextView, EditText: EditText) {
        label.text = (label.text.toString() + getString(R.string.mandatory))
        mandatoryEditTexts.add(EditText)
    }

    /**
     * Nothing is collected or sent unless every mandatory input passes. Any exception during
     * validation, collection or starting the request is only logged, and the screen stays open
     * with no message.
     */
    private fun onDoneClicked() {
        try {
            if (validateFields()) {
                collectFormValues()
                submitAttendee()
            } else {
                Toast.makeText(hostActivity, getString(R.string.please_input_mandatory_field), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Saving attendee failed", e)
        }
    }

    /**
     * Fetches the attendee from the server only to copy its version onto the local attendee, then
     * sends the edit. If the fetch fails, no update is sent.
     */
    private fun submitAttendee() {
        AttendeeListRequest3
                .create(event!!.id, hostActivity!!, object : ResponseCallback<Attendee>() {
                    override fun onStart() {}

                    override fun onSuccess(result: Attendee) {
                        attendee?.version = result.version
                        saveAttendeeToServer()
                    }

                    override fun onError(errorMsg: String?, errorCode: Int) {
                        progressDialog2?.dismiss()
                    }
                })
                .request()
    }

    /**
     * On success, posts UpdateAttendeeEvent with the edited attendee so subscribers can refresh,
     * then finishes the host activity. Errors only dismiss the dialog and leave the screen open.
     */
    private fun saveAttendeeToServer() {
        AttendeeUpdateRequest.create(attendee, hostActivity, object : ResponseCallback<String>() {
            override fun onStart() {}

            override fun onSuccess(result: String?) {
                EventBus.getDefault().post(UpdateAttendeeEvent(attendee!!))
                hostActivity?.finish()
                progressDialog2?.dismiss()
            }

            override fun onError(errorMsg: String?, errorCode: Int) {
                progressDialog2?.dismiss()
            }
        }).send()
    }

    /**
     * Checks every rule without stopping at the first failure and returns true only if none
     * failed. For example, a blank first name plus an unchecked required radio group still returns
     * plain false.
     */
    private fun validateFields(): Boolean {
        var isValidity = true

        mandatoryEditTexts.forEach {
            if (isBlank(it)) {
                isValidity = false
            }
        }

        mandatoryFields.forEach { field ->
            var fieldType = field.fieldType ?: return@forEach

            when (fieldType) {
                FieldType.text, FieldType.textarea, FieldType.email, FieldType.tel -> {
                    // Text, textarea, email and tel inputs are all EditTexts tagged with the field
                    // id, so one lookup covers all four.
                    val EditText = view!!.findViewById<LinearLayout>(R.id.container_custom_field).findViewWithTag<EditText>(field.id)
                    if (isBlank(EditText)) isValidity = false
                }

                FieldType.single_choice -> {
                    var checkedId = view!!.findViewById<LinearLayout>(R.id.container_custom_field).findViewWithTag<RadioGroup>(field.id).checkedRadioButtonId
                    // RadioGroup reports -1 when no button is checked.
                    if (checkedId == -1) isValidity = false
                }

                // A required multiple-choice field passes as soon as one box is checked; the loop
                // stops at the first checked box.
                FieldType.multiple_choice -> {
                    var checkBoxContainer = view!!.findViewById<LinearLayout>(R.id.container_custom_field).findViewWithTag<LinearLayout>(field.id)
                    var isChecked = false
                    for (i in 0..checkBoxContainer.childCount - 1) {
                        val checkBox = checkBoxContainer.getChildAt(i) as CheckBox
                        if (checkBox.isChecked) {
                            isChecked = true
                            break
                        }
                    }
                    if (!isChecked) isValidity = false
                }

                FieldType.date -> {
                    var datePickerContainer = view!!.findViewById<LinearLayout>(R.id.container_custom_field).findViewWithTag<TextView>(field.id)
                    if (datePickerContainer.text.toString().isEmpty()) isValidity = false
                }
                else -> {}
            }
        }
        return isValidity
    }

    /**
     * Prefixing "" only turns the text into a String. Whitespace counts as input, so a value of
     * two spaces has length 2 and is not blank.
     */
    private fun isBlank(editText: EditText): Boolean {
        var input = "" + editText.text.toString()
        return TextUtils.isEmpty(input)
    }

    /**
     * Copies the fixed rows into the attendee, then the custom and CRM inputs into the fetched
     * form, and finally attaches that form to the attendee. The attendee's earlier form object is
     * replaced, not merged.
     */
    private fun collectFormValues() {
        attendee?.apply {
            email = view!!.findViewById<EditText>(R.id.edt_email).text.toString()
            firstName = view!!.findViewById<EditText>(R.id.edt_first_name).text.toString()
            lastName = view!!.findViewById<EditText>(R.id.edt_last_name).text.toString()
            phone = view!!.findViewById<EditText>(R.id.edt_phone).text.toString()
            companyName = view!!.findViewById<EditText>(R.id.edt_company).text.toString()
            position = view!!.findViewById<EditText>(R.id.edt_position).text.toString()

            // A new Industry holding only the code and name from the views replaces the attendee's
            // industry. Location and Country below are rebuilt the same way.
            var industry = Industry()
            industry.code = view!!.findViewById<EditText>(R.id.edt_industry).text.toString()
            industry.name = view!!.findViewById<TextView>(R.id.txt_industry_name).text.toString()
            this.industry = industry

            var address = Location()
            address.streetAddress = view!!.findViewById<EditText>(R.id.edt_address).text.toString()
            address.cityName = view!!.findViewById<EditText>(R.id.edt_city).text.toString()
            address.province = view!!.findViewById<EditText>(R.id.edt_province).text.toString()
            address.zipCode = view!!.findViewById<EditText>(R.id.edt_zip_code).text.toString()
            var country = Country()
            country.code = view!!.findViewById<EditText>(R.id.edt_country).text.toString()
            country.name = view!!.findViewById<TextView>(R.id.txt_country_name).text.toString()
            address.country = country
            this.location = address
        }


        // Custom Field

        val form = registrationForm

        // Empty or null lists are skipped. Each remaining field's value is written onto the form's
        // own Field objects.
        if (form!!.customedFieldList != null && form.customedFieldList.size > 0) {
            collectCustomFieldValues(form.customedFieldList)
        }

        if (form.crmFieldList != null && form.crmFieldList.size > 0) {
            collectCustomFieldValues(form.crmFieldList)
        }

        attendee?.registrationForm = form
    }

    /**
     * Each field type writes its own value property: singleChoiceValue, multiChoiceValue or
     * strValue. Types with no input are skipped, and the text types fall through to the EditText
     * lookup after the when.
     */
    private fun collectCustomFieldValues(fields: List<Field>) {
        for (field in fields) {

            val fieldType: FieldType? = field.fieldType

            when (fieldType) {
                FieldType.title, FieldType.paragraph, FieldType.file, FieldType.multiple_file -> continue

                FieldType.single_choice -> {
                    var checkedId = view!!.findViewById<LinearLayout>(R.id.container_custom_field).findViewWithTag<RadioGroup>(field.id).checkedRadioButtonId
                    // checkedRadioButtonId is the index given to the button when it was built, so
                    // option i is the chosen one. -1 (nothing chosen) matches no option. The choice
                    // is also kept as the saved value, which the next edit of this attendee shows.
                    field.optionList.orEmpty().forEachIndexed { i, option ->
                        if (i == checkedId) {
                            option.isChecked = true
                            field.singleChoiceValue = option
                        }
                    }
                    continue
                }

                FieldType.multiple_choice -> {
                    var checkBoxContainer = view!!.findViewById<LinearLayout>(R.id.container_custom_field).findViewWithTag<LinearLayout>(field.id)
                    // Each option's isChecked is set from the checkbox with the same code, and
                    // multiChoiceValue is then rebuilt from the checked options. For example,
                    // boxes A and C ticked gives a two-option list, A then C, in optionList order.
                    for (i in 0..checkBoxContainer.childCount - 1) {
                        val checkBox = checkBoxContainer.getChildAt(i) as CheckBox
                        val code = checkBox.tag as String
                        field.optionList.orEmpty().forEach { option ->
                            if (option.code.equals(code)) option.isChecked = checkBox.isChecked
                        }
                    }
                    field.multiChoiceValue = field.optionList.orEmpty().filter { it.isChecked }
                    continue
                }
                FieldType.date -> {
                    // Stored as yyyy-MM-dd
                    var datePickerContainer = view!!.findViewById<LinearLayout>(R.id.container_custom_field).findViewWithTag<TextView>(field.id)
                    val dtStr = datePickerContainer.text.toString()
                    // An empty date leaves strValue untouched, so clearing the date in the UI does
                    // not clear a value already stored on the field.
                    if (dtStr.isNotEmpty()) {
                        // The shown text uses the long locale pattern and is parsed back with it.
                        // The stored value is always the fixed yyyy-MM-dd form that
                        // fillCustomFieldValues reads.
                        val formatter = DateTimeFormat.forPattern(CommonUtils.getLongDatePattern(hostActivity))
                        field.strValue = LocalDate.parse(dtStr, formatter).toString("yyyy-MM-dd")
                    }

                    continue
                }
                else -> {}
            }

            // Reached only by the text, textarea, email and tel types, and by any type not named
            // in the when. It expects an EditText tagged with the field id.
            var editText = view!!.findViewById<LinearLayout>(R.id.container_custom_field).findViewWithTag<EditText>(field.id)
            field.strValue = editText.text.toString()
        }
    }

    /**
     * Matches CRM fields by title alone and copies the form's id and type onto every attendee CRM
     * field with an equal title. Attendee fields with no matching title keep their old id and
     * type, so their views may not be found.
     */
    private fun syncCrmFields() {
        if (registrationForm!!.crmFieldList != null) {
            if(attendee!!.registrationForm.crmFieldList != null) {
                for (crmField in registrationForm!!.crmFieldList) {
                    for (attendeeCrmField in attendee!!.registrationForm.crmFieldList) {
                        if (crmField.title.equals(attendeeCrmField.title)) {
                            attendeeCrmField.id = crmField.id
                            attendeeCrmField.fieldType = crmField.fieldType
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts saved values into the inputs built by renderCustomFields, matching each field to its
     * view by field id. A field with no view is skipped: null lookups are checked and the text
     * branch is wrapped in try.
     */
    private fun fillCustomFieldValues(fields: List<Field>) {
        for (field in fields) {
            val fieldType: FieldType? = field.fieldType

            when (fieldType) {
                FieldType.title, FieldType.paragraph, FieldType.file, FieldType.multiple_file -> continue

                FieldType.single_choice -> {
                    var fieldRadioGroup = view!!.findViewById<LinearLayout>(R.id.container_custom_field).findViewWithTag<RadioGroup>(field.id)
                    if(fieldRadioGroup!= null) {
                        for (i in 0..fieldRadioGroup.childCount - 1) {
                            val checkBox = fieldRadioGroup.getChildAt(i) as RadioButton
                            val code = checkBox.tag as String
                            // A radio button is checked when its option code equals the code of
                            // the saved singleChoiceValue. No saved choice leaves the group empty.
                            if (field.singleChoiceValue != null && field.singleChoiceValue.code.equals(code)) {
                                checkBox.isChecked = true
                            }
                        }
                    }
                    continue
                }

                FieldType.multiple_choice -> {
                    if(field.multiChoiceValue == null)
                        continue

                    var checkBoxContainer = view!!.findViewById<LinearLayout>(R.id.container_custom_field).findViewWithTag<LinearLayout>(field.id)
                    if(checkBoxContainer!= null) {
                        // Boxes are only ever checked here, never cleared, so each box whose code
                        // appears in multiChoiceValue ends up ticked.
                        for (i in 0..checkBoxContainer.childCount - 1) {
                            val checkBox = checkBoxContainer.getChildAt(i) as CheckBox
                            val code = checkBox.tag as String
                            field.multiChoiceValue.forEach { option ->
                                if (option.code == code) checkBox.isChecked = true
                            }
                        }
                    }
                    continue
                }

                FieldType.date -> {
                    // Stored as yyyy-MM-dd
                    var datePickerContainer = view!!.findViewById<LinearLayout>(R.id.container_custom_field).findViewWithTag<TextView>(field.id)
                    if(datePickerContainer!= null){
                        val strValue = field.strValue
                        // The value is stored as yyyy-MM-dd and is shown in the device's long
                        // pattern, the same pattern the date picker writes.
                        if (strValue.isNotEmpty()) {
                            val formatter = DateTimeFormat.forPattern("yyyy-MM-dd")
                            datePickerContainer.text = LocalDate.parse(field.strValue, formatter).toString(CommonUtils.getLongDatePattern(hostActivity))
                        }
                    }

                    continue
                }
                else -> {}
            }

            try {
                var editText = view!!.findViewById<LinearLayout>(R.id.container_custom_field).findViewWithTag<EditText>(field.id)
                if(editText != null)
                    editText.setText(field.strValue)
            } catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Adds the Done action, which onOptionsItemSelected routes to onDoneClicked.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_done_white_icon, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem ?): Boolean {
        when (item?.getItemId()) {
            R.id.action_done_white -> onDoneClicked()
        }
        // After onDoneClicked runs, the result still comes from the superclass, so the item is not
        // reported as handled here.
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()


    }

    /**
     * The listener's integer is the menu item id from menu_me_take_photo. Camera and library each
     * go through a permission check before any intent starts.
     */
    private fun setupPhotoBottomSheet() {
        bottomSheet = BottomSheet.Builder(hostActivity!!)
                .title(getString(R.string.me_select_picture))
                .sheet(R.menu.menu_me_take_photo)
                .listener(object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                        when (i) {
                            R.id.action_camera -> checkCameraPermission()
                            R.id.action_library -> checkGalleryPermission()
                        }

                    }
                })
    }

    /**
     * If READ_EXTERNAL_STORAGE is granted, the gallery opens at once. Otherwise the permission is
     * requested, and only the request is made here; the gallery is not opened afterwards by this
     * method.
     */
    private fun checkGalleryPermission() {
        val hasPermission = ContextCompat.checkSelfPermission(hostActivity!!, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            // After a denial the dialog explains the need and the permission is requested again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(hostActivity!!, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Log.i("permission.CAMERA", "explanation")
                val title = getString(R.string.me_permission_gallery_title)
                val message = getString(R.string.me_permission_gallery_msg)

                showPermissionDialog(title, message)
                ActivityCompat.requestPermissions(hostActivity!!, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), storagePermissionRequestCode)
            } else {
                ActivityCompat.requestPermissions(hostActivity!!, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), storagePermissionRequestCode)
            }
        } else if (ContextCompat.checkSelfPermission(hostActivity!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startGalleryIntent()
        }
    }

    /**
     * Same flow as checkGalleryPermission, applied to the CAMERA permission and the capture
     * intent.
     */
    private fun checkCameraPermission() {
        val hasPermission = ContextCompat.checkSelfPermission(hostActivity!!, Manifest.permission.CAMERA)
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(hostActivity!!, Manifest.permission.CAMERA)) {
                Log.i("permission.CAMERA", "explanation")
                val title = getString(R.string.me_permission_camera_title)
                val message = getString(R.string.me_permission_camera_msg)

                showPermissionDialog(title, message)
                ActivityCompat.requestPermissions(hostActivity!!, arrayOf(Manifest.permission.CAMERA), cameraPermissionRequestCode)
            } else {
                ActivityCompat.requestPermissions(hostActivity!!, arrayOf(Manifest.permission.CAMERA), cameraPermissionRequestCode)
            }
        } else if (ContextCompat.checkSelfPermission(hostActivity!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCameraIntent()
        }
    }

    /**
     * The dialog only shows the text. Its button just dismisses it and starts nothing.
     */
    private fun showPermissionDialog(title: String, message: String) {
        val builder = AlertDialog.Builder(hostActivity!!)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(getString(R.string.me_permission_btn), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
        builder.create().show()
    }

    private fun startGalleryIntent() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, getString(R.string.me_select_picture)), galleryRequestCode)
    }

    /**
     * The capture is started only if some app can handle ACTION_IMAGE_CAPTURE; otherwise the tap
     * does nothing.
     */
    private fun startCameraIntent() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(hostActivity?.packageManager) != null) {
            startActivityForResult(intent, captureRequestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent ?) {

        super.onActivityResult(requestCode, resultCode, data)

        // Results are told apart by request code. Each branch acts only on RESULT_OK with non-null
        // data, so a cancelled picker changes nothing.
        if (requestCode == galleryRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null && data.data != null) {
                val uri = data.data
                // If the Uri cannot be turned into a file path, the method returns with no
                // message.
                val path = FileUtils.getRealPathFromUri(hostActivity, uri) ?: return
                val file = File(path)
                // Max 500KB
                if (file.length() / 1024 > 500) {
                    Toast.makeText(getActivity(), hostActivity!!.getString(R.string.too_larg_image), Toast.LENGTH_SHORT).show()
                } else {
                    // The preview is shown before the upload finishes, and it stays even if the
                    // upload fails.
                    val bitmap = BitmapFactory.decodeFile(path)
                    view!!.findViewById<RoundedImageView>(R.id.iv_edit_attendee_head).setImageBitmap(bitmap)

                    uploadImage(file)
                }

            }
        } else if (requestCode == captureRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Without an output Uri, the capture intent returns a small bitmap in the "data"
                // extra. That bitmap is what gets saved and uploaded.
                val bitmap = data.extras!!.get("data") as Bitmap
                // Each capture writes to the same temp.jpg in the app's files directory,
                // overwriting the previous one.
                val file = saveBitmapToFile(bitmap, "temp")

                // Max 500KB
                if (file.length() / 1024 > 500) {
                    Toast.makeText(getActivity(), hostActivity!!.getString(R.string.too_larg_image), Toast.LENGTH_SHORT).show()
                } else {
                    view!!.findViewById<RoundedImageView>(R.id.iv_edit_attendee_head).setImageBitmap(bitmap)

                    uploadImage(file)
                }
            }
        } else if (requestCode == industryRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val extras = data.extras
                // SearchOptionsActivity returns the options under "choice_result". The first
                // checked option supplies both the code and the shown name, and if none is checked
                // the texts are set to null, which TextView shows as empty.
                val responseOptions = extras!!.getParcelableArrayList<Option>("choice_result")
                if (!responseOptions!!.isEmpty()) {
                    view!!.findViewById<EditText>(R.id.edt_industry).setText(responseOptions?.getCheckedOption()?.code)
                    view!!.findViewById<TextView>(R.id.txt_industry_name).setText(responseOptions?.getCheckedOption()?.title)
                }
            }
        } else if (requestCode == countryRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val extras = data.extras
                val responseOptions = extras!!.getParcelableArrayList<Option>("choice_result")
                if (!responseOptions!!.isEmpty()) {
                    view!!.findViewById<EditText>(R.id.edt_country).setText(responseOptions?.getCheckedOption()?.code)
                    view!!.findViewById<TextView>(R.id.txt_country_name).setText(responseOptions?.getCheckedOption()?.title)
                }
            }
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 and returns the File whether or not the write
     * succeeded. A write error is only logged.
     */
    private fun saveBitmapToFile(bitmap: Bitmap, name: String): File {
        val file = File(hostActivity?.filesDir, name + ".jpg")
        try {
            val out = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()
        } catch (e: Exception) {
            Log.e(javaClass.simpleName, "Error writing bitmap", e)
        }

        return file
    }

    /**
     * Uploads the file while showing a modal progress dialog. On success, the returned image
     * becomes the attendee's icon, which is sent with the next update; on failure, only the dialog
     * closes.
     */
    private fun uploadImage(file: File) {
        var dialog: ProgressDialog? = null
        val factory = UploadImageRequest.create(file, hostActivity,
                object : ResponseCallback<Image>() {
                    override fun onStart() {
                        // The dialog is created in onStart and kept in a local captured by the
                        // callbacks, so success and error can dismiss it.
                        dialog = activity!!.indeterminateProgressDialog(message = getString(R.string.process_dialog_loading), title = null) {
                            setCancelable(false)
                        }
                    }

                    override fun onSuccess(result: Image) {
                        attendee?.icon = result
                        dialog?.dismiss()
                    }

                    override fun onError(errorMsg: String, errorCode: Int) {
                        dialog?.dismiss()
                    }
                })
        factory.fetch()
    }

    /**
     * Reads the stored industry JSON array and maps each object's "code" and "name" to an Option's
     * code and title. On a JSONException, the options parsed so far are returned, which is an
     * empty list if the array itself cannot be parsed.
     */
    private fun loadIndustries(): ArrayList<Option> {
        var list = ArrayList<Option>()
        val pref = AppPreferences.getInstance(hostActivity)
        val data = pref.industry
        try {
            var arr = JSONArray(data)
            val len = arr.length()
            for (i in 0..len - 1) {
                val o = Option()
                o.code = arr.optJSONObject(i).optString("code")
                o.title = arr.optJSONObject(i).optString("name")
                list.add(o)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * Returns the first option marked checked, or null when none is.
     */
    private fun ArrayList<Option>.getCheckedOption(): Option? {
        forEach {
            if (it.isChecked) return it
        }
        return null
    }

    /**
     * Builds the country options from the stored JSON, sorted by a key made from each name's first
     * character, then turns them into Options carrying only the code and title.
     */
    private fun loadCountries(): ArrayList<Option> {
        var list = ArrayList<Option>()

        var countryList = ArrayList<Country>()
        val pref = AppPreferences.getInstance(hostActivity)
        val data = pref.country
        try {
            var arr = JSONArray(data)
            val len = arr.length()
            for (i in 0..len - 1) {
                val o = Country()
                o.code = arr.optJSONObject(i).optString("code")
                o.name = arr.optJSONObject(i).optString("name")
                val name = o.name
                // For example, "Brazil" gives "B". A name starting with a Han character gets the
                // upper-cased first letter of its pinyin instead. An empty name gets an empty
                // index letter.
                var firstNameLetter = name.take(1)
                if (firstNameLetter.isNotEmpty()) {
                    if (startsWithHan(firstNameLetter)) {
                        val pinyin = PinyinUtils.toPinyin(firstNameLetter)
                        val firstLetter = pinyin.substring(0, 1)
                        o.indexLetter = firstLetter.toUpperCase()
                    } else {
                        firstNameLetter = firstNameLetter.substring(0, 1)
                        o.indexLetter = firstNameLetter.toUpperCase()
                    }
                } else {
                    o.indexLetter = ""
                }

                // The sort key is the first character upper-cased, or the full pinyin of that
                // character upper-cased when it is Han. So "Brazil" and "Belgium" both key as "B"
                // and keep their parsed order.
                if (startsWithHan(firstNameLetter)) {
                    val pinyin = PinyinUtils.toPinyin(firstNameLetter)
                    o.indexLastName = pinyin.toUpperCase()
                } else {
                    o.indexLastName = firstNameLetter.toUpperCase()
                }
                countryList.add(o)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Only the first-character key is compared, so countries sharing a key are not sorted by
        // the rest of their names.
        countryList.sortWith(Comparator { first, second -> first.indexLastName.compareTo(second.indexLastName) })

        // indexLetter and indexLastName are used only for sorting and are not carried into the
        // Options passed to the picker.
        for (item in countryList) {
            val o = Option()
            o.code = item.code
            o.title = item.name
            list.add(o)
        }
        return list
    }
}

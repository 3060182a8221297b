/*
 * Runs the shared workflow of a membership profile editor; subclasses supply the layout, the
 * requests and the fixed rows. initData loads the membership, then the form. showForm marks the
 * fixed rows and builds one input row per custom field, and each input is tagged with its field id
 * so customView can find it again. Done runs isComplete, then collectCustomFields, then the
 * subclass's collectProfile and save. File fields change only through onActivityResult, which
 * writes the chosen files straight into the Field.
 */
package com.sollerix.android.attendee.ui.membership

import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.enums.FieldType
import com.sollerix.android.attendee.models.ApplicationForm
import com.sollerix.android.attendee.models.Country
import com.sollerix.android.attendee.models.Field
import com.sollerix.android.attendee.models.File
import com.sollerix.android.attendee.models.Industry
import com.sollerix.android.attendee.models.Location
import com.sollerix.android.attendee.models.Membership
import com.sollerix.android.attendee.models.Option
import com.sollerix.android.attendee.models.eventbus.UpdateMembershipEvent
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.request.MembershipRequest
import com.sollerix.android.attendee.ui.activitiesKt.ChooseFileActivity
import com.sollerix.android.attendee.utils.AppPreferences
import com.sollerix.android.attendee.utils.CommonUtils
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.indeterminateProgressDialog
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import org.json.JSONArray
import org.json.JSONObject

/**
 * What the two membership profile editors share. The membership is loaded by id, then the
 * organisation's application form: its default items label the fixed rows, the others become custom
 * fields (form answers keyed by field id, "customFields.x" items custom properties keyed by x).
 * Done checks the mandatory inputs and saves; EditMembershipActivity hands file choices back.
 */
abstract class MembershipProfileEditFragment : BaseFragment() {

    /**
     * Both ids are read from the arguments in onCreate. orgId also goes to the file chooser.
     */
    protected var membershipId = 0L
    protected var orgId = 0L
    /**
     * Null until MembershipRequest succeeds. Done does nothing while it is null.
     */
    protected var membership: Membership? = null

    /**
     * Filled once by showForm and written from the inputs by collectCustomFields. Subclasses
     * assign both lists to the record. formAnswers never holds title or paragraph fields, but
     * customProperties keeps every type.
     */
    protected val formAnswers = ArrayList<Field>()
    protected val customProperties = ArrayList<Field>()

    /**
     * Text inputs of fixed rows whose form item is mandatory. isComplete requires each one to be
     * non-empty.
     */
    private val mandatoryInputs = ArrayList<TextView>()
    /**
     * Mandatory custom fields. isComplete checks each one in the way that suits its type.
     */
    private val mandatoryFields = ArrayList<Field>()
    /**
     * Shown while save runs and dismissed on success and on error.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Identifies the file chooser's result in onActivityResult.
     */
    private val fileRequestCode = 70

    /** The container of the custom fields. */
    protected abstract fun customFieldContainerId(): Int

    /**
     * On success the form is rendered and then the profile is bound. On error only the profile is
     * bound, so no row is marked mandatory.
     */
    protected abstract fun loadForm(callback: ResponseCallback<List<ApplicationForm>>)

    /** The label and input ids of a default form key, or null when this editor has no such row. */
    protected abstract fun rowIds(key: String): Pair<Int, Int>?

    protected abstract fun savedFields(): Pair<List<Field>?, List<Field>?>

    /**
     * Runs after showForm, once the fixed rows are labelled. It must also wire the industry and
     * country rows, through bindChoice.
     */
    protected abstract fun bindProfile()

    /**
     * Runs after collectCustomFields, so formAnswers and customProperties already hold the edited
     * values.
     */
    protected abstract fun collectProfile()

    /**
     * Must call the callback's onSuccess or onError, because those dismiss the progress dialog.
     */
    protected abstract fun save(callback: ResponseCallback<JSONObject>)

    /**
     * Sent to the file chooser as "is_company_file".
     */
    protected abstract fun isCompanyFile(): Boolean

    /** Closes the industry and country pickers. */
    protected abstract fun dismissListener(): DialogInterface.OnClickListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getLong returns 0 for a missing key. The arguments themselves must be set, as
        // newInstance does through arguments().
        membershipId = arguments!!.getLong("membership_id")
        orgId = arguments!!.getLong("org_id")
    }

    override fun initViews() {
    }

    override fun initData() {
        // The form is requested only after the membership arrives, because showForm and
        // bindProfile read the membership through savedFields and the subclass's accessors.
        MembershipRequest.create(membershipId, hostActivity!!, object : ResponseCallback<Membership>() {
            override fun onSuccess(result: Membership) {
                membership = result
                loadForm(object : ResponseCallback<List<ApplicationForm>>() {
                    override fun onSuccess(result: List<ApplicationForm>) {
                        // The response can arrive after the fragment's view is destroyed. Skipping
                        // then avoids the view!! lookups in showForm and bindProfile.
                        if (view != null) {
                            showForm(result)
                            bindProfile()
                        }
                    }

                    override fun onError(message: String?, code: Int) {
                        // A failed form load still fills the fixed rows with the saved values.
                        if (view != null) {
                            bindProfile()
                        }
                    }
                })
            }
        }).send()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_done_black_icon, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Done is ignored until the membership has loaded, since collectProfile and save need it.
        if (item?.itemId == R.id.action_done_black && membership != null) {
            onDoneClicked()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Checks mandatory inputs first, so nothing is changed when the check fails. It copies the
     * custom fields into the field lists before collectProfile copies those lists into the record.
     * On success it posts UpdateMembershipEvent and closes the activity. On error it only
     * dismisses the dialog, so the screen stays open for another try.
     */
    private fun onDoneClicked() {
        if (!isComplete()) {
            Toast.makeText(hostActivity, getString(R.string.please_input_mandatory_field), Toast.LENGTH_SHORT).show()
            return
        }
        collectCustomFields()
        collectProfile()
        progressDialog = hostActivity!!.indeterminateProgressDialog(getString(R.string.process_dialog_loading), null, CancelableOffAction)
        save(object : ResponseCallback<JSONObject>() {
            override fun onSuccess(result: JSONObject) {
                progressDialog?.dismiss()
                EventBus.getDefault().post(UpdateMembershipEvent(membership))
                hostActivity?.finish()
            }

            override fun onError(message: String?, code: Int) {
                progressDialog?.dismiss()
            }
        })
    }

    /**
     * Each form item either labels a fixed row or becomes a custom Field. A default item whose key
     * starts with "customFields." is still a custom field. Saved values are copied onto the new
     * Field before it is rendered, so the inputs start with them. For example, "customFields.size"
     * becomes a custom property titled "size" and is prefilled from the saved property with that
     * title.
     */
    private fun showForm(forms: List<ApplicationForm>) {
        val (answers, properties) = savedFields()
        forms.forEach { form ->
            val key = form.key ?: ""
            val title = form.title ?: key
            if (form.isDefault && !key.startsWith("customFields.")) {
                // A default key with no row in this layout is dropped entirely.
                val ids = rowIds(key) ?: return@forEach
                val label = view!!.findViewById<TextView>(ids.first)
                // The mandatory marker is appended to the label text.
                label.text = if (form.isMandatory) title + getString(R.string.mandatory) else title
                if (form.isMandatory) {
                    mandatoryInputs.add(view!!.findViewById(ids.second))
                }
                return@forEach
            }
            val field = Field()
            field.id = form.id
            field.key = key
            field.isMandatory = form.isMandatory
            field.placeholder = form.placeholder
            // An unknown or missing type falls back to text and is rendered as a single-line
            // input.
            field.fieldType = try { FieldType.valueOf(form.type ?: "") } catch (e: IllegalArgumentException) { FieldType.text }
            // New Option objects are built, so setting isChecked does not change the form's own
            // option list.
            field.optionList = form.optionList?.map { Option().apply { code = it.code; this.title = it.title } } ?: listOf()
            val saved: Field?
            if (key.startsWith("customFields.")) {
                // Custom properties are sent and stored under their name, not the field id.
                field.title = key.removePrefix("customFields.")
                // If several saved properties share the title, the last one wins; answers are
                // matched the same way by id.
                saved = properties?.lastOrNull { it.title == field.title }
                customProperties.add(field)
            } else {
                field.title = title
                saved = answers?.lastOrNull { it.id == field.id }
                // Title and paragraph items only display text, so they are rendered but not sent
                // as answers.
                if (field.fieldType != FieldType.title && field.fieldType != FieldType.paragraph) {
                    formAnswers.add(field)
                }
            }
            if (saved != null) {
                field.strValue = saved.strValue
                field.file = saved.file
                field.fileList = saved.fileList
                // Single and multiple choice saves are merged into one code list. For example, a
                // saved single choice "b" with multiple choice ["a"] checks options a and b.
                val codes = (saved.multiChoiceValue ?: listOf()) + listOfNotNull(saved.singleChoiceValue)
                field.optionList.forEach { option -> option.isChecked = codes.any { it.code == option.code } }
            }
            if (field.isMandatory) {
                mandatoryFields.add(field)
            }
            // The label uses the form title even for custom properties, whose field title is the
            // name without the prefix.
            renderField(field, if (field.isMandatory) title + getString(R.string.mandatory) else title)
        }
    }

    /**
     * Adds one labelled row to the subclass's container and fills it with an input that suits the
     * field type. Each input is tagged with field.id, which customView later uses to find it.
     * Title and paragraph rows get a label and no input.
     */
    private fun renderField(field: Field, label: String) {
        val inflater = LayoutInflater.from(hostActivity)
        val row = inflater.inflate(R.layout.item_custom_field, null, false)
        row.findViewById<TextView>(R.id.txt_custom_title).text = label
        val content = row.findViewById<FrameLayout>(R.id.container_custom_content)
        view!!.findViewById<LinearLayout>(customFieldContainerId()).addView(row)

        when (field.fieldType) {
            FieldType.title, FieldType.paragraph -> {
            }
            FieldType.single_choice -> {
                val group = inflater.inflate(R.layout.item_custom_field_radio_group, null, false) as RadioGroup
                // The group's tag lets customView, isComplete and collectCustomFields find it.
                group.tag = field.id
                field.optionList.forEachIndexed { i, option ->
                    val button = inflater.inflate(R.layout.item_custom_field_radio_button, null, false) as RadioButton
                    // The button id is the option's index, read back as checkedRadioButtonId.
                    button.id = i
                    button.text = option.title
                    group.addView(button)
                    if (option.isChecked) {
                        // Restores the saved single choice. Because button ids are indices, option
                        // 2 is checked with check(2).
                        group.check(i)
                    }
                }
                content.addView(group)
            }
            FieldType.multiple_choice -> {
                val boxes = inflater.inflate(R.layout.item_custom_field_checkbox_container, null, false) as LinearLayout
                boxes.tag = field.id
                field.optionList.forEach { option ->
                    val box = inflater.inflate(R.layout.item_custom_field_checkbox, null, false) as CheckBox
                    // The option code travels on the box, and collectCustomFields matches by it
                    // rather than by position.
                    box.tag = option.code
                    box.text = option.title
                    box.isChecked = option.isChecked
                    boxes.addView(box)
                }
                content.addView(boxes)
            }
            FieldType.date -> {
                val picker = inflater.inflate(R.layout.item_custom_field_txt, null, false)
                val dateText = picker.findViewById<TextView>(R.id.txt_date)
                val clear = picker.findViewById<ImageView>(R.id.btn_clear)
                val pattern = CommonUtils.getLongDatePattern(hostActivity)
                dateText.tag = field.id
                // Stored as yyyy-MM-dd, shown in the locale's long pattern.
                if (!field.strValue.isNullOrEmpty()) {
                    // Parsing throws if the saved value is not in yyyy-MM-dd form.
                    dateText.text = LocalDate.parse(field.strValue, DateTimeFormat.forPattern("yyyy-MM-dd")).toString(pattern)
                    clear.visibility = View.VISIBLE
                }
                dateText.setOnClickListener {
                    val shown = dateText.text.toString()
                    // An empty date opens the picker on today. Otherwise the shown text is parsed
                    // back with the same long pattern. The platform picker counts months from 0
                    // and Joda from 1, hence the -1 here and the +1 in the listener: Joda month 3
                    // is picker month 2.
                    val date = if (shown.isEmpty()) LocalDate() else LocalDate.parse(shown, DateTimeFormat.forPattern(pattern))
                    DatePickerDialog(hostActivity!!, DatePickerDialog.OnDateSetListener { _, year, month, day ->
                        dateText.text = LocalDate(year, month + 1, day).toString(pattern)
                        clear.visibility = View.VISIBLE
                    }, date.year, date.monthOfYear - 1, date.dayOfMonth).show()
                }
                clear.setOnClickListener(ClearDateClickListener(dateText, clear))
                content.addView(picker)
            }
            FieldType.file, FieldType.multiple_file -> {
                val fileText = inflater.inflate(R.layout.item_custom_field_file, null, false) as TextView
                fileText.tag = field.id
                // Shows the saved file names. They are refreshed in onActivityResult after a new
                // choice.
                showFiles(field, fileText)
                fileText.setOnClickListener { chooseFiles(field) }
                content.addView(fileText)
            }
            else -> {
                // Covers text, textarea, email, tel and every other type, each as one EditText.
                // Only textarea is allowed more than one line.
                val edit = inflater.inflate(R.layout.item_custom_field_edt, null, false) as EditText
                edit.tag = field.id
                edit.hint = field.placeholder
                edit.setText(field.strValue)
                when (field.fieldType) {
                    FieldType.textarea -> edit.minLines = 3
                    FieldType.email -> edit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    FieldType.tel -> edit.inputType = InputType.TYPE_CLASS_PHONE
                    else -> edit.maxLines = 1
                }
                content.addView(edit)
            }
        }
    }

    /**
     * Returns null when the view is gone or the field has no tagged input, as with title and
     * paragraph rows. The search is limited to the custom field container.
     */
    private fun customView(field: Field): View? =
        view?.findViewById<LinearLayout>(customFieldContainerId())?.findViewWithTag<View>(field.id)

    /**
     * A single-file field yields zero or one file. A multi-file field yields its list, or an empty
     * one.
     */
    private fun files(field: Field): List<File> =
        if (field.fieldType == FieldType.file) listOfNotNull(field.file) else field.fileList ?: listOf()

    private fun showFiles(field: Field, fileText: TextView) {
        // Files without a name are left out, and the rest are shown one per line.
        fileText.text = files(field).filter { !it.name.isNullOrEmpty() }.joinToString("\n") { it.name }
    }

    /**
     * Sends the field's current files, so the chooser can start from them. A single-file field
     * sends an empty File when none is set.
     */
    private fun chooseFiles(field: Field) {
        val intent = Intent(hostActivity, ChooseFileActivity::class.java)
        intent.putExtra("is_single_file", field.fieldType == FieldType.file)
        intent.putExtra("file_id", field.id)
        intent.putExtra("org_id", orgId)
        intent.putExtra("is_company_file", isCompanyFile())
        intent.putExtra("field_title", field.title ?: "")
        intent.putExtra("field_placeholder", field.placeholder ?: "")
        if (field.fieldType == FieldType.file) {
            intent.putExtra("file", field.file ?: File())
        } else {
            intent.putParcelableArrayListExtra("file_list", ArrayList(files(field)))
        }
        // Started from the activity, which hands the result back through onActivityResult.
        hostActivity!!.startActivityForResult(intent, fileRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores other requests, cancelled choices and results without data.
        if (requestCode != fileRequestCode || resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        // The returned "file_id" is matched against the ids of both field lists to find the field
        // being edited.
        val fileId = data.getStringExtra("file_id")
        @Suppress("UNCHECKED_CAST")
        val chosen = data.getSerializableExtra("file_list") as? ArrayList<File> ?: arrayListOf()
        val field = (formAnswers + customProperties).firstOrNull { it.id == fileId } ?: return
        if (field.fieldType == FieldType.file) {
            // An empty choice clears a single file, and likewise a multi-file list becomes empty.
            field.file = chosen.firstOrNull()
        } else {
            field.fileList = chosen
        }
        (customView(field) as? TextView)?.let { showFiles(field, it) }
    }

    /**
     * First, every mandatory fixed-row input must have text. Then each mandatory custom field is
     * checked by type: a chosen radio button, at least one ticked box, at least one file, or
     * non-empty text. Title and paragraph fields always pass.
     */
    private fun isComplete(): Boolean {
        if (mandatoryInputs.any { it.text.toString().isEmpty() }) {
            return false
        }
        return mandatoryFields.all { field ->
            val input = customView(field)
            when (field.fieldType) {
                FieldType.single_choice -> (input as RadioGroup).checkedRadioButtonId != -1
                FieldType.multiple_choice -> (0 until (input as LinearLayout).childCount).any { (input.getChildAt(it) as CheckBox).isChecked }
                // Files are checked on the Field itself, since onActivityResult writes them there
                // and not to the view.
                FieldType.file, FieldType.multiple_file -> files(field).isNotEmpty()
                FieldType.title, FieldType.paragraph -> true
                else -> (input as TextView).text.toString().isNotEmpty()
            }
        }
    }

    /**
     * Copies the state of each custom input into its Field. Fields without an input are skipped.
     * File fields are skipped too, because onActivityResult already updated them.
     */
    private fun collectCustomFields() {
        (formAnswers + customProperties).forEach { field ->
            val input = customView(field) ?: return@forEach
            when (field.fieldType) {
                FieldType.single_choice -> {
                    val checked = (input as RadioGroup).checkedRadioButtonId
                    // The checked id equals the option index because renderField used indices as
                    // button ids. No selection gives -1, which unchecks every option.
                    field.optionList.forEachIndexed { i, option -> option.isChecked = i == checked }
                }
                FieldType.multiple_choice -> {
                    val boxes = input as LinearLayout
                    for (i in 0 until boxes.childCount) {
                        val box = boxes.getChildAt(i) as CheckBox
                        // Boxes are matched to options through the code stored in their tag.
                        field.optionList.filter { it.code == box.tag }.forEach { it.isChecked = box.isChecked }
                    }
                }
                FieldType.date -> {
                    val shown = (input as TextView).text.toString()
                    // Turns the shown long-pattern text back into the stored yyyy-MM-dd form. A
                    // cleared date is saved as an empty string.
                    field.strValue = if (shown.isEmpty()) "" else LocalDate.parse(shown,
                        DateTimeFormat.forPattern(CommonUtils.getLongDatePattern(hostActivity))).toString("yyyy-MM-dd")
                }
                FieldType.file, FieldType.multiple_file -> {
                }
                else -> field.strValue = (input as TextView).text.toString()
            }
        }
    }

    /**
     * Requires the view to exist and to contain a TextView with that id.
     */
    protected fun text(id: Int): String = view!!.findViewById<TextView>(id).text.toString()

    protected fun setText(id: Int, value: String?) {
        view!!.findViewById<TextView>(id).text = value
    }

    /** Shows the industry or country named by the code: the code in the hidden input, its name in the row. */
    protected fun bindChoice(rowId: Int, codeId: Int, nameId: Int, isIndustry: Boolean, code: String?, name: String?) {
        // The code goes into the hidden input that industry() and location() read later. The
        // readable name goes into a separate view.
        setText(codeId, code)
        // A code given without its name shows the name from the downloaded list.
        setText(nameId, if (name.isNullOrEmpty()) options(isIndustry).firstOrNull { it.first == code }?.second else name)
        // Tapping the row opens the picker. The picker writes both the code and the name, so later
        // saves pick up the change.
        view!!.findViewById<View>(rowId).setOnClickListener { pickChoice(codeId, nameId, isIndustry) }
    }

    /** The downloaded industry or country list, as (code, name) pairs. */
    private fun options(isIndustry: Boolean): List<Pair<String, String>> {
        // Reads a JSON array of objects from preferences, using their "code" and "name" keys;
        // optString gives "" for a missing key. A parse failure is logged and returns whatever
        // entries were read before it, possibly none.
        val prefs = AppPreferences.getInstance(hostActivity)
        val options = ArrayList<Pair<String, String>>()
        try {
            val array = JSONArray(if (isIndustry) prefs.industry else prefs.country)
            for (i in 0 until array.length()) {
                options.add(Pair(array.optJSONObject(i).optString("code"), array.optJSONObject(i).optString("name")))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return options
    }

    private fun pickChoice(codeId: Int, nameId: Int, isIndustry: Boolean) {
        val options = options(isIndustry)
        // Preselects the option whose code is in the hidden input. An index of -1 means no code
        // matched, and no item is preselected.
        val current = options.indexOfFirst { it.first == text(codeId) }
        AlertDialog.Builder(hostActivity!!)
            .setTitle(if (isIndustry) R.string.label_choose_an_industry else R.string.label_choose_a_country)
            .setSingleChoiceItems(options.map { it.second }.toTypedArray(), current) { dialog, which ->
                setText(codeId, options[which].first)
                setText(nameId, options[which].second)
                dialog.dismiss()
            }
            .setNegativeButton(android.R.string.cancel, dismissListener())
            .show()
    }

    /**
     * Returns null when no code was chosen. Otherwise it builds the industry from the hidden code
     * and the shown name.
     */
    protected fun industry(codeId: Int, nameId: Int): Industry? {
        if (text(codeId).isEmpty()) {
            return null
        }
        val industry = Industry()
        industry.code = text(codeId)
        industry.name = text(nameId)
        return industry
    }

    /**
     * Always returns a Location built from the text of the inputs. The country is set only when a
     * country code is present.
     */
    protected fun location(streetId: Int, cityId: Int, provinceId: Int, zipId: Int, countryId: Int, countryNameId: Int): Location {
        val location = Location()
        location.streetAddress = text(streetId)
        location.cityName = text(cityId)
        location.province = text(provinceId)
        location.zipCode = text(zipId)
        if (text(countryId).isNotEmpty()) {
            location.country = Country()
            location.country.code = text(countryId)
            location.country.name = text(countryNameId)
        }
        return location
    }

    companion object {
        /**
         * These keys are the ones onCreate reads. Subclasses' newInstance methods use this bundle
         * as their arguments.
         */
        fun arguments(membershipId: Long, orgId: Long, orgLogo: String?): Bundle {
            val args = Bundle()
            args.putLong("membership_id", membershipId)
            args.putLong("org_id", orgId)
            args.putString("org_logo", orgLogo)
            return args
        }
    }
}

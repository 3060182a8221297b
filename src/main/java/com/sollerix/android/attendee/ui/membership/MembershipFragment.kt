/*
 * Fills the company edit screen from the membership's company record and writes the edited values
 * back to it. The base editor loads the membership first and then the company application form
 * through loadForm. It then calls rowIds to label the fixed rows and mark them mandatory,
 * savedFields to prefill the custom fields, and bindProfile to fill the inputs. On Done it calls
 * collectProfile and then save, which sends the changed company record.
 */
package com.sollerix.android.attendee.ui.membership

import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.EditText
import com.hbb20.CountryCodePicker
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.models.ApplicationForm
import com.sollerix.android.attendee.models.Field
import com.sollerix.android.attendee.models.MembershipCompany
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.request.CompanyApplicationFormRequest
import com.sollerix.android.attendee.request.PublishedCompanyMemberRequest2
import org.json.JSONObject

/**
 * Edits the company profile of a company membership (name, e-mail, website, phone, fax, industry,
 * address, directory visibility and the company form's custom fields). Opened by its primary member.
 */
class MembershipFragment : MembershipProfileEditFragment() {

    /**
     * Throws until the base editor's MembershipRequest has set membership. The base only calls
     * bindProfile after that, and Done is ignored while membership is null.
     */
    private fun company(): MembershipCompany = membership!!.company

    override fun getLayoutId(): Int = R.layout.fragment_edit_membership_company

    override fun customFieldContainerId(): Int = R.id.layout_edit_company_container

    /**
     * Passed to ChooseFileActivity as "is_company_file" when a file field is tapped.
     */
    override fun isCompanyFile(): Boolean = true

    /**
     * Used as the negative button of the industry and country pickers that pickChoice builds.
     */
    override fun dismissListener(): DialogInterface.OnClickListener = DismissListener2

    override fun loadForm(callback: ResponseCallback<List<ApplicationForm>>) {
        CompanyApplicationFormRequest.create(orgId, hostActivity!!, callback).request()
    }

    /**
     * The first list holds the saved form answers, which the base matches by field id. The second
     * holds the saved custom properties, matched by the name after "customFields.".
     */
    override fun savedFields(): Pair<List<Field>?, List<Field>?> =
        Pair(company().formAnswersList, company().customPropertiesList)

    /**
     * Several spellings of a key label the same row, so "address.country" and
     * "address.country.code" both reach the country row. A key that returns null has no row here,
     * so the base skips it: it is neither labelled nor checked as mandatory.
     */
    override fun rowIds(key: String): Pair<Int, Int>? = when (key) {
        "name" -> Pair(R.id.txt_company_name, R.id.edt_company_name)
        "emailAddress", "email" -> Pair(R.id.txt_email_company, R.id.edt_email_company)
        "websiteAddress", "website", "companyWebsiteAddress" -> Pair(R.id.txt_website_company, R.id.edt_website_company)
        "phone", "phoneNumber" -> Pair(R.id.txt_phone_company, R.id.edt_phone_company)
        "fax" -> Pair(R.id.txt_fax_company, R.id.edt_fax_company)
        "industry", "industryCode" -> Pair(R.id.txt_industry_company, R.id.edt_industry_company)
        "address.streetAddress", "address.address" -> Pair(R.id.txt_address_company, R.id.edt_address_company)
        "address.cityName" -> Pair(R.id.txt_city_company, R.id.edt_city_company)
        "address.province" -> Pair(R.id.txt_province_company, R.id.edt_province_company)
        "address.zipCode" -> Pair(R.id.txt_zip_code_company, R.id.edt_zip_code_company)
        "address.country", "address.country.code" -> Pair(R.id.txt_country_company, R.id.edt_country_company)
        else -> null
    }

    override fun bindProfile() {
        val company = company()
        setText(R.id.edt_company_name, company.name)
        setText(R.id.edt_email_company, company.email)
        setText(R.id.edt_website_company, company.websiteAddress)
        // The phone input is registered with the picker before setFullNumber, so the picker has an
        // input to write the stored number into.
        val phonePicker = view!!.findViewById<CountryCodePicker>(R.id.ccp_loadFullNumber_company)
        phonePicker.registerCarrierNumberEditText(view!!.findViewById<EditText>(R.id.edt_phone_company))
        phonePicker.setFullNumber(company.phone)
        setText(R.id.edt_fax_company, company.fax)
        // The code comes from the industry object, or from industryCode when there is none. A null
        // name makes bindChoice look the name up in the downloaded industry list.
        bindChoice(R.id.row_industry_company, R.id.edt_industry_company, R.id.txt_industry_name_company,
            true, company.industry?.code ?: company.industryCode, company.industry?.name)
        setText(R.id.edt_address_company, company.location?.streetAddress)
        setText(R.id.edt_city_company, company.location?.cityName)
        setText(R.id.edt_province_company, company.location?.province)
        setText(R.id.edt_zip_code_company, company.location?.zipCode)
        bindChoice(R.id.row_country_company, R.id.edt_country_company, R.id.txt_country_name_company,
            false, company.location?.country?.code, company.location?.country?.name)
        // The checkbox means "hide", so it holds the opposite of showInDirectory, and
        // collectProfile inverts it again.
        view!!.findViewById<CheckBox>(R.id.cb_company_hide_profile).isChecked = !company.showInDirectory
    }

    override fun collectProfile() {
        val company = company()
        company.name = text(R.id.edt_company_name)
        company.email = text(R.id.edt_email_company)
        company.websiteAddress = text(R.id.edt_website_company)
        // A blank phone input saves an empty string instead of the picker's number.
        company.phone = if (text(R.id.edt_phone_company).isBlank()) "" else
            view!!.findViewById<CountryCodePicker>(R.id.ccp_loadFullNumber_company).fullNumberWithPlus
        company.fax = text(R.id.edt_fax_company)
        // Becomes null when no industry code is in the hidden input.
        company.industry = industry(R.id.edt_industry_company, R.id.txt_industry_name_company)
        // Always sets a Location, even when every address input is empty. Its country is set only
        // when a country code was chosen.
        company.location = location(R.id.edt_address_company, R.id.edt_city_company, R.id.edt_province_company,
            R.id.edt_zip_code_company, R.id.edt_country_company, R.id.txt_country_name_company)
        company.showInDirectory = !view!!.findViewById<CheckBox>(R.id.cb_company_hide_profile).isChecked
        // These lists were already filled from the inputs by collectCustomFields, which
        // onDoneClicked runs just before collectProfile.
        company.formAnswersList = formAnswers
        company.customPropertiesList = customProperties
    }

    override fun save(callback: ResponseCallback<JSONObject>) {
        // Sends the record that collectProfile has just changed. The base editor's callback
        // dismisses the progress dialog, and on success it posts the update and finishes the
        // activity.
        PublishedCompanyMemberRequest2.create(company(), hostActivity!!, callback).request()
    }

    companion object {
        /**
         * The bundle comes from the base editor's arguments(), whose "membership_id" and "org_id"
         * keys its onCreate reads back.
         */
        fun newInstance(memberId: Long, orgId: Long, orgLogo: String?): MembershipFragment {
            val fragment = MembershipFragment()
            fragment.arguments = arguments(memberId, orgId, orgLogo)
            return fragment
        }
    }
}

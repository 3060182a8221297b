/*
 * Implements the hooks of MembershipProfileEditFragment for one member's profile: where the form
 * comes from, which member is edited, which rows answer which form keys, and how the member is
 * shown, read back and saved. The member is resolved once and cached, so bindProfile,
 * collectProfile, savedFields and save all work on the same object. collectProfile writes the
 * edits into that object in place, and save sends that same object.
 */
package com.sollerix.android.attendee.ui.membership

import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.EditText
import com.hbb20.CountryCodePicker
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.models.ApplicationForm
import com.sollerix.android.attendee.models.Field
import com.sollerix.android.attendee.models.MembershipMember
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.request.ApplicationFormListRequest
import com.sollerix.android.attendee.request.MembershipMemberRequest2
import com.sollerix.android.attendee.utils.AppPreferences
import org.json.JSONObject

/**
 * Edits the signed-in user's own member profile of a membership (names, e-mail, company, position,
 * phone, industry, address, directory visibility and the individual form's custom fields).
 */
class MembershipDetailFragment : MembershipProfileEditFragment() {

    /**
     * Cache for member(); null until the first call, then the same instance for the rest of this
     * fragment's life.
     */
    private var member: MembershipMember? = null

    override fun getLayoutId(): Int = R.layout.fragment_edit_membership_detail

    override fun customFieldContainerId(): Int = R.id.layout_edit_membership_container

    override fun isCompanyFile(): Boolean = false

    override fun dismissListener(): DialogInterface.OnClickListener = DismissListener

    override fun loadForm(callback: ResponseCallback<List<ApplicationForm>>) {
        // The !! throws when hostActivity is null, so the form can only be loaded while the
        // fragment has a host.
        ApplicationFormListRequest.create(orgId, hostActivity!!, callback).send()
    }

    /** The user's own entry of the member list; the last match wins, as on the membership cards. */
    private fun member(): MembershipMember {
        // Looks up the saved user's id and takes the last memberList entry with that userId; e.g.
        // entries for users 7, 9 and 7 with user 7 give the third entry. A null memberList or no
        // match falls back to primaryMember.
        if (member == null) {
            val userId = AppPreferences.getInstance(hostActivity).user.id
            member = membership!!.memberList?.lastOrNull { it.userId == userId } ?: membership!!.primaryMember
        }
        // Throws only if member is still null here, which means primaryMember was null as well.
        return member!!
    }

    /**
     * Both lists come from the cached member, so after collectProfile they return the edited
     * answers.
     */
    override fun savedFields(): Pair<List<Field>?, List<Field>?> =
        Pair(member().formAnswersList, member().customPropertiesList)

    /**
     * Each form key, in either spelling, maps to a label id and an input id; e.g. "lastName" and
     * "familyName" both give the last-name row. Any key not listed returns null.
     */
    override fun rowIds(key: String): Pair<Int, Int>? = when (key) {
        "givenName", "firstName" -> Pair(R.id.txt_first_name_membership, R.id.edt_first_name_membership)
        "familyName", "lastName" -> Pair(R.id.txt_last_name_membership, R.id.edt_last_name_membership)
        "emailAddress", "email" -> Pair(R.id.txt_email_membership, R.id.edt_email_membership)
        "companyName", "company" -> Pair(R.id.txt_company_membership, R.id.edt_company_membership)
        "positionTitle", "position" -> Pair(R.id.txt_position_membership, R.id.edt_position_membership)
        "phone", "phoneNumber" -> Pair(R.id.txt_phone_membership, R.id.edt_phone_membership)
        "industry", "industryCode" -> Pair(R.id.txt_industry_membership, R.id.edt_industry_membership)
        "address.streetAddress", "address.address" -> Pair(R.id.txt_address_membership, R.id.edt_address_membership)
        "address.cityName" -> Pair(R.id.txt_city_membership, R.id.edt_city_membership)
        "address.province" -> Pair(R.id.txt_province_membership, R.id.edt_province_membership)
        "address.zipCode" -> Pair(R.id.txt_zip_code_membership, R.id.edt_zip_code_membership)
        "address.country", "address.country.code" -> Pair(R.id.txt_country_membership, R.id.edt_country_membership)
        else -> null
    }

    override fun bindProfile() {
        val member = member()
        setText(R.id.edt_first_name_membership, member.firstName)
        setText(R.id.edt_last_name_membership, member.lastName)
        setText(R.id.edt_email_membership, member.email)
        setText(R.id.edt_company_membership, member.companyName)
        setText(R.id.edt_position_membership, member.position)
        // The picker is tied to the phone field before setFullNumber, so the picker splits the
        // stored number into its country code and the local part shown in that field.
        val phonePicker = view!!.findViewById<CountryCodePicker>(R.id.ccp_loadFullNumber_member)
        phonePicker.registerCarrierNumberEditText(view!!.findViewById<EditText>(R.id.edt_phone_membership))
        phonePicker.setFullNumber(member.phone)
        // The industry and country rows each keep a code and a display name in separate views,
        // which industry() and location() read back in collectProfile.
        bindChoice(R.id.row_industry_membership, R.id.edt_industry_membership, R.id.txt_industry_name_membership,
            true, member.industry?.code, member.industry?.name)
        setText(R.id.edt_address_membership, member.address?.streetAddress)
        setText(R.id.edt_city_membership, member.address?.cityName)
        setText(R.id.edt_province_membership, member.address?.province)
        setText(R.id.edt_zip_code_membership, member.address?.zipCode)
        bindChoice(R.id.row_country_membership, R.id.edt_country_membership, R.id.txt_country_name_membership,
            false, member.address?.country?.code, member.address?.country?.name)
        // The box means hide, so it shows the negation of showInDirectory; collectProfile negates
        // it back.
        view!!.findViewById<CheckBox>(R.id.cb_individual_hide_profile).isChecked = !member.showInDirectory
    }

    override fun collectProfile() {
        val member = member()
        member.firstName = text(R.id.edt_first_name_membership)
        member.lastName = text(R.id.edt_last_name_membership)
        member.email = text(R.id.edt_email_membership)
        member.companyName = text(R.id.edt_company_membership)
        member.position = text(R.id.edt_position_membership)
        // A blank field stores an empty string; otherwise the picker's full number is stored with
        // a leading plus and the country code.
        member.phone = if (text(R.id.edt_phone_membership).isBlank()) "" else
            view!!.findViewById<CountryCodePicker>(R.id.ccp_loadFullNumber_member).fullNumberWithPlus
        member.industry = industry(R.id.edt_industry_membership, R.id.txt_industry_name_membership)
        member.address = location(R.id.edt_address_membership, R.id.edt_city_membership, R.id.edt_province_membership,
            R.id.edt_zip_code_membership, R.id.edt_country_membership, R.id.txt_country_name_membership)
        member.showInDirectory = !view!!.findViewById<CheckBox>(R.id.cb_individual_hide_profile).isChecked
        // After these two assignments savedFields returns the edited lists.
        member.formAnswersList = formAnswers
        member.customPropertiesList = customProperties
    }

    override fun save(callback: ResponseCallback<JSONObject>) {
        // The request gets the cached member object, and edits reach that object only through
        // collectProfile.
        MembershipMemberRequest2.create(member(), hostActivity!!, callback).send()
    }

    companion object {
        fun newInstance(memberId: Long, orgId: Long, orgLogo: String?): MembershipDetailFragment {
            val fragment = MembershipDetailFragment()
            // The values go into the fragment's arguments bundle, which the framework keeps when
            // it recreates the fragment.
            fragment.arguments = arguments(memberId, orgId, orgLogo)
            return fragment
        }
    }
}

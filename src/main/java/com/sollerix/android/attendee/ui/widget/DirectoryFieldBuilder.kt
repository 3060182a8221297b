/*
 * Builds the ordered list of registration-form fields an event directory shows, driven by the
 * setting's visibilityFields strings. Some basic field keys are first renamed in place to the
 * setting's key style. Each visibility string is then matched against one of the form's three
 * field lists, and the match is tagged with an AccountType. Both steps change the form's own Field
 * objects, so the passed RegistrationForm keeps the new keys and categories.
 */
package com.sollerix.android.attendee.ui.widget

import com.sollerix.android.attendee.enums.AccountType
import com.sollerix.android.attendee.models.EventDirectorySetting
import com.sollerix.android.attendee.models.Field
import com.sollerix.android.attendee.models.RegistrationForm

/**
 * Both inputs are optional; with either one null, resolveVisibleFields returns an empty list.
 */
class DirectoryFieldBuilder(private var setting: EventDirectorySetting? = null,private var registrationForm: RegistrationForm? = null) {


    /* Rename basic field keys to the keys used by the visibility settings */
    fun resolveVisibleFields(): List<Field> {
        // The keys are overwritten, so a later call finds no old keys and leaves them as they are.
        registrationForm?.basicFieldList?.filter { it.key == "address.address" }?.forEach {
            it.key = "address.streetAddress"
        }
        registrationForm?.basicFieldList?.filter { it.key == "address.country" } ?.forEach {
            it.key = "address.country.code"
        }
        registrationForm?.basicFieldList?.filter { it.key == "industry" }?.forEach {
            it.key = "industry.code"
        }
        registrationForm?.basicFieldList?.filter { it.key == "firstName" }?.forEach {
            it.key = "givenName"
        }
        registrationForm?.basicFieldList?.filter { it.key == "lastName" }?.forEach {
            it.key = "familyName"
        }


        // The result follows the order of visibilityFields, and a repeated entry adds the same
        // Field again.
        val visibleFields = ArrayList<Field>()
        setting?.visibilityFields?.let {
            registrationForm?.let {
                setting?.finalVisibilityFields  = ArrayList<Field>()
                setting?.visibilityFields!!.forEach {
                    visibilityField ->
                    when {
                        // CRM fields match only when the key equals the whole visibility string.
                        visibilityField.startsWith("customFields") -> {
                            registrationForm?.crmFieldList?.find { it.key ==  visibilityField}?.let {
                                f->
                                f.fieldCategory = AccountType.CRM
                                visibleFields.add(f)
                            }
                        }
                        // The segment after the first dot is the custom field id, so
                        // "registrationFormValues.abc" looks up id "abc" and ignores any later
                        // segments.
                        visibilityField.startsWith("registrationFormValues") -> {
                            val keys = visibilityField.split('.')
                            val key = keys[1]
                            val field = registrationForm?.customedFieldList?.find { it.id == key}
                            field?.let {
                                f->
                                f.fieldCategory = AccountType.CUSTOM
                                visibleFields.add(f)
                            }
                        }
                        else -> {
                            // A basic field matches when its key occurs anywhere in the string,
                            // and the first such field in list order wins; "givenName" matches the
                            // field renamed from "firstName" above.
                            registrationForm?.basicFieldList?.find { visibilityField.contains(it.key) }?.let {
                                f->
                                f.fieldCategory = AccountType.BASIC
                                visibleFields.add(f)
                            }
                        }
                    }
                }
            }
        }



        return visibleFields
    }

}

/*
 * Turns an attendee JSON object into an Attendee model, including the nested user, category,
 * contact, address, image, language, industry and registration answers. parseAttendee reads the
 * scalar fields and derives the directory index letter from the family name. It then builds a
 * fresh RegistrationForm whose CRM list comes from "properties" and whose custom list comes from
 * "registration". The private helpers decode answer values by field type: choice options, which
 * need a Context for localized titles, and uploaded files. Missing scalar keys fall back to
 * org.json defaults rather than failing.
 */
package com.sollerix.android.attendee.utils

import android.content.Context

import com.sollerix.android.attendee.enums.FieldType
import com.sollerix.android.attendee.models.Attendee
import com.sollerix.android.attendee.models.AttendeeCategory
import com.sollerix.android.attendee.models.CRMParse
import com.sollerix.android.attendee.models.Country
import com.sollerix.android.attendee.models.Field
import com.sollerix.android.attendee.models.FieldOption
import com.sollerix.android.attendee.models.File
import com.sollerix.android.attendee.models.Image
import com.sollerix.android.attendee.models.Industry
import com.sollerix.android.attendee.models.Language
import com.sollerix.android.attendee.models.Location
import com.sollerix.android.attendee.models.RegistrationForm
import com.sollerix.android.attendee.models.User

import org.json.JSONArray
import org.json.JSONObject

object AttendeeParser {

    /**
     * The Context is used only to resolve localized titles through CommonUtils.getLocalizedField.
     */
    fun parseAttendee(context: Context, attendeeObj: JSONObject): Attendee {
        val attendee = Attendee()
        // Each optX call returns the org.json default when the key is missing: 0 for numbers, ""
        // for strings and false for booleans.
        attendee.id = attendeeObj.optLong("id")
        attendee.createdOn = attendeeObj.optLong("createdOn")
        attendee.version = attendeeObj.optInt("version")
        val eventobj = attendeeObj.optJSONObject("event")
        attendee.approvalStatus = attendeeObj.optString("approvalStatus")
        attendee.firstName = attendeeObj.optString("givenName")
        attendee.lastName = attendeeObj.optString("familyName")
        attendee.paidStatus = attendeeObj.optString("paidStatus")
        attendee.companyName = attendeeObj.optString("companyName")
        attendee.position = attendeeObj.optString("positionTitle")
        attendee.barcode = attendeeObj.optString("barcode")
        attendee.note = attendeeObj.optString("note")
        attendee.hasCanceled = attendeeObj.optBoolean("canceled")
        attendee.isMember = attendeeObj.optBoolean("isMember")
        attendee.hasCheckedIn = attendeeObj.optBoolean("checkedIn")
        attendee.checkedinDateTime = attendeeObj.optLong("checkedinDateTime")
        attendee.lastModifiedTime = attendeeObj.optLong("lastModified")
        attendee.showInDirectory = attendeeObj.optBoolean("showInDirectory")
        attendee.isFavorite = attendeeObj.optBoolean("isFavorite")
        // Only the id and the two name parts are kept for the user who checked the attendee in;
        // checkedInBy stays unset when the key is absent.
        val friendobj = attendeeObj.optJSONObject("checkedInBy")
        if (friendobj != null) {
            val friend = User()
            friend.id = friendobj.optLong("id")
            friend.lastName = friendobj.optString("familyName")
            friend.firstName = friendobj.optString("givenName")
            attendee.checkedInBy = friend
        }

        try {
            val familyName = attendee.lastName
            // When startsWithHan() holds, the index is the first letter of PinyinUtils.toPinyin
            // of the first character, uppercased, as in the directory list. Otherwise it is the
            // first character uppercased, e.g. "smith" gives "S".
            if (startsWithHan(familyName)) {
                val firstChar = familyName.substring(0, 1)
                val pinyinStr = PinyinUtils.toPinyin(firstChar)
                attendee.indexLetter = pinyinStr.substring(0, 1).toUpperCase()
            } else {
                attendee.indexLetter = familyName.substring(0, 1).toUpperCase()
            }
        } catch (ex: StringIndexOutOfBoundsException) {
            attendee.indexLetter = ""
        }

        if (eventobj != null) {
            attendee.eventId = eventobj.optLong("id")
        }
        val categoryobj = attendeeObj.optJSONObject("category")
        // Always set, as the directory list's entries have it, which this copy may replace.
        attendee.category = AttendeeCategory()
        if (categoryobj != null) {
            attendee.category.id = categoryobj.optLong("id")
            attendee.category.name = categoryobj.optString("name")
        }

        val emailobj = attendeeObj.optJSONObject("emailAddress")
        if (emailobj != null) {
            attendee.email = emailobj.optString("value")
        }

        val phoneobj = attendeeObj.optJSONObject("phoneNumber")
        if (phoneobj != null) {
            attendee.phone = phoneobj.optString("value")
        }

        // Location and Country are only created when their objects exist, so either one may keep
        // whatever default the model gives it.
        val locationobj = attendeeObj.optJSONObject("address")
        if (locationobj != null) {
            attendee.location = Location()
            attendee.location.streetAddress = locationobj.optString("streetAddress")
            attendee.location.cityName = locationobj.optString("cityName")
            attendee.location.province = locationobj.optString("province")
            attendee.location.zipCode = locationobj.optString("zipCode")

            val countryobj = locationobj.optJSONObject("country")
            if (countryobj != null) {
                attendee.location.country = Country()
                attendee.location.country.name = countryobj.optString("name")
                attendee.location.country.code = countryobj.optString("code")
            }
        }

        // The icon is always assigned; without an "image" object it becomes a placeholder with id
        // "0" and an empty uri.
        val iconobj = attendeeObj.optJSONObject("image")
        val image = Image()
        if (iconobj != null) {
            image.id = iconobj.optString("id")
            image.uri = iconobj.optString("uri")
        } else {
            image.id = "0"
            image.uri = ""
        }

        attendee.icon = image

        // A Language and an Industry object are built either way, but they are only attached to
        // the attendee when the JSON object is present.
        var languageobj = attendeeObj.optJSONObject("preferredLanguage")
        val language = Language()
        if (languageobj != null) {
            language.code = languageobj.optString("code")
            attendee.preferredLanguage = language
        }

        var industryobj = attendeeObj.optJSONObject("industry")
        val industry = Industry()
        if (industryobj != null) {
            industry.name = industryobj.optString("name")
            industry.code = industryobj.optString("code")
            attendee.industry = industry
        }

        // A new form replaces any earlier one, so the CRM and custom lists only hold what this
        // JSON supplies.
        attendee.registrationForm = RegistrationForm()
        val crmobj = attendeeObj.optJSONObject("properties")
        if (crmobj != null) {
            attendee.registrationForm.crmFieldList = CRMParse.parseCRMCustomField(crmobj)
        }

        val registrationobj = attendeeObj.optJSONObject("registration")
        if (registrationobj != null) {
            val customedFields = ArrayList<Field>()
            attendee.registrationForm.customedFieldList = customedFields
            // Each key of "registration" is a field id whose value describes that answer; fields
            // are listed in the order keys() yields them.
            val keys = registrationobj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val fobj = registrationobj.optJSONObject(key)
                val field = Field()
                // The field is added to the list first and filled in afterwards, so it stays
                // listed even if later steps only partly fill it.
                customedFields.add(field)
                field.id = key
                field.title = CommonUtils.getLocalizedField(context, fobj.optJSONObject("title"))
                val fieldType =fobj.optString("type")
                try {
                    // valueOf needs the exact enum name, so a missing "type" (read as "") or an
                    // unknown one throws IllegalArgumentException and the field is treated as
                    // text.
                    field.fieldType = FieldType.valueOf(fieldType)
                }catch (e: IllegalArgumentException) {
                    field.fieldType = FieldType.text
                }
                // The shape of "value" depends on the type: an option object for single_choice, an
                // option array for multiple_choice, a file object or a file array for the two file
                // types, and otherwise an object holding a plain "value" string.
                when (field.fieldType) {
                    FieldType.single_choice -> {
                        val vobj = fobj.optJSONObject("value")
                        field.singleChoiceValue = parseFieldOption(context,vobj)
                    }
                    FieldType.multiple_choice -> {
                        val varr = fobj.optJSONArray("value")
                        field.multiChoiceValue = parseFieldOptions(context,varr)
                    }
                    FieldType.file -> {
                        val vobj = fobj.optJSONObject("value")
                        field.file = parseFile(vobj)
                    }
                    FieldType.multiple_file -> {
                        val varr = fobj.optJSONArray("value")
                        field.fileList = parseFiles(varr)
                    }
                    else -> {
                        val vobj = fobj.optJSONObject("value")
                        field.strValue = vobj.optString("value")
                    }
                }

            }
        }


        return attendee
    }


    /**
     * An option with a "title" object uses its localized text; without one the code is used for
     * both title and code, so {"code":"A"} yields title "A" and code "A".
     */
    private fun parseFieldOption(context: Context, obj: JSONObject): FieldOption {
        val fieldOption = FieldOption()
        val title = obj.optJSONObject("title")
        if (title != null) {
            fieldOption.title = CommonUtils.getLocalizedField(context, title)
            fieldOption.code = obj.optString("code")
        }else{
            fieldOption.title = obj.optString("code")
            fieldOption.code = obj.optString("code")
        }
        return fieldOption
    }

    /**
     * A null array yields an empty list; otherwise each element is parsed in index order.
     */
    private fun parseFieldOptions(context: Context, arr: JSONArray?): List<FieldOption>  {
        val fieldOptions = ArrayList<FieldOption>()
        arr?.let {
            arr.let {
                for (i in 0 until it.length()) {
                    val obj = it.optJSONObject(i)
                    fieldOptions.add(parseFieldOption(context,obj))
                }
            }
        }
        return fieldOptions
    }

    /**
     * Missing keys leave "" in the string properties and 0 in size.
     */
    private fun parseFile(obj: JSONObject): File {
        val file = File()
        file.id = obj.optString("id")
        file.absolutePath = obj.optString("absolutePath")
        file.uri = obj.optString("uri")
        file.name = obj.optString("name")
        file.size = obj.optInt("size")
        return file
    }

    /**
     * Like parseFieldOptions, a null array gives an empty list and the elements keep their index
     * order.
     */
    private fun parseFiles(arr: JSONArray?): ArrayList<File>  {
        val files = ArrayList<File>()
        arr?.let {
            arr.let {
                for (i in 0 until it.length()) {
                    val obj = it.optJSONObject(i)
                    files.add(parseFile(obj))
                }
            }
        }
        return files
    }

}

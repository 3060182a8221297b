/*
 * Builds a Membership model from a server JSON object, reading every value with the lenient
 * org.json opt getters, so a missing key gives a default (0, false, empty string, or NaN for
 * doubles) instead of throwing. parseMembership works from the top down. It reads the plain
 * membership fields first, then the optional membershipType, company, renewal, primaryMember and
 * members sections, and builds each section only when its nested object or array is present. The
 * company, the primary member and each entry of members go through the same sub-steps for address,
 * image, industry, customProperties and formAnswers. The private helpers at the end turn
 * form-answer values into FieldOption and File objects. Country and industry names are resolved
 * through AppPreferences with the given Context, and localized titles through CommonUtils.
 */
package com.sollerix.android.attendee.utils

import android.content.Context
import com.sollerix.android.attendee.enums.FieldType
import com.sollerix.android.attendee.models.Country
import com.sollerix.android.attendee.models.Field
import com.sollerix.android.attendee.models.FieldOption
import com.sollerix.android.attendee.models.File
import com.sollerix.android.attendee.models.Image
import com.sollerix.android.attendee.models.Industry
import com.sollerix.android.attendee.models.Location
import com.sollerix.android.attendee.models.Membership
import com.sollerix.android.attendee.models.MembershipCompany
import com.sollerix.android.attendee.models.MembershipMember
import com.sollerix.android.attendee.models.MembershipPrice
import com.sollerix.android.attendee.models.MembershipRenew
import com.sollerix.android.attendee.models.MembershipType
import org.json.JSONArray
import org.json.JSONObject

/**
 * Returns a new Membership on each call. When a section is absent from the JSON, the matching
 * property of the result is not assigned, so it keeps whatever default the Membership class gives
 * it.
 */
fun parseMembership(context: Context, valueObj: JSONObject): Membership {
  val membership = Membership()
  // optLong returns 0 when the key is missing or is not numeric, so a missing id, startDate or
  // endDate silently becomes 0.
  membership.id = valueObj.optLong("id")
  membership.status = valueObj.optString("status")
  membership.startDate = valueObj.optLong("startDate")
  membership.endDate = valueObj.optLong("endDate")
  // The JSON key is createdOn, while the model property is createdDate.
  membership.createdDate = valueObj.optLong("createdOn")
  membership.duration = valueObj.optInt("duration")
  membership.type = valueObj.optString("type")
  // orgName is not read from the JSON here; it is always set to an empty string.
  membership.orgName = ""
  membership.showInDirectory = valueObj.optBoolean("showInDirectory")
  membership.purchaserEmail = valueObj.optString("purchaserEmail")
  membership.purchaserPhone = valueObj.optString("purchaserPhone")
  membership.purchaserGivenName = valueObj.optString("purchaserGivenName")
  membership.purchaserFamilyName = valueObj.optString("purchaserFamilyName")
  membership.purchaserPositionTitle = valueObj.optString("purchaserPositionTitle")

  // optJSONObject returns null both when the key is absent and when it holds a non-object value;
  // either case skips the whole type block.
  val typeObj = valueObj.optJSONObject("membershipType")

  if (typeObj != null) {
    val type = MembershipType()
    type.title = typeObj.optString("title")
    type.approvalRequired = typeObj.optBoolean("approvalRequired")
    type.free = typeObj.optBoolean("free")
    type.description = typeObj.optString("description")
    type.memberLimit = typeObj.optInt("memberLimit")
    type.id = typeObj.optInt("id")

    val pricesArray = typeObj.optJSONArray("prices")
    if (pricesArray != null) {
      // priceList is replaced only when prices has at least one entry. An empty or missing array
      // leaves the MembershipType default in place.
      if (pricesArray.length() > 0) {
        type.priceList = ArrayList()

        for (i in 0 until pricesArray.length()) {
          val priceObj = pricesArray.optJSONObject(i)
          val price = MembershipPrice()
          // optDouble yields NaN, not 0, when price is missing or non-numeric.
          price.price = priceObj.optDouble("price")
          price.currency = priceObj.optString("currency")

          type.priceList.add(price)
        }
      }
    }

    membership.membershipType = type
  }

  val companyObj = valueObj.optJSONObject("company")

  if (companyObj != null) {
    val company = MembershipCompany()
    company.id = companyObj.optInt("id")
    company.phone = companyObj.optString("phone")
    company.industryCode = companyObj.optString("industryCode")
    company.name = companyObj.optString("name")
    company.email = companyObj.optString("email")
    company.websiteAddress = companyObj.optString("websiteAddress")
    company.showInDirectory = companyObj.optBoolean("showInDirectory")
    company.fax = companyObj.optString("fax")

    // The address is optional; without it, company.location keeps its default.
    val addressObj = companyObj.optJSONObject("address")

    if (addressObj != null) {
      val location = Location()
      // The Location is attached before its fields are set. This works because the company holds
      // the same instance that is filled in below.
      company.location = location
      location.streetAddress = addressObj.optString("streetAddress")
      location.cityName = addressObj.optString("cityName")
      location.province = addressObj.optString("province")
      location.zipCode = addressObj.optString("zipCode")

      val countryObj = addressObj.optJSONObject("country")
      if (countryObj != null) {
        val country = Country()
        country.code = countryObj.optString("code")
        // Only the code comes from the JSON. The display name is looked up from that code through
        // AppPreferences, so it depends on what that store holds for this Context.
        country.name = AppPreferences.getInstance(context).getCountryName(country.code)
        location.country = country
      }
    }

    val imageObj = companyObj.optJSONObject("image")
    // An Image is assigned to the company in both branches. When image is absent, its id is the
    // string "0" and its uri is empty, so company.image is never left unassigned by this function.
    val image = Image()

    if (imageObj != null) {
      image.id = imageObj.optString("id")
      image.uri = imageObj.optString("uri")
    } else {
      image.id = "0"
      image.uri = ""
    }

    company.image = image

    // The Industry is created up front but assigned only when the industry object exists;
    // otherwise company.industry keeps its default.
    val industry = Industry()
    val industryObj = companyObj.optJSONObject("industry")

    if (industryObj != null) {
      industry.code = industryObj.optString("code")
      industry.name = AppPreferences.getInstance(context).getIndustryName(industry.code)
      company.industry = industry
    }

    // Each key of customProperties becomes one Field titled with the key itself. The JSON kind of
    // the value picks where it is stored: an array fills multiChoiceValue, an object fills
    // singleChoiceValue, and anything else becomes the string strValue.
    val customPropsObj = companyObj.optJSONObject("customProperties")
    if (customPropsObj != null) {
      company.customPropertiesList = ArrayList()

      val keys = customPropsObj.keys()

      while (keys.hasNext()) {
        val field = Field()
        val key = keys.next()

        val obj = customPropsObj.opt(key)

        field.title = key

        // Example: "size": [{"code":"S"},{"code":"M"}] yields a Field titled size with two options
        // whose codes are S and M. Only code is read, so the option titles stay unset.
        if (obj is JSONArray) {
          //multi choice
          val valuesArray = customPropsObj.optJSONArray(key)
          val options: MutableList<FieldOption> = ArrayList()
          // The list is attached before it is filled. If getJSONObject throws on a non-object
          // entry, the options parsed before that entry stay on the field and the loop stops
          // there.
          field.multiChoiceValue = options
          try {
            for (i in 0 until valuesArray.length()) {
              val json = valuesArray.getJSONObject(i)
              val option = FieldOption()
              option.code = json.optString("code")
              options.add(option)
            }
          } catch (e: Exception) {
            e.printStackTrace()
          }
        } else if (obj is JSONObject) {
          // single choice
          val singleChoiceObj = customPropsObj.optJSONObject(key)
          val option = FieldOption()
          field.singleChoiceValue = option
          option.code = singleChoiceObj.optString("code")
        } else {
          // optString turns non-string values into their string form; for example, the number 5
          // becomes "5".
          field.strValue = customPropsObj.optString(key)
        }

        company.customPropertiesList.add(field)
      }
    }

    // Each key is a form field id. Its value is an object holding a localized title, a type name,
    // and a value whose shape depends on that type.
    val formAnswersObj = companyObj.optJSONObject("formAnswers")
    if (formAnswersObj != null) {

      company.formAnswersList = ArrayList()

      val iterator = formAnswersObj.keys()
      while (iterator.hasNext()) {
        val key = iterator.next()
        val answerObj = formAnswersObj.optJSONObject(key)
        val field = Field()
        // The field is added to the list before its properties are set. Because the list holds the
        // same instance, the later assignments still show through the list.
        company.formAnswersList.add(field)
        field.id = key
        field.title = CommonUtils.getLocalizedField(context, answerObj.optJSONObject("title"))
        val fieldTypeStr = answerObj.optString("type")
        // A type string that matches no FieldType constant falls back to FieldType.text, which
        // takes the plain-string branch below. This includes a missing type, which gives an empty
        // string.
        field.fieldType = try { FieldType.valueOf(fieldTypeStr) } catch (e: IllegalArgumentException) { FieldType.text }
        // Example: type "multiple_choice" with value [{"code":"a"}] gives a multiChoiceValue with
        // one option whose title and code are both a, since no title object is present.
        when (field.fieldType) {
          FieldType.single_choice -> {
            val valueObj = answerObj.optJSONObject("value")
            field.singleChoiceValue = parseFieldOption(context, valueObj)
          }
          FieldType.multiple_choice -> field.multiChoiceValue = parseFieldOptions(context, answerObj.optJSONArray("value"))
          FieldType.file -> {
            val valueObj = answerObj.optJSONObject("value")
            field.file = parseFile(valueObj)
          }
          FieldType.multiple_file -> {
            field.fileList = parseFiles(answerObj.optJSONArray("value"))
          }
          else -> {
            // Text-like answers are nested as {"value": {"value": ...}}, so the string is read one
            // level down.
            field.strValue = answerObj.optJSONObject("value").optString("value")
          }
        }
      }
    }

    membership.company = company
  }

  // From the renewal, only id, status and the approvalRequired and free flags of its
  // membershipType are read. The renewal type's title, prices and other fields stay unset.
  val renewObj = valueObj.optJSONObject("renewal")

  if (renewObj != null) {
    val renew = MembershipRenew()
    renew.id = renewObj.optLong("id")
    renew.status = renewObj.optString("status")

    val renewTypeObj = renewObj.optJSONObject("membershipType")
    if (renewTypeObj != null) {
      val type = MembershipType()
      type.approvalRequired = renewTypeObj.optBoolean("approvalRequired")
      type.free = renewTypeObj.optBoolean("free")
      renew.membershipType = type
    }
    membership.renew = renew
  }


  // The primary member goes through the same steps as the company (address, image, industry,
  // customProperties, formAnswers), but the address is stored in address and the image in
  // headImage. Unlike entries of members, createdOn and primary are not read for it.
  val primaryObj = valueObj.optJSONObject("primaryMember")

  if (primaryObj != null) {
    val member = MembershipMember()
    membership.primaryMember = member
    member.id = primaryObj.optLong("id")
    member.userId = primaryObj.optLong("userId")
    member.firstName = primaryObj.optString("givenName")
    member.lastName = primaryObj.optString("familyName")
    member.phone = primaryObj.optString("phone")
    member.companyName = primaryObj.optString("companyName")
    member.email = primaryObj.optString("email")
    member.status = primaryObj.optString("status")
    member.position = primaryObj.optString("positionTitle")
    member.showInDirectory = primaryObj.optBoolean("showInDirectory")

    val addressObj = primaryObj.optJSONObject("address")

    if (addressObj != null) {
      val location = Location()
      member.address = location
      location.streetAddress = addressObj.optString("streetAddress")
      location.cityName = addressObj.optString("cityName")
      location.province = addressObj.optString("province")
      location.zipCode = addressObj.optString("zipCode")

      // As for the company, the country name comes from the AppPreferences lookup of the code, not
      // from the JSON.
      val countryObj = addressObj.optJSONObject("country")
      if (countryObj != null) {
        val country = Country()
        country.code = countryObj.optString("code")
        country.name = AppPreferences.getInstance(context).getCountryName(country.code)
        location.country = country
      }
    }

    val imageObj = primaryObj.optJSONObject("image")
    val image = Image()

    if (imageObj != null) {
      image.id = imageObj.optString("id")
      image.uri = imageObj.optString("uri")
    } else {
      // A missing image again gives an Image with id "0" and an empty uri, so headImage is always
      // assigned.
      image.id = "0"
      image.uri = ""
    }

    member.headImage = image

    val industry = Industry()
    val industryObj = primaryObj.optJSONObject("industry")

    if (industryObj != null) {
      industry.code = industryObj.optString("code")
      industry.name = AppPreferences.getInstance(context).getIndustryName(industry.code)
      member.industry = industry
    }

    val customPropsObj = primaryObj.optJSONObject("customProperties")
    if (customPropsObj != null) {
      member.customPropertiesList = ArrayList()

      val keys = customPropsObj.keys()

      while (keys.hasNext()) {
        val field = Field()
        val key = keys.next()

        val obj = customPropsObj.opt(key)

        field.title = key

        if (obj is JSONArray) {
          //multi choice
          val valuesArray = customPropsObj.optJSONArray(key)
          val options: MutableList<FieldOption> = ArrayList()
          field.multiChoiceValue = options
          try {
            for (i in 0 until valuesArray.length()) {
              val json = valuesArray.getJSONObject(i)
              val option = FieldOption()
              option.code = json.optString("code")
              options.add(option)
            }
          } catch (e: Exception) {
            e.printStackTrace()
          }
        } else if (obj is JSONObject) {
          // single choice
          val singleChoiceObj = customPropsObj.optJSONObject(key)
          val option = FieldOption()
          field.singleChoiceValue = option
          option.code = singleChoiceObj.optString("code")
        } else {
          field.strValue = customPropsObj.optString(key)
        }

        member.customPropertiesList.add(field)
      }
    }

    val formAnswersObj = primaryObj.optJSONObject("formAnswers")
    if (formAnswersObj != null) {

      member.formAnswersList = ArrayList()

      val iterator = formAnswersObj.keys()
      while (iterator.hasNext()) {
        val key = iterator.next()
        val answerObj = formAnswersObj.optJSONObject(key)
        val field = Field()
        member.formAnswersList.add(field)
        field.id = key
        field.title = CommonUtils.getLocalizedField(context, answerObj.optJSONObject("title"))
        val fieldTypeStr = answerObj.optString("type")
        // This uses the same fallback as for company answers: an unknown or missing type is
        // treated as FieldType.text.
        field.fieldType = try { FieldType.valueOf(fieldTypeStr) } catch (e: IllegalArgumentException) { FieldType.text }
        when (field.fieldType) {
          FieldType.single_choice -> {
            val valueObj = answerObj.optJSONObject("value")
            field.singleChoiceValue = parseFieldOption(context, valueObj)
          }
          FieldType.multiple_choice -> field.multiChoiceValue = parseFieldOptions(context, answerObj.optJSONArray("value"))
          FieldType.file -> {
            val valueObj = answerObj.optJSONObject("value")
            field.file = parseFile(valueObj)
          }
          FieldType.multiple_file -> {
            field.fileList = parseFiles(answerObj.optJSONArray("value"))
          }
          else -> {
            field.strValue = answerObj.optJSONObject("value").optString("value")
          }
        }
      }
    }
  }

  // members is handled like prices. memberList is created only for a non-empty array, and the add
  // at the end of the loop relies on the list created here. An empty or missing array leaves
  // memberList at its default.
  val membersArray = valueObj.optJSONArray("members")
  if (membersArray != null) {
    if (membersArray.length() > 0) {
      membership.memberList = ArrayList()
      for (i in 0 until membersArray.length()) {
        // optJSONObject returns null for an entry that is not a JSON object.
        val memberObj = membersArray.optJSONObject(i)
        val member = MembershipMember()
        member.id = memberObj.optLong("id")
        member.userId = memberObj.optLong("userId")
        member.firstName = memberObj.optString("givenName")
        member.lastName = memberObj.optString("familyName")
        member.phone = memberObj.optString("phone")
        member.companyName = memberObj.optString("companyName")
        member.email = memberObj.optString("email")
        member.status = memberObj.optString("status")
        member.position = memberObj.optString("positionTitle")
        // createdOn and primary are read only for entries of members, not for primaryMember.
        member.createdDate = memberObj.optLong("createdOn")
        member.isPrimary = memberObj.optBoolean("primary")
        member.showInDirectory = memberObj.optBoolean("showInDirectory")

        val addressObj = memberObj.optJSONObject("address")

        if (addressObj != null) {
          val location = Location()
          member.address = location
          location.streetAddress = addressObj.optString("streetAddress")
          location.cityName = addressObj.optString("cityName")
          location.province = addressObj.optString("province")
          location.zipCode = addressObj.optString("zipCode")

          val countryObj = addressObj.optJSONObject("country")
          if (countryObj != null) {
            val country = Country()
            country.code = countryObj.optString("code")
            country.name = AppPreferences.getInstance(context).getCountryName(country.code)
            location.country = country
          }
        }

        val imageObj = memberObj.optJSONObject("image")
        val image = Image()

        if (imageObj != null) {
          image.id = imageObj.optString("id")
          image.uri = imageObj.optString("uri")
        } else {
          // Each member with no image object gets an Image with id "0" and an empty uri.
          image.id = "0"
          image.uri = ""
        }

        member.headImage = image

        val industry = Industry()
        val industryObj = memberObj.optJSONObject("industry")

        if (industryObj != null) {
          industry.code = industryObj.optString("code")
          industry.name = AppPreferences.getInstance(context).getIndustryName(industry.code)
          member.industry = industry
        }

        val customPropsObj = memberObj.optJSONObject("customProperties")
        if (customPropsObj != null) {
          member.customPropertiesList = ArrayList()

          val keys = customPropsObj.keys()

          while (keys.hasNext()) {
            val field = Field()
            val key = keys.next()

            val obj = customPropsObj.opt(key)

            field.title = key

            if (obj is JSONArray) {
              //multi choice
              val valuesArray = customPropsObj.optJSONArray(key)
              val options: MutableList<FieldOption> = ArrayList()
              field.multiChoiceValue = options
              try {
                for (i in 0 until valuesArray.length()) {
                  val json = valuesArray.getJSONObject(i)
                  val option = FieldOption()
                  option.code = json.optString("code")
                  options.add(option)
                }
              } catch (e: Exception) {
                e.printStackTrace()
              }
            } else if (obj is JSONObject) {
              // single choice
              val singleChoiceObj = customPropsObj.optJSONObject(key)
              val option = FieldOption()
              field.singleChoiceValue = option
              option.code = singleChoiceObj.optString("code")
            } else {
              field.strValue = customPropsObj.optString(key)
            }

            member.customPropertiesList.add(field)
          }
        }

        val formAnswersObj = memberObj.optJSONObject("formAnswers")
        if (formAnswersObj != null) {

          member.formAnswersList = ArrayList()

          val iterator = formAnswersObj.keys()
          while (iterator.hasNext()) {
            val key = iterator.next()
            val answerObj = formAnswersObj.optJSONObject(key)
            val field = Field()
            member.formAnswersList.add(field)
            field.id = key
            field.title = CommonUtils.getLocalizedField(context, answerObj.optJSONObject("title"))
            val fieldTypeStr = answerObj.optString("type")
            // An unknown or missing type falls back to FieldType.text, as in the other form-answer
            // loops.
            field.fieldType = try { FieldType.valueOf(fieldTypeStr) } catch (e: IllegalArgumentException) { FieldType.text }
            when (field.fieldType) {
              FieldType.single_choice -> {
                val valueObj = answerObj.optJSONObject("value")
                field.singleChoiceValue = parseFieldOption(context, valueObj)
              }
              FieldType.multiple_choice -> field.multiChoiceValue = parseFieldOptions(context, answerObj.optJSONArray("value"))
              FieldType.file -> {
                val valueObj = answerObj.optJSONObject("value")
                field.file = parseFile(valueObj)
              }
              FieldType.multiple_file -> {
                field.fileList = parseFiles(answerObj.optJSONArray("value"))
              }
              else -> {
                field.strValue = answerObj.optJSONObject("value").optString("value")
              }
            }
          }
        }

        // Members are appended in array order, one per array entry.
        membership.memberList.add(member)
      }
    }
  }

  return membership
}

/**
 * With a title object, the option title is the localized text from CommonUtils. Without one, the
 * code is used as the title too. Example: {"code":"red"} gives title red and code red.
 */
private fun parseFieldOption(context: Context, obj: JSONObject): FieldOption {
  val option = FieldOption()
  val titleObj = obj.optJSONObject("title")
  if (titleObj != null) {
    option.title = CommonUtils.getLocalizedField(context, titleObj)
    option.code = obj.optString("code")
  } else {
    option.title = obj.optString("code")
    option.code = obj.optString("code")
  }
  return option
}

/**
 * A null array yields an empty list rather than null, so multiChoiceValue is always a list for
 * multiple_choice answers. Entries keep the array order.
 */
private fun parseFieldOptions(context: Context, array: JSONArray?): List<FieldOption> {
  val options: MutableList<FieldOption> = ArrayList()
  array?.let {
    for (i in 0 until array.length()) {
      val obj = array.optJSONObject(i)
      options.add(parseFieldOption(context, obj))
    }
  }
  return options
}

/**
 * Only metadata is read; no file content is fetched. size goes through optInt, so a missing or
 * non-numeric size becomes 0, and the strings default to empty.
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
 * A null array yields an empty list, and the files keep the array order.
 */
private fun parseFiles(array: JSONArray?): ArrayList<File> {
  val options: ArrayList<File> = ArrayList()
  array?.let {
    for (i in 0 until array.length()) {
      val obj = array.optJSONObject(i)
      options.add(parseFile(obj))
    }
  }
  return options
}

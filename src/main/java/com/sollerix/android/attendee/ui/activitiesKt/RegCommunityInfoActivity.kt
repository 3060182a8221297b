/*
 * Shows the profile fields that the current event's registration form asks for (picture, company,
 * position and industry), lets the attendee fill them in, and saves them. onCreate reads the
 * attendee and event from AppConstants and starts loadRegistrationForm. When the form arrives,
 * showRegistrationFields sets the has* flags and fills each shown field, preferring the attendee's
 * own value and falling back to the stored user. A click on btn_view_community runs
 * validateAndSaveAttendee, which checks the flagged fields, copies them into the attendee and
 * sends an update. On success it opens AttendeeActivity, putting the attendee and event back into
 * AppConstants first.
 */
package com.sollerix.android.attendee.ui.activitiesKt

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.sollerix.android.attendee.AppConstants
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.request.AttendeeUpdateRequest
import com.sollerix.android.attendee.request.RegistrationFormRequest
import com.sollerix.android.attendee.models.Attendee
import com.sollerix.android.attendee.models.Event
import com.sollerix.android.attendee.models.Image
import com.sollerix.android.attendee.models.Industry
import com.sollerix.android.attendee.models.RegistrationForm
import com.sollerix.android.attendee.ui.widget.StatefulLayout
import com.sollerix.android.attendee.utils.ImageUrls
import com.sollerix.android.attendee.utils.AppPreferences
import com.sollerix.android.attendee.utils.joinNames
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class RegCommunityInfoActivity : CompleteUserInfoActivity(), View.OnClickListener {
    override fun getFragmentContainerId(): Int = 0

    /**
     * The attendee is edited in place. onImageUploaded sets its icon, and validateAndSaveAttendee
     * writes the company, position and industry into it before sending it.
     */
    private var attendee: Attendee? = null;
    private var event: Event? = null;
    /**
     * Null until loadRegistrationForm succeeds. showRegistrationFields dereferences it with !!, so
     * it must only run after the form has been stored here.
     */
    private var registrationForm: RegistrationForm? = null

    /**
     * All four flags stay false until the form loads, and they stay false if the load fails. While
     * they are false, validateAndSaveAttendee checks nothing and sends the attendee unchanged.
     */
    private var hasImageField: Boolean = false
    private var hasCompanyField: Boolean = false
    private var hasPositionField: Boolean = false
    private var hasIndustryField: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both come from AppConstants. The event must be non-null, because loadRegistrationForm
        // dereferences it with !!.
        attendee = AppConstants.currentAttendee
        event = AppConstants.currentEvent
        loadRegistrationForm()
    }


    override fun onResume() {
        super.onResume()
        title = getString(R.string.notification_id)
    }

    /**
     * Once this screen is destroyed for good (not for a configuration change), later readers of
     * AppConstants see null for both values.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) {
            AppConstants.currentAttendee = null
            AppConstants.currentEvent = null
        }
    }

    /**
     * A null attendee makes this a no-op. The picture check in validateAndSaveAttendee reads only
     * attendee.icon, so this is the only path that can satisfy it.
     */
    public override fun onImageUploaded(icon: Image) {
        attendee?.icon = icon
    }

    /**
     * Called only after the registration form arrives. Each field is shown only if basicFieldList
     * has that key. The has* flags set here decide what validateAndSaveAttendee validates.
     */
    private fun showRegistrationFields() {
        // This class's onClick does not handle btn_take_photo itself. Taps on it reach only the
        // super.onClick call.
        findViewById<CircleImageView>(R.id.btn_take_photo).setOnClickListener(this)

        val context = this
        val appPreferences = AppPreferences.getInstance(context)
        val user = appPreferences.user
        // find returns the first entry whose key matches, or null. If the list has the same key
        // twice, only the first entry counts.
        val imageField = registrationForm!!.basicFieldList.find { it.key == "image" }
        val companyField = registrationForm!!.basicFieldList.find { it.key == "company" }
        val positionField = registrationForm!!.basicFieldList.find { it.key == "position" }
        val industryField = registrationForm!!.basicFieldList.find { it.key == "industry" }
        hasImageField = imageField != null
        hasCompanyField = companyField != null
        hasPositionField = positionField != null
        hasIndustryField = industryField != null
        if (hasImageField) {
            // The attendee's icon is used unless it is null or has a blank uri, in which case the
            // user's icon is used. For example, an attendee icon with uri "" shows the user's
            // picture.
            val uri = if (attendee!!.icon == null || attendee!!.icon!!.uri.isBlank()) user?.icon?.uri else attendee?.icon?.uri
            val imageUrl = ImageUrls.getSizedImageUrl(context, uri)
            Picasso.with(context).load(imageUrl).placeholder(R.drawable.ic_take_photo_community).into(findViewById<CircleImageView>(R.id.btn_take_photo))
            // line_attendee_company is also set by the company block below. That block runs later,
            // so the company field's presence decides this line's final visibility.
            findViewById<View>(R.id.line_attendee_company).visibility = View.VISIBLE
            findViewById<View>(R.id.layout_attendee_image).visibility = View.VISIBLE
            // Each name part falls back on its own. For example, attendee firstName "Ann" with a
            // blank lastName shows "Ann" plus the user's lastName.
            val givenName = if (!attendee!!.firstName.isBlank()) attendee?.firstName else user.firstName
            val familyName = if (!attendee!!.lastName.isBlank()) attendee?.lastName else user.lastName

            val name = findViewById<TextView>(R.id.txt_name)
            name.text = joinNames(givenName, familyName)
        } else {
            findViewById<View>(R.id.line_attendee_company).visibility = View.GONE
            findViewById<View>(R.id.layout_attendee_image).visibility = View.GONE
        }

        if (hasCompanyField) {
            var companyName = attendee!!.companyName
            companyName = if (!companyName.isBlank()) attendee?.companyName else user.company
            findViewById<View>(R.id.line_attendee_company).visibility = View.VISIBLE
            findViewById<View>(R.id.et_attendee_company).visibility = View.VISIBLE
            findViewById<EditText>(R.id.et_attendee_company).setText(companyName)
        } else {
            findViewById<View>(R.id.line_attendee_company).visibility = View.GONE
            findViewById<View>(R.id.et_attendee_company).visibility = View.GONE
        }
        if (hasPositionField) {
            var positionName = attendee!!.position
            positionName = if (!positionName.isBlank()) attendee?.position else user.position
            findViewById<View>(R.id.line_attendee_position).visibility = View.VISIBLE
            findViewById<View>(R.id.et_attendee_position).visibility = View.VISIBLE
            findViewById<EditText>(R.id.et_attendee_position).setText(positionName)
        } else {
            findViewById<View>(R.id.line_attendee_position).visibility = View.GONE
            findViewById<View>(R.id.et_attendee_position).visibility = View.GONE
        }
        if (hasIndustryField) {
            val industry = attendee!!.industry
            // The user's industry name is used when the attendee has no industry or one with a
            // blank name.
            val industryName = if (industry == null || industry.name.isBlank()) user.industry.name else attendee?.industry?.name
            findViewById<View>(R.id.line_attendee_industry).visibility = View.VISIBLE
            findViewById<View>(R.id.tv_attendee_industry).visibility = View.VISIBLE
            // Industry is shown as plain text rather than in an EditText. validateAndSaveAttendee
            // reads this same text back as the saved industry name.
            findViewById<TextView>(R.id.tv_attendee_industry).text = industryName
        } else {
            findViewById<View>(R.id.line_attendee_industry).visibility = View.GONE
            findViewById<View>(R.id.tv_attendee_industry).visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        // The base class gets every click first, before the ids handled here.
        super.onClick(v)
        when (v.id) {
            R.id.btn_close -> finish()
            R.id.btn_view_community -> validateAndSaveAttendee()
        }
    }

    private fun loadRegistrationForm() {
        // The loading state is shown on start and hidden on both success and error. After an error
        // the fields stay as the layout defines them and no flag is set.
        RegistrationFormRequest.create(event!!.id, this, object : ResponseCallback<RegistrationForm>() {
            override fun onStart() {
                findViewById<StatefulLayout>(R.id.stateful)?.showLoading()
            }

            override fun onSuccess(result: RegistrationForm) {
                registrationForm = result
                // The fields are filled in before the loading overlay is hidden.
                showRegistrationFields()
                findViewById<StatefulLayout>(R.id.stateful)?.hide()
            }

            override fun onError(errorMsg: String, errorCode: Int) {
                findViewById<StatefulLayout>(R.id.stateful)?.hide()
            }
        }).fetch()
    }

    private fun validateAndSaveAttendee() {

        //validate User defined required field
        if (this.hasImageField) {
            if (findViewById<RelativeLayout>(R.id.layout_attendee_image).visibility == View.VISIBLE) {
                // Only the attendee's own icon counts here. A picture shown from the user fallback
                // in showRegistrationFields does not pass this check.
                val hasPicture = attendee!!.icon != null && attendee!!.icon!!.uri != null && !attendee!!.icon!!.uri.isBlank()
                if (!hasPicture) {
                    Toast.makeText(this, getString(R.string.community_blank_field_picture), Toast.LENGTH_SHORT).show()
                    return
                }
            }
        }

        if (hasCompanyField) {
            val et_attendee_company = findViewById<EditText>(R.id.et_attendee_company)
            // Only empty text is rejected, so a value of "  " passes. The checks run in the order
            // picture, company, position. The first failure shows a toast and returns.
            if (et_attendee_company.length() == 0) {
                Toast.makeText(this, getString(R.string.community_blank_field_company), Toast.LENGTH_SHORT).show()
                return
            }
            // This write happens before the later checks run. If the position check then fails,
            // the attendee already holds the new company name.
            attendee!!.companyName = et_attendee_company.text.toString()
        }
        if (hasPositionField) {
            val et_attendee_position = findViewById<EditText>(R.id.et_attendee_position)
            if (et_attendee_position.length() == 0) {
                Toast.makeText(this, getString(R.string.community_blank_field_position), Toast.LENGTH_SHORT).show()
                return
            }
            attendee!!.position=et_attendee_position.text.toString()
        }
        // Industry is rebuilt from the displayed text on every save when the form has an industry
        // field. Its code is null whenever getSelectedIndustry() returns null.
        if (hasIndustryField) {
            val industry= Industry()
            val selectedIndustry = getSelectedIndustry()
            industry.code=selectedIndustry?.code
            industry.name=findViewById<TextView>(R.id.tv_attendee_industry).text.toString()
            attendee!!.industry=industry
        }

        // On success the attendee screen opens and this one finishes. onError does nothing, so the
        // screen stays open with no message.
        AttendeeUpdateRequest.create(attendee, this, object : ResponseCallback<String>() {
            override fun onStart() {}

            override fun onSuccess(result: String?) {
                openAttendeeScreen()
                finish()
            }

            override fun onError(errorMsg: String?, errorCode: Int) {}
        }).send()
    }

    private fun openAttendeeScreen() {
        val intent = Intent(this, AttendeeActivity::class.java)
        // The attendee and event are published through AppConstants before startActivity. This is
        // how these activities hand off the current attendee and event.
        AppConstants.currentAttendee = attendee
        AppConstants.currentEvent = event
        startActivity(intent)
    }
}

/*
 * Fragment that loads one membership by id, shows its purchaser contact details in five editable
 * fields, and sends the edits back. The id comes in through the arguments bundle built by
 * newInstance and is read in onCreate. initData starts the fetch, and a successful response stores
 * the Membership and fills the fields. The done menu item copies the field texts back into that
 * stored Membership, posts it with PurchaserRequest and finishes the host activity on success.
 * Saving dereferences the stored membership, so the load must have succeeded first.
 */
package com.sollerix.android.attendee.ui.membership

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.models.Membership
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.request.MembershipRequest
import com.sollerix.android.attendee.request.PurchaserRequest
import kotlinx.android.synthetic.main.fragment_edit_administrative.*
import org.json.JSONObject

class EditAdministrativeFragment : BaseFragment() {

    /**
     * Null until the load callback succeeds; saveMembership edits this same instance before
     * sending it.
     */
    private var membership: Membership? = null
    private var membershipId: Long? = null

    override fun getLayoutId2(): Int {
        return R.layout.fragment_edit_administrative
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        // With an arguments bundle but no key, getLong gives 0; with no arguments bundle this
        // stays null and loadMembership's !! throws.
        membershipId = arguments?.getLong("membership_id")
    }

    override fun initViews() {

    }

    override fun initData() {
        loadMembership()
    }

    /**
     * The start and error callbacks do nothing, so a failed load leaves the fields empty and
     * membership null.
     */
    private fun loadMembership() {
        MembershipRequest.FACTORY.create(
            membershipId!!, hostActivity!!,
            object : ResponseCallback<Membership>() {
                override fun onStart() {

                }

                override fun onSuccess(result: Membership?) {
                    membership = result
                    populateFields()
                }

                override fun onError(message: String?, code: Int) {

                }

            }
        ).send()
    }

    /**
     * Requires a non-null membership; in this code it is called only from the load success
     * callback.
     */
    fun populateFields() {
        edt_admin_email.setText(membership!!.purchaserEmail)
        edt_admin_phone.setText(membership!!.purchaserPhone)
        edt_admin_first_name.setText(membership!!.purchaserGivenName)
        edt_admin_last_name.setText(membership!!.purchaserFamilyName)
        edt_admin_position.setText(membership!!.purchaserPositionTitle)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater!!.inflate(R.menu.menu_done_black_icon, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The done item triggers a save, but the call still falls through to super, and super's
        // result is what gets returned.
        if (item!!.itemId == R.id.action_done_black) {
            saveMembership()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Edits are written into the loaded object in place before the request, so the stored
     * membership keeps them even if the save fails.
     */
    private fun saveMembership()
    {
        membership!!.purchaserEmail = edt_admin_email.text.toString()
        membership!!.purchaserPhone = edt_admin_phone.text.toString()
        membership!!.purchaserGivenName = edt_admin_first_name.text.toString()
        membership!!.purchaserFamilyName = edt_admin_last_name.text.toString()
        membership!!.purchaserPositionTitle = edt_admin_position.text.toString()

        PurchaserRequest.create(
            membership!!, hostActivity!!,
            object : ResponseCallback<JSONObject>() {
                override fun onStart() {
                }

                // The screen closes only after the save succeeds; on error it stays open with the
                // edits still in the fields.
                override fun onSuccess(result: JSONObject?) {
                    hostActivity!!.finish()
                }

                override fun onError(message: String?, code: Int) {
                }

            }
        ).send()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Puts the id under the same "membership_id" key that onCreate reads; fragment arguments
         * survive re-creation by the system.
         */
        fun newInstance(membershipId: Long): EditAdministrativeFragment {

            val args = Bundle()
            args.putLong("membership_id", membershipId)

            val fragment = EditAdministrativeFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Hosts a ChooseFileFragment set up from the launching intent's extras. is_single_file, true by
 * default, decides whether one file is read from "file" or a list from "file_list", alongside the
 * file id, organisation id, company flag and field texts. The fragment is kept so that key presses
 * can ask it to return its result.
 */
package com.sollerix.android.attendee.ui.activitiesKt

import android.os.Bundle
import android.view.KeyEvent
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.models.File
import com.sollerix.android.attendee.ui.membership.ChooseFileFragment

class ChooseFileActivity : ToolbarActivity() {
    private var fileFragment: ChooseFileFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val isSingleFile = intent.getBooleanExtra("is_single_file", true)
        val fileId = intent.getStringExtra("file_id")
        val orgId = intent.getLongExtra("org_id", 0)
        val isCompanyFile = intent.getBooleanExtra("is_company_file", false)
        val title = intent.getStringExtra("field_title")
        val placeholder = intent.getStringExtra("field_placeholder")
        var fileList = arrayListOf<File>()
        if (isSingleFile) {
            fileList.add(intent.getParcelableExtra<File>("file"))
        } else {
            fileList = intent.getParcelableArrayListExtra("file_list")
        }

        fileFragment = ChooseFileFragment.newInstance(isSingleFile, fileId, orgId,
                fileList, isCompanyFile, title, placeholder)
        showFragment(fileFragment!!, getString(R.string.upload_file))
    }

    override fun getFragmentContainerId(): Int
        = R.id.fragment_container

    override fun getLayoutResId(): Int
        = R.layout.activity_base

    /**
     * Every key, not only back, calls returnResult and is consumed by returning true, so the
     * default key handling never runs; fileFragment is set in onCreate.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        fileFragment!!.returnResult()

        return true
    }
}

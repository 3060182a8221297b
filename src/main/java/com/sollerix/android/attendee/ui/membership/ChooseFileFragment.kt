/*
 * Lets the user build a list of attached files for one form field, either limited to a single file
 * or open-ended, and hands that list back to the host activity. onCreate reads the arguments set
 * by newInstance, initViews sets up the views and adapter, and the shared files list backs both
 * the adapter and the returned result. Picking a document resolves its URI to a local path, checks
 * its size, appends an entry and starts an upload whose response fills in the server id; a failed
 * upload removes the entry again. Pressing home returns the list and the field's file id to the
 * activity.
 */
package com.sollerix.android.attendee.ui.membership

import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.models.File
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.request.CompanyFormFilesRequest
import com.sollerix.android.attendee.request.FormFilesUploadRequest
import com.sollerix.android.attendee.ui.adapter.ChooseFileAdapter
import com.sollerix.android.attendee.ui.widget.DividerItemDecoration
import com.sollerix.android.attendee.utils.FileUtils
import org.jetbrains.anko.indeterminateProgressDialog
import org.json.JSONObject
import java.io.FileInputStream
import java.io.IOException
import java.io.Serializable
import java.text.DecimalFormat

class ChooseFileFragment: BaseFragment(), View.OnClickListener, ChooseFileAdapter.OnFileClickListener {

    private var adapter: ChooseFileAdapter? = null
    private var fileId: String? = null
    private var orgId: Long? = null
    private var isCompanyFile: Boolean = false
    private var title: String? = null
    private var placeholder: String? = null

    private var layoutManager: LinearLayoutManager? = null

    /**
     * Matched in onActivityResult so that only results from the document picker started in onClick
     * are handled.
     */
    private val requestCode = 55

    private var isSingleFile = true
    /**
     * One list instance is shared by the adapter, the upload callbacks and returnResult. onCreate
     * replaces it with the list from the arguments, so the adapter must be built after onCreate.
     */
    private var files = arrayListOf<File>()

    companion object {
        // Builds the arguments that onCreate reads with !!. A fragment created without them fails
        // in onCreate, because both the arguments bundle and file_list must be non-null.
        fun newInstance(isSingleFile: Boolean, fileId: String, orgId: Long, list: ArrayList<File>, isCompanyFile: Boolean, title: String, placeholder: String): ChooseFileFragment {
            val bundle = Bundle()
            bundle.putBoolean("is_single_file", isSingleFile)
            bundle.putString("file_id", fileId)
            bundle.putLong("org_id", orgId)
            bundle.putParcelableArrayList("file_list", list)
            bundle.putBoolean("is_company_file", isCompanyFile)
            bundle.putString("field_title", title)
            bundle.putString("field_placeholder", placeholder)

            val fragment = ChooseFileFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId2(): Int
        = R.layout.fragment_choose_file

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing file list throw here. A missing org_id is read as 0 by
        // getLong rather than as null.
        isSingleFile = arguments!!.getBoolean("is_single_file")
        fileId = arguments?.getString("file_id")
        orgId = arguments?.getLong("org_id")
        files = arguments!!.getParcelableArrayList<File>("file_list")!!
        isCompanyFile = arguments!!.getBoolean("is_company_file", false)
        title = arguments?.getString("field_title", "")
        placeholder = arguments?.getString("field_placeholder", "")
    }

    override fun initData() {

    }

    override fun initViews() {
        val activity = hostActivity!!
        activity.setTitle(title)

        // The default of "" from onCreate keeps the placeholder hidden, so it shows only for
        // non-empty text.
        if (placeholder != null && placeholder!!.isNotEmpty()) {
            val text = view!!.findViewById<TextView>(R.id.txt_choose_file_placeholder)
            text.visibility = View.VISIBLE
            text.text = placeholder
        }


        // Choose file button visibility
        if (isSingleFile && files.size > 0) {
            // In single-file mode, an entry with a null name, or with both an empty name and an
            // empty uri, counts as an empty slot. It is cleared so that the choose button shows.
            if (files[0].name == null || files[0].name == "" && files[0].uri == "") {
                files.clear()
            }

            if (files.size > 0) {
                view!!.findViewById<LinearLayout>(R.id.btn_choose_file).visibility = View.GONE
            } else {
                view!!.findViewById<LinearLayout>(R.id.btn_choose_file).visibility = View.VISIBLE
            }

        }


        // Files list
        if (files.size > 0) {
            // The no-documents layout is shown in both modes whenever the list is empty.
            view!!.findViewById<LinearLayout>(R.id.layout_no_documents).visibility = View.GONE
        } else {
            view!!.findViewById<LinearLayout>(R.id.layout_no_documents).visibility = View.VISIBLE
        }

        layoutManager = LinearLayoutManager(activity)
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recycler_view_choose_file)
        recyclerView?.setLayoutManager(layoutManager)
        recyclerView?.addItemDecoration(DividerItemDecoration(activity, LinearLayoutManager.VERTICAL, R.drawable.bg_recyclerview_divider_8_dp))
        recyclerView?.setItemAnimator(DefaultItemAnimator())

        // The adapter holds the same list instance, so later adds and removes on files only need
        // notifyDataSetChanged.
        adapter = ChooseFileAdapter(activity, files)
        recyclerView.adapter = adapter
        adapter?.setOnFileClickListener(this)

        view!!.findViewById<LinearLayout>(R.id.btn_choose_file).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_choose_file) {
            var intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            startActivityForResult(intent, requestCode)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            // returnResult finishes the host activity, and the call still falls through to the
            // superclass afterwards.
            returnResult()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Serves both as the adapter's click handler and as the removal step for failed uploads. A
     * tapped entry is removed, then the empty layout and the choose button are updated. When files
     * remain in multi-file mode, the choose button keeps its current state.
     */
    override fun onFileClick(file: File) {
        if (files.contains(file)) {
            files.remove(file)
            adapter!!.notifyDataSetChanged()
        }

        // Choose file button visibility
        if (files.size > 0) {
            view!!.findViewById<LinearLayout>(R.id.layout_no_documents).visibility = View.GONE
            if (isSingleFile) {
                view!!.findViewById<LinearLayout>(R.id.btn_choose_file).visibility = View.GONE
            }
        } else {
            view!!.findViewById<LinearLayout>(R.id.btn_choose_file).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.layout_no_documents).visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {

                val uri = data!!.data
                Log.i("ChooseFileFragment", "Uri: " + uri!!.toString())
                // A URI that cannot be turned into a path, or a path whose file does not exist,
                // ends the handling silently, with no entry and no upload.
                val path = getRealPathFromUri(hostActivity!!, uri) ?: return
                val fileSelect = java.io.File(path)
                if (!fileSelect.exists()) return
                // Size is in whole kilobytes, using integer division. For example, 5,242,880 bytes
                // gives 5120 KB, which is under the 10 * 1024 limit. 10,485,760 bytes gives
                // exactly 10240 KB and is rejected with a toast.
                val size = fileSelect.length() / 1024

                if (size < 10 * 1024) {
                    try {

                        // A missing file has already returned above, so getFileLength only reads
                        // an existing file here.
                        val sizeName = formatSize(getFileLength(fileSelect))

                        // The entry is added before the upload starts, with no id set here.
                        // onSuccess later fills in the id by matching on the name, and
                        // dropFailedUpload finds the entry by its empty id.
                        var file = File()
                        file.name = fileSelect.getName()
                        file.absolutePath = path
                        file.sizeName = sizeName
                        files.add(file)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Choose file button visibility
                    if (isSingleFile) {
                        if (files.size > 0) {
                            view!!.findViewById<LinearLayout>(R.id.btn_choose_file).visibility = View.GONE
                            view!!.findViewById<LinearLayout>(R.id.layout_no_documents).visibility = View.GONE
                        } else {
                            view!!.findViewById<LinearLayout>(R.id.btn_choose_file).visibility = View.VISIBLE
                            view!!.findViewById<LinearLayout>(R.id.layout_no_documents).visibility = View.VISIBLE
                        }
                    } else {
                        if (files.size > 0) {
                            view!!.findViewById<LinearLayout>(R.id.layout_no_documents).visibility = View.GONE
                        } else {
                            view!!.findViewById<LinearLayout>(R.id.layout_no_documents).visibility = View.VISIBLE
                        }
                    }

                    adapter!!.notifyDataSetChanged()


                    // The upload starts after the list is refreshed, and it runs even when
                    // building the entry threw.
                    uploadFile(fileSelect)


                } else {
                    val toast = Toast.makeText(activity, getString(R.string.too_large_file), Toast.LENGTH_SHORT)
                    toast.show()
                }

            }
        }
    }


    /**
     * Returns a filesystem path, or null when none can be found, which makes onActivityResult
     * ignore the pick. Document URIs are dispatched by provider authority, other content URIs are
     * queried through FileUtils.queryFilePath, and file URIs give their own path.
     */
    fun getRealPathFromUri(context: Context, uri: Uri): String? {
        var selection: String? = null
        var selectionArgs: Array<String>? = null
        // Document URIs only exist since KitKat (Android 4.4)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                // Document ids here have the form volume:path. Only the primary volume resolves:
                // primary:Download/a.pdf gives the external storage directory plus
                // /Download/a.pdf. Other volumes fall through to the final null.
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if ("primary".equals(split[0], ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }
            } else if (isDownloadsDocument(uri)) {
                // This expects a numeric document id. Any other id cannot be resolved here and
                // returns null.
                val id = DocumentsContract.getDocumentId(uri)
                val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), id.toLongOrNull() ?: return null)

                return FileUtils.queryFilePath(context, contentUri, null, null)
            } else if (isMediaDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]

                // A type other than image, video or audio leaves contentUri null when the query is
                // made.
                var contentUri: Uri? = null
                if ("image" == type) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == type) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == type) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }

                // The part after the colon is the media row's _id.
                selection = "_id=?"
                selectionArgs = arrayOf(split[1])

                return FileUtils.queryFilePath(context, contentUri, selection, selectionArgs)
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            // Return the remote address
            return if (isGooglePhotosUri(uri)) uri.lastPathSegment else FileUtils.queryFilePath(context, uri, null, null)

        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }
        return null
    }


    /**
     * These helpers compare the URI authority exactly with the provider name and do no other
     * parsing.
     */
    fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    fun isGooglePhotosUri(uri: Uri): Boolean {
        return "com.google.android.apps.photos.content" == uri.authority
    }

    @Throws(IOException::class)
    fun getFileLength(f: java.io.File):Long {
        var size:Long = 0
        if(f.exists()){
            val fis=FileInputStream(f)
            size = fis.available().toLong()
            fis.close()
        }
        else{
            f.createNewFile()
            println("文件夹不存在")
        }
        return size
    }


    private fun formatSize(fileSize: Long):String {
        // Divides by the largest binary unit below the size and keeps two decimals. For example,
        // 1536 gives 1.50K and 5,242,880 gives 5.00M.
        val df = DecimalFormat("#.00")
        if (fileSize < 1024) {
            return df.format(fileSize.toDouble()) + "B"
        } else if (fileSize < 1048576) {
            return df.format(fileSize.toDouble() / 1024) + "K"
        } else if (fileSize < 1073741824) {
            return df.format(fileSize.toDouble() / 1048576) + "M"
        } else {
            return df.format(fileSize.toDouble() / 1073741824) + "G"
        }
    }


    /**
     * Returns the whole list, which is an ArrayList and therefore Serializable, together with the
     * field's file id under RESULT_OK. It then finishes the host activity, so this is the screen's
     * exit path.
     */
    fun returnResult() {
        val intent = Intent()
        intent.putExtra("file_list", files as Serializable)
        intent.putExtra("file_id", fileId)
        hostActivity!!.setResult(Activity.RESULT_OK, intent)
        hostActivity!!.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun uploadFile(file: java.io.File) {

        // Local to this upload and captured by its callback, so each upload dismisses only its own
        // dialog. It stays null until onStart runs, so the ?. calls skip dismissal before that.
        var progressDialog: ProgressDialog? = null

        // Company files go through CompanyFormFilesRequest, started with request(). Other files go
        // through FormFilesUploadRequest, started with send(). The two callbacks handle responses
        // the same way.
        if (isCompanyFile) {
            val request = CompanyFormFilesRequest.FACTORY.create(orgId!!, file, hostActivity!!, object : ResponseCallback<JSONObject>() {

                override fun onStart() {
                    progressDialog = activity!!.indeterminateProgressDialog(getString(R.string.process_dialog_loading), null, {
                        // A non-cancelable dialog stays up until onSuccess or onError dismisses
                        // it.
                        setCancelable(false)
                    })
                }

                override fun onError(message: String?, code: Int) {
                    progressDialog?.dismiss()
                    dropFailedUpload(file, message)
                }

                override fun onSuccess(result: JSONObject) {
                    // Every entry whose name equals the returned filename takes the server's id,
                    // size, uri and path, so entries that share a name are all updated.
                    val newFile: File = parseFileJson(result)
                    if (files.size > 0) {
                        for (f in files) {
                            if (f.name == newFile.name) {
                                f.id = newFile.id
                                f.size = newFile.size
                                f.uri = newFile.uri
                                f.absolutePath = newFile.absolutePath
                            }
                        }
                    }

                    progressDialog?.dismiss()
                }
            })
            request.request()

        } else {
            val request = FormFilesUploadRequest.FACTORY.create(orgId!!, file, hostActivity!!, object : ResponseCallback<JSONObject>() {

                override fun onStart() {
                    progressDialog = activity!!.indeterminateProgressDialog(getString(R.string.process_dialog_loading), null, {
                        setCancelable(false)
                    })
                }

                override fun onError(message: String?, code: Int) {
                    progressDialog?.dismiss()
                    dropFailedUpload(file, message)
                }

                override fun onSuccess(result: JSONObject) {
                    // Same name-based update as the company branch above.
                    val newFile: File = parseFileJson(result)
                    if (files.size > 0) {
                        for (f in files) {
                            if (f.name == newFile.name) {
                                f.id = newFile.id
                                f.size = newFile.size
                                f.uri = newFile.uri
                                f.absolutePath = newFile.absolutePath
                            }
                        }
                    }

                    progressDialog?.dismiss()
                }
            })
            request.send()
        }
    }

    /**
     * Picks the newest entry with this name that has no id yet, meaning one not yet confirmed by
     * an upload. When the fragment's view is gone, only the list changes, because onFileClick
     * needs the view.
     */
    private fun dropFailedUpload(file: java.io.File, message: String?) {
        val entry = files.lastOrNull { it.name == file.name && it.id.isNullOrEmpty() } ?: return
        if (view == null) {
            files.remove(entry)
            return
        }
        // Removes the entry and updates the layout through the same path as a user tap, then shows
        // the server message if there is one.
        onFileClick(entry)
        if (!message.isNullOrEmpty()) Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Reads only the first object of the value array. A null json or an empty array returns a File
     * left at its defaults, with none of these fields set from the response.
     */
    private fun parseFileJson(json: JSONObject?): File {

        val file = File()
        if (null != json) {
            val array = json.optJSONArray("value")
            if (null != array && array.length() > 0) {
                file.id = array.optJSONObject(0).optString("id")
                file.name = array.optJSONObject(0).optString("filename")
                file.absolutePath = array.optJSONObject(0).optString("absolutePath")
                file.uri = array.optJSONObject(0).optString("uri")
                file.size = array.optJSONObject(0).optInt("size")
            }
        }

        return file
    }
}

/*
 * Shows a list of File items, each row with a type icon, the file's name and size text and a
 * delete button. onCreateViewHolder and onBindViewHolder only forward to inflateViewHolder and
 * bindViewHolder, which do the work. Binding stores the row's File in the item view's tag, and a
 * tap on the delete button reads that tag back and hands the file to the listener given through
 * setOnFileClickListener.
 */
package com.sollerix.android.attendee.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.models.File
import com.squareup.picasso.Picasso

class ChooseFileAdapter(private val context: Context, private var files: ArrayList<File>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TAG = "ChooseFileAdapter"
    }

    /**
     * The listener belongs to this adapter, so a screen that sets it is released with its adapter.
     */
    private var listener: OnFileClickListener? = null

    /**
     * onBindViewHolder
     * onCreateViewHolder
     * bindViewHolder
     * inflateViewHolder
     */

    @Override
    override fun onBindViewHolder(p0: RecyclerView.ViewHolder, p1: Int) {
        // The cast holds because inflateViewHolder builds a FileViewHolder for every view type.
        bindViewHolder(p0 as FileViewHolder, p1)
    }

    @Override
    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(p0!!, p1)
    }

    fun inflateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_choose_document, parent, false)
        return FileViewHolder(itemView)
    }

    fun bindViewHolder(holder: FileViewHolder, position: Int) {
        val file = files!![position]
        // The tag is rewritten on every bind, so a recycled holder reports the file it shows now,
        // not the one it was first bound to.
        holder.itemView.tag = file

        val fileName = file.name

        // The first matching suffix wins, and the match is case-sensitive: "a.docx" gets the Word
        // icon, while "SCAN.PDF" matches no branch and gets the generic icon. The picture branch
        // checks suffixes without a leading dot.
        when {
            fileName.endsWith(".doc") || fileName.endsWith(".docx") -> Picasso.with(context).load(R.drawable.ic_document_word).into(holder.icon)
            fileName.endsWith(".xls") || fileName.endsWith(".xlsx") -> Picasso.with(context).load(R.drawable.ic_document_excel).into(holder.icon)
            fileName.endsWith(".ppt") || fileName.endsWith(".pptx") -> Picasso.with(context).load(R.drawable.ic_document_ppt).into(holder.icon)
            fileName.endsWith(".pdf") -> Picasso.with(context).load(R.drawable.ic_document_pdf).into(holder.icon)
            fileName.endsWith("jpg") || fileName.endsWith("gif") || fileName.endsWith("png") || fileName.endsWith("jpeg") || fileName.endsWith("bmp") -> Picasso.with(context).load(R.drawable.ic_document_picture).into(holder.icon)
            else -> Picasso.with(context).load(R.drawable.ic_document_other).into(holder.icon)
        }

        holder.nameView.text = file.name
        holder.sizeView.text = file.sizeName
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so the adapter can be attached before any files are
        // given and bindViewHolder is never asked for a row.
        return files?.size ?: 0
    }

    fun setOnFileClickListener(listener: ChooseFileAdapter.OnFileClickListener) {
        this.listener = listener
    }

    interface OnFileClickListener {
        fun onFileClick(file: File)
    }

    inner class FileViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        var icon: ImageView = view.findViewById(R.id.img_file_icon)
        var nameView: TextView = view.findViewById(R.id.txt_file_name)
        var sizeView: TextView = view.findViewById(R.id.txt_file_size)
        var deleteButton: ImageView = view.findViewById(R.id.iv_delete_file)

        init {
            // Only the delete button listens for clicks, so tapping elsewhere in the row reports
            // nothing.
            deleteButton.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            val file = itemView.tag as File
            listener!!.onFileClick(file)
        }
    }
}

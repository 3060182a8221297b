/*
 * Shows event documents as rows in a RecyclerView. Each row has an icon picked from the file
 * extension, the URL-decoded name, a formatted size, and either a download or an open button.
 * Which button shows depends on whether a file named after the URL's last path segment exists in
 * the app's external downloads directory. Binding stores the document as the row's tag; a button
 * click reads it back and passes it to the matching listener set on the adapter. When the row
 * whose id equals selectedDocumentId is bound and its file is missing, binding clicks download
 * itself, which starts that download automatically.
 */
package com.sollerix.android.attendee.ui.adapters;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.EventDocument;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter {
    private List<EventDocument> documents;
    private Context context;
    /**
     * Must not be null, since bindDocument calls equals on it; an empty string turns automatic
     * download off.
     */
    private String selectedDocumentId;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDocument((DocumentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDocumentViewHolder(parent, viewType);
    }

    public DocumentAdapter(Context context, List<EventDocument> documents, String selectedDocumentId) {
        this.context = context;
        this.documents = documents;
        this.selectedDocumentId = selectedDocumentId;
    }

    public DocumentViewHolder createDocumentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document_list, parent, false);
        return new DocumentViewHolder(view);
    }

    /**
     * Sets the icon, button state and labels first and the tag second. Only then may it click
     * download, because the click handler reads the document back from the tag.
     */
    public void bindDocument(DocumentViewHolder holder, int position) {
        EventDocument document = documents.get(position);

        String name = document.name;
        // endsWith is case-sensitive, so "REPORT.PDF" gets the generic icon and not the PDF one.
        if (name.endsWith(".doc") || name.endsWith(".docx")) {
            Picasso.with(context).load(R.drawable.ic_document_word).into(holder.icon);
        } else if (name.endsWith(".xls") || name.endsWith(".xlsx")){
            Picasso.with(context).load(R.drawable.ic_document_excel).into(holder.icon);
        } else if (name.endsWith(".ppt") || name.endsWith(".pptx")){
            Picasso.with(context).load(R.drawable.ic_document_ppt).into(holder.icon);
        } else if (name.endsWith(".pdf")) {
            Picasso.with(context).load(R.drawable.ic_document_pdf).into(holder.icon);
        } else {
            Picasso.with(context).load(R.drawable.ic_document_other).into(holder.icon);
        }

        // Falls back to the raw name when decoding throws, for example on a malformed percent
        // escape; "Q3%20Plan.pdf" shows as "Q3 Plan.pdf", and a '+' also becomes a space.
        String decodeName = document.name;
        try {
            decodeName = URLDecoder.decode(document.name, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] nameSplit = document.url.split("/");
        String fileName = nameSplit[(nameSplit.length - 1)];
        File filePath = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);

        // Both branches hide the progress bar, so a recycled row that was showing download
        // progress is reset.
        if (filePath.exists()) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.openButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.openButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }

        holder.nameText.setText(decodeName);
        holder.sizeText.setText(Formatter.formatFileSize(context, document.size));
        holder.itemView.setTag(document);

        // The file must be absent, the selected id non-empty, and the ids equal; when all hold,
        // the row starts its own download on this bind.
        if (!filePath.exists() && !selectedDocumentId.equals("") && selectedDocumentId.equals(document.id)) {
            holder.downloadButton.performClick();
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, not an exception.
        if (documents == null) {
            return 0;
        } else {
            return documents.size();
        }
    }

    public class DocumentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView icon;
        public TextView nameText;
        public TextView sizeText;
        public ProgressBar progressBar;
        public Button downloadButton;
        public Button openButton;

        public DocumentViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.img_file_icon);
            nameText = (TextView) itemView.findViewById(R.id.txt_file_name);
            sizeText = (TextView) itemView.findViewById(R.id.txt_file_size);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            downloadButton = (Button) itemView.findViewById(R.id.btn_download);
            openButton = (Button) itemView.findViewById(R.id.btn_open);

            // Both buttons share one handler, which tells them apart by view id.
            downloadButton.setOnClickListener(this);
            openButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            EventDocument document = (EventDocument) itemView.getTag();
            switch (view.getId()) {
                case R.id.btn_download:
                    // Without a download listener the click changes nothing; with one, the
                    // download button gives way to the progress bar until the row is bound again.
                    if (downloadListener != null) {
                        downloadListener.onDownload(document);
                        downloadButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.btn_open:
                    if (openListener != null) {
                        openListener.onOpen(document);
                    }
                    break;
            }
        }
    }

    /**
     * Both listeners belong to this adapter, so a screen that sets them is released with its
     * adapter.
     */
    private DocumentDownloadListener downloadListener;
    public interface DocumentDownloadListener {
        public void onDownload(EventDocument document);
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setDownloadListener(DocumentDownloadListener listener) {
        downloadListener = listener;
    }

    private DocumentOpenListener openListener;
    public interface DocumentOpenListener {
        public void onOpen(EventDocument document);
    }

    public void setOpenListener(DocumentOpenListener listener) {
        openListener = listener;
    }
}

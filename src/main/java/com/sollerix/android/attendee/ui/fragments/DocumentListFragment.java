/*
 * Shows an event's documents and lets the user download each one through the system
 * DownloadManager, then open it in another app. The list comes from the fragment arguments, or is
 * fetched by event id when none were passed. Downloads are saved in the app's external Downloads
 * folder under the last path segment of the document URL. onOpen rebuilds that same path with the
 * same helper, so the two must agree. A receiver registered in initViews redraws the list whenever
 * a download completes, and onDestroy cancels running downloads and unregisters it.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.api.ApiResult;
import com.sollerix.android.attendee.api.DocumentListRequest;
import com.sollerix.android.attendee.api.RequestDispatcher;
import com.sollerix.android.attendee.api.ResponseHandler;
import com.sollerix.android.attendee.api.SharedState;
import com.sollerix.android.attendee.models.EventDocument;
import com.sollerix.android.attendee.ui.adapters.DocumentAdapter;
import com.sollerix.android.attendee.ui.widget.DividerItemDecoration;
import com.sollerix.android.attendee.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;

public class DocumentListFragment extends BaseFragment implements DocumentAdapter.DocumentDownloadListener, DocumentAdapter.DocumentOpenListener {
    private ArrayList<EventDocument> documents;
    private long eventId;
    /**
     * Passed unchanged to each new DocumentAdapter; this fragment does not read it otherwise.
     */
    private String documentId;
    private DownloadManager downloadManager;
    /**
     * Set on each enqueue, so it holds only the id of the most recent download.
     */
    private long downloadId;

    private DocumentAdapter adapter;
    private RecyclerView documentList;
    private LinearLayoutManager layoutManager;
    private LinearLayout emptyContainer;
    private TextView emptyTitle;
    private TextView emptyContent;
    private ImageView emptyImage;

    /**
     * The list may be null or empty, and either case makes setupData fetch from the server
     * instead.
     */
    public static DocumentListFragment newInstance(long eventId, String documentId, ArrayList<EventDocument> documents) {
        Bundle args = new Bundle();
        // These keys are spelled "evnet_..." both here and where they are read back in onCreate(), so
        // both places must change together.
        args.putLong("evnet_id", eventId);
        args.putString("evnet_document_id", documentId);
        args.putParcelableArrayList("evnet_document", documents);
        DocumentListFragment fragment = new DocumentListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setHasOptionsMenu(true);

        // Arguments are optional here, so without them documents stays null and eventId stays 0.
        if (getArguments() != null) {
            eventId = getArguments().getLong("evnet_id");
            documentId = getArguments().getString("evnet_document_id");
            documents = getArguments().getParcelableArrayList("evnet_document");
        }
    }

    @Override
    protected void initViews(View view) {
        // Must be set before onDestroy runs, because cancelRunningDownloads queries through it.
        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Registered on every initViews and unregistered in onDestroy(); the two calls must stay paired,
        // since unregistering a receiver that is not registered throws.
        activity.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        progressLayout = (RelativeLayout) view.findViewById(R.id.progressbar);
        layoutManager = new LinearLayoutManager(getActivity());
        documentList = (RecyclerView) view.findViewById(R.id.recycler_view);
        documentList.setLayoutManager(layoutManager);
        documentList.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        documentList.setItemAnimator(new DefaultItemAnimator());

        emptyContainer = (LinearLayout) view.findViewById(R.id.container_no_content);
        emptyTitle = (TextView) view.findViewById(R.id.txt_no_content_line_1);
        emptyContent = (TextView) view.findViewById(R.id.txt_no_content_line_2);
        emptyImage = (ImageView) view.findViewById(R.id.img_no_content);
    }

    @Override
    protected void setupData() {
        // A non-empty list from the arguments avoids a network call; a null or empty one triggers
        // a fetch.
        if (documents != null && documents.size() > 0) {
            showDocuments();
        } else {
            fetchDocuments();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setToolbarTitle(getString(R.string.event_document));
    }

    private void fetchDocuments() {
        showProgress();

        DocumentListRequest request = new DocumentListRequest(eventId);
        new ResponseHandler(request, new ApiResult.Callback() {
            @Override
            public void onResult(ApiResult result) {
                // Only status code 0 replaces the list and shows it. On any other code the old
                // list stays and only the spinner is hidden.
                if (result.statusCode == 0) {
                    documents = ((DocumentListRequest.DocumentListResponse) result).documents;
                    showDocuments();
                }

                hideProgress();
            }
        });
        RequestDispatcher.send(request);
    }

    /**
     * Needs documents to be non-null and the views from initViews to exist. A new adapter is built
     * on every call, so listeners are attached again each time.
     */
    private void showDocuments() {
        hideProgress();

        if (documents.size() > 0) {
            documentList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);

            adapter = new DocumentAdapter(activity, documents, documentId);
            adapter.setDownloadListener(this);
            adapter.setOpenListener(this);
            documentList.setAdapter(adapter);
        } else {
            documentList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            emptyImage.setImageResource(R.drawable.ic_no_documents);
            emptyTitle.setText(getString(R.string.no_document_title));
            emptyContent.setText(getString(R.string.no_document_content));
        }
    }

    @Override
    public void onDownload(final EventDocument document) {
        // On Wi-Fi the download starts at once, and on mobile data it waits for the user to
        // confirm. Other network types do nothing, and with no active network a toast is shown.
        ConnectivityManager connMgr = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                downloadDocument(document);
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                final android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
                dialog.setTitle(getString(R.string.event_doc_download));
                dialog.setMessage(getResources().getString(R.string.event_doc_download_dialog_msg));
                // Passing null for the cancel button just dismisses the dialog.
                dialog.setNegativeButton(android.R.string.cancel, null);
                dialog.setPositiveButton(getString(R.string.event_doc_download), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadDocument(document);
                    }
                });
                dialog.create().show();
            }
        } else {
            Toast.makeText(activity, getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onOpen(EventDocument document) {
        // The name comes from fileNameFromUrl, the same as in downloadDocument, so the file is
        // expected exactly where the download put it.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileNameFromUrl(document.url));
        String fileName = file.getName();
        // Everything after the last dot is taken as the extension, e.g. "agenda.pdf" gives "pdf";
        // with several dots, only the last part is kept.
        String extensionName = fileName.substring(fileName.lastIndexOf(".") + 1);
        // A name with no dot gives lastIndexOf -1, so the whole name is used as the extension. An
        // unknown extension makes getMimeTypeFromExtension return null, and the intent then
        // carries no type.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionName);

        try {
            // The authority string must match the FileProvider declared in the manifest, and the
            // Downloads folder must be one of its configured paths.
            Uri uri = FileProvider.getUriForFile(activity, "com.sollerix.android.attendee.provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            // NO_HISTORY keeps the viewer out of the back stack. The read grant lets the other app
            // open the content URI without storage permission.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, getString(R.string.event_doc_open_no_support_app), Toast.LENGTH_SHORT).show();
        }
    }

    private void downloadDocument(EventDocument document) {
        String fakeDomain;
        String apiDomain = SharedState.sharedValue;

        // API hosts are mapped to the matching web hosts
        if (apiDomain.equals("api.host-cn.example")) {
            fakeDomain = "www.host-cn.example";
        } else if (apiDomain.equals("api.host-com.example")) {
            fakeDomain = "www.host-com.example";
        } else {
            fakeDomain = apiDomain;
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(CommonUtils.getApiScheme() + "://" + fakeDomain + document.url));
        // The user has already made the Wi-Fi or mobile choice in onDownload, so both network
        // types are allowed here.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, fileNameFromUrl(document.url));
        request.setDescription(document.name)
               .setTitle(getString(R.string.event_doc_download));
        downloadId = downloadManager.enqueue(request);
    }

    private String fileNameFromUrl(String url) {
        // String.split drops trailing empty strings. For example, "/docs/agenda.pdf" gives ["",
        // "docs", "agenda.pdf"] and returns "agenda.pdf", and "/docs/" returns "docs".
        String[] nameParts = url.split("/");
        return nameParts[nameParts.length - 1];
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // The adapter is null until showDocuments has run, for example while the first
                // fetch is still pending.
                if (adapter != null) {
                    // The whole list is redrawn, since the broadcast does not say which row
                    // finished.
                    adapter.notifyDataSetChanged();
                }
                CommonUtils.logDownloadStatus(intent, downloadManager);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs before unregistering, while downloadManager is still available.
        cancelRunningDownloads();
        activity.unregisterReceiver(downloadReceiver);
    }

    // cancel running downloads when user leaves document list page
    private void cancelRunningDownloads() {
        // The query filters only by status, so every running download it returns is removed, not
        // just downloadId.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
        Cursor c = downloadManager.query(query);
        while (c.moveToNext()) {
            long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
            downloadManager.remove(id);
        }

        // The cursor is closed only after all running ids have been removed.
        c.close();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_document_list;
    }
}

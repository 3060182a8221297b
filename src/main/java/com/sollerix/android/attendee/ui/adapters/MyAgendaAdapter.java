/*
 * Binds a list of agenda sessions to RecyclerView rows. Each row shows start and end times, title,
 * room, description, an optional date header, a dot coloured by session kind, a row of tappable
 * speakers, and up to two document links plus a "+N" link for the rest. The constructor passes the
 * list through setSessions, which copies it without Gap entries and sets each session's
 * hasDateTitle through updateDateTitles; onBindViewHolder reads those flags. Tapping a document
 * opens a local copy from the app's external Downloads folder if one exists; otherwise it asks for
 * confirmation and opens DocumentActivity. Tapping delete sends a UserAgendaRequest3, and on
 * success the session is removed, headers are recomputed, an UpdateAgendaEvent is posted and the
 * empty listener may fire.
 */
package com.sollerix.android.attendee.ui.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.AppConstants;
import com.sollerix.android.attendee.models.AgendaSpeaker;
import com.sollerix.android.attendee.models.EventDocument;
import com.sollerix.android.attendee.models.Session;
import com.sollerix.android.attendee.models.eventbus.UpdateAgendaEvent;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.UserAgendaRequest3;
import com.sollerix.android.attendee.ui.activities.DocumentActivity;
import com.sollerix.android.attendee.ui.activities.SpeakerProfileActivity;
import com.sollerix.android.attendee.utils.CommonUtils;
import com.sollerix.android.attendee.utils.ImageUrls;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MyAgendaAdapter extends RecyclerView.Adapter<MyAgendaAdapter.MyAgendaViewHolder> {
    /**
     * The adapter's own filtered copy built by setSessions and shrunk by deleteFavourite, so
     * removals never touch the caller's list; the Session objects themselves are shared, and their
     * hasDateTitle flag is written here.
     */
    private List<Session> sessions;
    private Context context;
    /**
     * Called only from the delete success callback, once the last session has been removed.
     */
    private OnAgendaEmptyListener emptyListener;

    public MyAgendaAdapter(Context context, List<Session> sessions, OnAgendaEmptyListener emptyListener) {
        this.context = context;
        this.emptyListener = emptyListener;
        // Filtering and header flags are settled here, so every later bind can rely on
        // hasDateTitle and on Gap entries being absent.
        setSessions(sessions);
    }

    @Override
    public MyAgendaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the layout's own parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_agenda_topic, parent, false);
        MyAgendaViewHolder viewHolder = new MyAgendaViewHolder(view);
        return viewHolder;
    }

    /**
     * Caches the row's view lookups once per inflated row. Rows are recycled, so onBindViewHolder
     * must set every visibility and listener it touches on every bind.
     */
    public class MyAgendaViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView roomNameText;
        public ImageView deleteIcon;
        public TextView startTimeText, endTimeText;
        public TextView dateText;
        public ImageView dotIcon;
        public TextView descText;
        public LinearLayout speakerRow;
        public LinearLayout documentLayout;
        public LinearLayout documentLayout1;
        public ImageView documentIcon1;
        public TextView documentTitleText1;
        public LinearLayout documentLayout2;
        public ImageView documentIcon2;
        public TextView documentTitleText2;
        public TextView moreDocumentsText;

        public MyAgendaViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tv_my_agenda_date);
            dotIcon = (ImageView) itemView.findViewById(R.id.img_dot_my_agenda);
            startTimeText = (TextView) itemView.findViewById(R.id.txt_start_time);
            endTimeText = (TextView) itemView.findViewById(R.id.txt_end_time);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete_session);
            titleText = (TextView) itemView.findViewById(R.id.txt_topic_title);
            roomNameText = (TextView) itemView.findViewById(R.id.txt_room_name);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete_session);
            descText = (TextView) itemView.findViewById(R.id.txt_topic_desc);
            speakerRow = (LinearLayout) itemView.findViewById(R.id.row_speaker);
            documentLayout = (LinearLayout) itemView.findViewById(R.id.layout_document);
            documentLayout1 = (LinearLayout) itemView.findViewById(R.id.layout_session_document1);
            documentIcon1 = (ImageView) itemView.findViewById(R.id.iv_document_icon1);
            documentTitleText1 = (TextView) itemView.findViewById(R.id.tv_document_title1);
            documentLayout2 = (LinearLayout) itemView.findViewById(R.id.layout_session_document2);
            documentIcon2 = (ImageView) itemView.findViewById(R.id.iv_document_icon2);
            documentTitleText2 = (TextView) itemView.findViewById(R.id.tv_document_title2);
            moreDocumentsText = (TextView) itemView.findViewById(R.id.tv_session_document_more);
        }
    }

    @Override
    public void onBindViewHolder(MyAgendaViewHolder holder, final int position) {
        // The session is captured final so the speaker, document and delete listeners created
        // below act on this row's data.
        final Session session = sessions.get(position);

        if (session.startTime != null && !session.startTime.equals("")) {
            // Times are formatted with the pattern that CommonUtils.getTimePattern returns for
            // this context.
            holder.startTimeText.setText(session.startTime.toString(CommonUtils.getTimePattern(context)));
        }
        if (session.endTime != null && !session.endTime.equals("")) {
            holder.endTimeText.setText(session.endTime.toString(CommonUtils.getTimePattern(context)));
        }
        if (session.title != null && !session.title.equals("")) {
            holder.titleText.setText(session.title);
        }
        // The room line is removed from the layout entirely when there is no room name.
        if (session.roomName != null && !session.roomName.equals("")) {
            holder.roomNameText.setVisibility(View.VISIBLE);
            holder.roomNameText.setText(session.roomName);
        } else {
            holder.roomNameText.setVisibility(View.GONE);
        }
        // The description is hidden only when it is null or the literal text "null"; an empty
        // string keeps the view visible with no text.
        if (session.desc != null && !session.desc.equals("null")) {
            holder.descText.setVisibility(View.VISIBLE);
            holder.descText.setText(session.desc);
        } else {
            holder.descText.setVisibility(View.GONE);
        }
        // hasDateTitle comes from updateDateTitles, which marks only the first row of each date.
        if (session.hasDateTitle) {
            holder.dateText.setVisibility(View.VISIBLE);
            holder.dateText.setText(session.sessionDate);
        } else {
            holder.dateText.setVisibility(View.GONE);
        }
        // Gap entries never reach this point because setSessions drops them; a kind with no case
        // here leaves the dot image as it was.
        switch (session.type) {
            case Session:
                holder.dotIcon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_dot_fuck_blue));
                break;
            case Break:
                holder.dotIcon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_dot_fuck_yellow));
                break;
        }
        if (session.speakerList != null && session.speakerList.size() > 0) {
            // A recycled row may still hold speaker views from an earlier session, so they are
            // cleared first; without this, speakers would pile up on each rebind.
            holder.speakerRow.removeAllViews();
            holder.speakerRow.setVisibility(View.VISIBLE);
            for (int j = 0; j < session.speakerList.size(); j++) {
                final AgendaSpeaker speaker = session.speakerList.get(j);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes raw pixels, so the 16 here is not scaled for screen density.
                params.setMargins(16, 0, 16, 0);
                // The view is inflated without a parent so that the params set next are the ones
                // used when it is added to speakerRow.
                View speakerView = LayoutInflater.from(context).inflate(R.layout.item_speaker, null, false);
                speakerView.setLayoutParams(params);
                ImageView speakerIcon = (ImageView) speakerView.findViewById(R.id.img_speaker_icon);
                String image_url = ImageUrls.getSizedImageUrl(context, speaker.iconUrl);
                // Picasso shows ic_login_user while loading and keeps it if the sized URL fails to
                // load.
                Picasso.with(context).load(image_url).placeholder(R.drawable.ic_login_user)
                        .error(R.drawable.ic_login_user).into(speakerIcon);
                TextView speakerName = (TextView) speakerView.findViewById(R.id.txt_speaker_name);
                speakerName.setText(CommonUtils.joinNames(speaker.firstName, speaker.lastName));

                // Each iteration captures its own final speaker, so each view opens the profile of
                // the speaker it shows, passed as a Parcelable under "event_speaker".
                speakerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("event_speaker", speaker);
                        Intent intent = new Intent(context, SpeakerProfileActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                holder.speakerRow.addView(speakerView);
            }
        } else {
            holder.speakerRow.setVisibility(View.GONE);
        }

        // Only the first two documents get their own slots. For example, five documents show slots
        // for entries 0 and 1 and a "+3" link.
        if (session.documentList != null && session.documentList.size() > 0) {
            holder.documentLayout.setVisibility(View.VISIBLE);
            // The "more" link is hidden first; only the branch for three or more documents shows
            // it again.
            holder.moreDocumentsText.setVisibility(View.GONE);
            if (session.documentList.size() == 1) {
                holder.documentLayout1.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the empty second slot's space, so the first
                // slot stays where it sits when two are shown.
                holder.documentLayout2.setVisibility(View.INVISIBLE);
                // The icon is picked from the raw name, before any URL decoding.
                loadDocumentIcon(session.documentList.get(0).name, holder.documentIcon1);

                String documentTitle1 = session.documentList.get(0).name;
                try {
                    // Decoding turns an escaped name such as "Q3%20Report.pdf" into "Q3
                    // Report.pdf". A malformed escape throws IllegalArgumentException, and the raw
                    // name is kept.
                    documentTitle1 = URLDecoder.decode(session.documentList.get(0).name, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // The local file name is the last path segment of the URL, so ".../files/abc.pdf"
                // is looked for as "abc.pdf" in the app's external Downloads directory.
                String[] tmp_document_title = session.documentList.get(0).url.split("/");
                String file_name = tmp_document_title[tmp_document_title.length - 1];
                final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), file_name);
                holder.documentLayout1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Existence is checked at tap time, not at bind time, so a file that
                        // finishes downloading after the row was drawn opens directly.
                        if (file.exists()) {
                            openDownloadedFile(file);
                        } else {
                            // Passes the whole document list with the tapped document's id, behind
                            // the download confirmation dialog.
                            openDocuments(session.documentList, session.documentList.get(0).id, true);
                        }
                    }
                });
                holder.documentTitleText1.setText(documentTitle1);
            } else if (session.documentList.size() == 2) {
                holder.documentLayout1.setVisibility(View.VISIBLE);
                loadDocumentIcon(session.documentList.get(0).name, holder.documentIcon1);
                String documentTitle1 = session.documentList.get(0).name;
                try {
                    documentTitle1 = URLDecoder.decode(session.documentList.get(0).name, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }

                String[] tmp_document_title = session.documentList.get(0).url.split("/");
                String file_name = tmp_document_title[tmp_document_title.length - 1];
                final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), file_name);
                holder.documentLayout1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (file.exists()) {
                            openDownloadedFile(file);
                        } else {
                            openDocuments(session.documentList, session.documentList.get(0).id, true);
                        }
                    }
                });
                holder.documentTitleText1.setText(documentTitle1);
                holder.documentLayout2.setVisibility(View.VISIBLE);

                loadDocumentIcon(session.documentList.get(1).name, holder.documentIcon2);
                String documentTitle2 = session.documentList.get(1).name;
                try {
                    documentTitle2 = URLDecoder.decode(session.documentList.get(1).name, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                String[] tmp_document_title2 = session.documentList.get(1).url.split("/");
                String file_name2 = tmp_document_title2[tmp_document_title2.length - 1];
                final File file2 = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), file_name2);
                holder.documentLayout2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (file2.exists()) {
                            openDownloadedFile(file2);
                        } else {
                            openDocuments(session.documentList, session.documentList.get(1).id, true);
                        }
                    }
                });
                holder.documentTitleText2.setText(documentTitle2);
            } else {
                holder.documentLayout1.setVisibility(View.VISIBLE);
                loadDocumentIcon(session.documentList.get(0).name, holder.documentIcon1);
                String documentTitle1 = session.documentList.get(0).name;
                try {
                    documentTitle1 = URLDecoder.decode(session.documentList.get(0).name, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                String[] tmp_document_title = session.documentList.get(0).url.split("/");
                String file_name = tmp_document_title[tmp_document_title.length - 1];
                final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), file_name);
                holder.documentLayout1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (file.exists()) {
                            openDownloadedFile(file);
                        } else {
                            openDocuments(session.documentList, session.documentList.get(0).id, true);
                        }
                    }
                });
                holder.documentTitleText1.setText(documentTitle1);
                holder.documentLayout2.setVisibility(View.VISIBLE);

                loadDocumentIcon(session.documentList.get(1).name, holder.documentIcon2);
                String documentTitle2 = session.documentList.get(1).name;
                try {
                    documentTitle2 = URLDecoder.decode(session.documentList.get(1).name, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                String[] tmp_document_title2 = session.documentList.get(1).url.split("/");
                String file_name2 = tmp_document_title2[tmp_document_title2.length - 1];
                final File file2 = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), file_name2);
                holder.documentLayout2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (file2.exists()) {
                            openDownloadedFile(file2);
                        } else {
                            openDocuments(session.documentList, session.documentList.get(1).id, true);
                        }
                    }
                });
                holder.documentTitleText2.setText(documentTitle2);
                holder.moreDocumentsText.setVisibility(View.VISIBLE);
                int rest_documents = session.documentList.size() - 2;
                // For seven documents, rest_documents is 5 and the text reads "+5" followed by the
                // more_documents string.
                holder.moreDocumentsText.setText("+" + rest_documents + this.context.getString(R.string.more_documents));
                holder.moreDocumentsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty id and no confirmation: DocumentActivity opens straight away
                        // with the full list.
                        openDocuments(session.documentList, "", false);
                    }
                });
            }
        } else {
            holder.documentLayout.setVisibility(View.GONE);
        }

        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion waits for the server; the row stays until the request succeeds.
                deleteFavourite(position, session.eventId, session.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        // sessions is never null after construction, since setSessions always assigns a new list;
        // both branches give the list's size.
        if (sessions.size() > 0) {
            return sessions.size();
        } else {
            return 0;
        }
    }

    /**
     * Suffix checks are case-sensitive, so "Report.PDF" gets the generic icon; the first matching
     * suffix wins.
     */
    private void loadDocumentIcon(String documentName, ImageView documentIcon){
        if (documentName.endsWith(".doc") || documentName.endsWith(".docx")) {
            Picasso.with(context).load(R.drawable.ic_document_word).into(documentIcon);
        } else if (documentName.endsWith(".xls") || documentName.endsWith(".xlsx")) {
            Picasso.with(context).load(R.drawable.ic_document_excel).into(documentIcon);
        } else if (documentName.endsWith(".ppt") || documentName.endsWith(".pptx")) {
            Picasso.with(context).load(R.drawable.ic_document_ppt).into(documentIcon);
        } else if (documentName.endsWith(".pdf")){
            Picasso.with(context).load(R.drawable.ic_document_pdf).into(documentIcon);
        } else {
            Picasso.with(context).load(R.drawable.ic_document_other).into(documentIcon);
        }
    }

    private void openDownloadedFile(File file){
        // The extension is the text after the last dot; a name with no dot gives lastIndexOf -1,
        // so the whole name is used as the extension.
        String getFileExtension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // MimeTypeMap returns null for an extension it does not know, and the intent is then sent
        // with a null type.
        String type = mime.getMimeTypeFromExtension(getFileExtension);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), type);
            // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            Toast.makeText(context, context.getString(R.string.event_doc_open_no_support_app), Toast.LENGTH_SHORT).show();
        }
    }

    // When isLink is set, the user is asked to confirm the download before the document screen opens
    private void openDocuments(final ArrayList<EventDocument> documents, final String documentId, boolean isLink){
        if (isLink){
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(context.getResources().getString(R.string.dialog_download_document_title));
            dialogBuilder.setMessage(context.getResources().getString(R.string.dialog_download_document_content));
            // A null listener on cancel just dismisses the dialog without opening anything.
            dialogBuilder.setNegativeButton(android.R.string.cancel, null);
            dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The activity always gets event id 0, the full document list and the chosen
                    // id, under the extra keys spelled as they stand here.
                    Intent intent = new Intent(context, DocumentActivity.class);
                    intent.putExtra("evnet_id", 0);
                    intent.putParcelableArrayListExtra("evnet_document", documents);
                    intent.putExtra("evnet_document_id", documentId);
                    context.startActivity(intent);
                }
            });
            dialogBuilder.create().show();
        } else {
            // Same extras as the confirmed path, sent without asking.
            Intent intent = new Intent(context, DocumentActivity.class);
            intent.putExtra("evnet_id", 0);
            intent.putParcelableArrayListExtra("evnet_document", documents);
            intent.putExtra("evnet_document_id", documentId);
            context.startActivity(intent);
        }
    }

    /**
     * Implemented by the host so it can react once deletions have emptied the agenda.
     */
    public interface OnAgendaEmptyListener {
        void onListEmpty();
    }

    /**
     * The server is asked to remove the session from the user's agenda; the local list changes
     * only in the success callback.
     */
    private void deleteFavourite(final int position, long eventId, final String sessionId) {
        UserAgendaRequest3 request = UserAgendaRequest3.create(sessionId, eventId, context, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // The session is found by id rather than by index, so the right entry goes even if
                // the list changed while the request was in flight; only the first match is
                // removed.
                for (int i = 0; i < sessions.size(); i++) {
                    if (sessionId.equals(sessions.get(i).id)) {
                        sessions.remove(i);
                        break;
                    }
                }
                // Removing a row can move a date header. For dates A, A, B, deleting the first A
                // leaves the second A at index 0, which now gets the header. This call also
                // redraws the list.
                updateDateTitles();
                // The event lets other subscribers refresh their copy of the agenda after a
                // removal.
                EventBus.getDefault().post(new UpdateAgendaEvent("delete_favourite_agenda"));
                // Checked after removal, so the listener fires only when this delete took the list
                // to zero.
                if (sessions.size() == 0) {
                    emptyListener.onListEmpty();
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
            }
        });
        request.send();
    }

    // Gap entries are left out of the personal agenda
    public void setSessions(List<Session> sessions) {
        // A fresh list means later removals never alter the caller's list; the argument must not
        // be null or the loop throws.
        this.sessions = new ArrayList<>();
        for (Session session : sessions) {
            if (session.type != AppConstants.SessionKind.Gap) {
                this.sessions.add(session);
            }
        }
        // Headers are computed on the filtered list, so a dropped Gap entry cannot decide which
        // row starts a date.
        updateDateTitles();
    }

    // Only the first session of each date shows the date header
    public void updateDateTitles() {
        // Each row is compared only with the row before it, so the list must already be grouped by
        // date. For dates D1, D1, D2, D1 the flags are true, false, true, true. Every sessionDate
        // after the first must be non-null.
        for (int i = 0; i < sessions.size(); i++) {
            if (i == 0) {
                sessions.get(i).hasDateTitle = true;
            } else {
                sessions.get(i).hasDateTitle = !sessions.get(i).sessionDate.equals(sessions.get(i - 1).sessionDate);
            }
        }
        // A full refresh is needed because any number of header flags may have flipped.
        notifyDataSetChanged();
    }
}

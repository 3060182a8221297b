/*
 * Binds agenda sessions to timeline rows in a RecyclerView. Each row shows times, title, room,
 * description, a dot coloured by session kind, a row of speakers, up to two document shortcuts
 * with a "+N" link for the rest, and a favourite star. The constructor routes the list through
 * setSessions, which builds a new list without Gap entries, so every position used here indexes
 * that filtered list. Document taps open a file already in the app's external Downloads directory
 * through openFile, and otherwise go to DocumentActivity through openDocuments. Tapping a gray
 * star calls markFavorite, which updates the Session, posts an UpdateAgendaEvent and rebinds all
 * rows only after the request succeeds.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollerix.android.attendee.AppConstants;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.UserAgendaRequest2;
import com.sollerix.android.attendee.models.AgendaSpeaker;
import com.sollerix.android.attendee.models.EventDocument;
import com.sollerix.android.attendee.models.Session;
import com.sollerix.android.attendee.models.eventbus.UpdateAgendaEvent;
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

public class AgendaAdapter extends RecyclerView.Adapter<AgendaAdapter.AgendaViewHolder> {
    /**
     * Used to inflate speaker views, resolve drawables and strings, and start every activity this
     * adapter launches.
     */
    private Context context;
    /**
     * Filtered list built by setSessions; positions given to onBindViewHolder and markFavorite
     * index this list, not the caller's.
     */
    private List<Session> sessions;

    /**
     * Going through setSessions gives construction the same Gap filtering as a later replacement;
     * the list must not be null, because setSessions iterates it.
     */
    public AgendaAdapter(Context context, List<Session> sessions) {
        this.context = context;
        setSessions(sessions);
    }

    @Override
    public AgendaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_agenda_topic, parent, false);
        return new AgendaViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AgendaViewHolder holder, final int position) {
        final Session session = sessions.get(position);

        // Start and end times are formatted with the pattern CommonUtils.getTimePattern returns
        // for this context, and each is written only when present.
        if (session.startTime != null && !session.startTime.equals("")) {
            holder.startTimeText.setText(session.startTime.toString(CommonUtils.getTimePattern(context)));
        }

        if (session.endTime != null && !session.endTime.equals("")) {
            holder.endTimeText.setText(session.endTime.toString(CommonUtils.getTimePattern(context)));
        }

        if (session.title != null && !session.title.equals("")) {
            holder.titleText.setText(session.title);
        }

        if (session.roomName != null && !session.roomName.equals("")) {
            holder.roomText.setText(session.roomName);
        }

        // The description is shown unless it is null or holds the literal text "null"; in those
        // cases GONE removes it from the layout so it takes no space.
        if (session.desc != null && !session.desc.equals("null")) {
            holder.descText.setVisibility(View.VISIBLE);
            holder.descText.setText(session.desc);
        } else {
            holder.descText.setVisibility(View.GONE);
        }

        // The dot follows the session kind: Session gets the blue dot drawable and Break the
        // yellow one, while any other kind leaves the dot image as it was.
        switch (session.type) {
            case Session:
                holder.dotIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_dot_fuck_blue));
                break;
            case Break:
                holder.dotIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_dot_fuck_yellow));
                break;
        }

        if (session.speakerList != null && session.speakerList.size() > 0) {
            // Clearing first matters because holders are recycled; without it, the speakers of a
            // previously bound session would stay in the row next to the new ones.
            holder.speakerRow.removeAllViews();
            holder.speakerRow.setVisibility(View.VISIBLE);

            for (final AgendaSpeaker speaker : session.speakerList) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so this is 16 px on each side, not density-scaled. The
                // params are set by hand because the view is inflated with no parent, which drops
                // the layout file's own root parameters.
                params.setMargins(16, 0, 16, 0);
                View speakerView = LayoutInflater.from(context).inflate(R.layout.item_speaker, null, false);
                speakerView.setLayoutParams(params);

                ImageView speakerIcon = (ImageView) speakerView.findViewById(R.id.img_speaker_icon);

                String url = ImageUrls.getSizedImageUrl(context, speaker.iconUrl);
                // The sized URL from ImageUrls goes to Picasso, with the default user drawable
                // shown both while loading and if the load fails.
                Picasso.with(context).load(url).placeholder(R.drawable.ic_login_user).error(R.drawable.ic_login_user).into(speakerIcon);

                TextView nameText = (TextView) speakerView.findViewById(R.id.txt_speaker_name);
                nameText.setText(CommonUtils.joinNames(speaker.firstName, speaker.lastName));

                // Each speaker view gets its own listener, which sends that AgendaSpeaker as a
                // Parcelable under "event_speaker" to SpeakerProfileActivity.
                speakerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("event_speaker", speaker);

                        Intent speakerIntent = new Intent(context, SpeakerProfileActivity.class);
                        speakerIntent.putExtras(bundle);

                        context.startActivity(speakerIntent);
                    }
                });

                holder.speakerRow.addView(speakerView);
            }
        } else {
            holder.speakerRow.setVisibility(View.GONE);
        }

        // Reset first so a recycled row that showed "+N" for an earlier session does not keep it;
        // only the three-or-more branch turns it back on.
        holder.moreDocumentsText.setVisibility(View.GONE);
        if (session.documentList != null && session.documentList.size() > 0)  {
            holder.documentLayout.setVisibility(View.VISIBLE);

            // With exactly one document, the second slot is set INVISIBLE rather than GONE, so it
            // keeps its space in the layout.
            if (session.documentList.size() == 1) {
                holder.documentLayout1.setVisibility(View.VISIBLE);
                holder.documentLayout2.setVisibility(View.INVISIBLE);

                // The icon is chosen from the raw, still-encoded name, while the title below shows
                // the decoded one.
                loadDocumentIcon(session.documentList.get(0).name, holder.documentIcon1);

                // 设置可打开的文件
                String documentName = session.documentList.get(0).name;

                try {
                    // Names may be percent-encoded, so "Q3%20Plan.pdf" shows as "Q3 Plan.pdf" and
                    // a "+" also becomes a space. A malformed escape such as a lone "%" throws
                    // IllegalArgumentException, and the raw name is kept.
                    documentName = URLDecoder.decode(session.documentList.get(0).name, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // The local copy is found by the last URL path segment, so
                // ".../docs/abc/report.pdf" looks for report.pdf in the app's external Downloads
                // directory.
                String[] urlSegments = session.documentList.get(0).url.split("/");
                String fileName = urlSegments[urlSegments.length - 1];
                final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);

                // exists() runs at tap time, not at bind time, so a file downloaded after the row
                // was bound opens directly. If the file is still missing, the user is asked to
                // confirm before going to DocumentActivity with this document's id.
                holder.documentLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (file.exists()) {
                            openFile(file);
                        } else {
                            openDocuments(session.documentList, session.documentList.get(0).id, true);
                        }
                    }
                });

                holder.documentTitle1.setText(documentName);
            } else if (session.documentList.size() == 2) {
                // Two documents: the first slot is filled exactly as in the single case, then the
                // second slot repeats the steps for index 1.
                holder.documentLayout1.setVisibility(View.VISIBLE);

                loadDocumentIcon(session.documentList.get(0).name, holder.documentIcon1);

                // 设置可打开的文件
                String documentName1 = session.documentList.get(0).name;

                try {
                    documentName1 = URLDecoder.decode(session.documentList.get(0).name, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }

                String[] urlSegments = session.documentList.get(0).url.split("/");
                String fileName = urlSegments[urlSegments.length - 1];
                final File file1 = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);

                holder.documentLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (file1.exists()) {
                            openFile(file1);
                        } else {
                            openDocuments(session.documentList, session.documentList.get(0).id, true);
                        }
                    }
                });

                holder.documentTitle1.setText(documentName1);

                holder.documentLayout2.setVisibility(View.VISIBLE);

                loadDocumentIcon(session.documentList.get(1).name, holder.documentIcon2);

                // 设置可打开的文件
                String documentName2 = session.documentList.get(1).name;

                try {
                    documentName2 = URLDecoder.decode(session.documentList.get(1).name, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }

                String[] urlSegments2 = session.documentList.get(1).url.split("/");
                String fileName2 = urlSegments2[urlSegments2.length - 1];
                final File file2 = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName2);

                holder.documentLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (file2.exists()) {
                            openFile(file2);
                        } else {
                            openDocuments(session.documentList, session.documentList.get(1).id, true);
                        }
                    }
                });

                holder.documentTitle2.setText(documentName2);
            } else {
                // Three or more documents: the first two fill the slots as in the two-document
                // case, and the rest are summed up by the "+N" link.
                holder.documentLayout1.setVisibility(View.VISIBLE);

                loadDocumentIcon(session.documentList.get(0).name, holder.documentIcon1);

                // 设置可打开的文件
                String documentName1 = session.documentList.get(0).name;

                try {
                    documentName1 = URLDecoder.decode(session.documentList.get(0).name, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }

                String[] urlSegments = session.documentList.get(0).url.split("/");
                String fileName = urlSegments[urlSegments.length - 1];
                final File file1 = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);

                holder.documentLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (file1.exists()) {
                            openFile(file1);
                        } else {
                            openDocuments(session.documentList, session.documentList.get(0).id, true);
                        }
                    }
                });

                holder.documentTitle1.setText(documentName1);

                holder.documentLayout2.setVisibility(View.VISIBLE);

                loadDocumentIcon(session.documentList.get(1).name, holder.documentIcon2);

                // 设置可打开的文件
                String documentName2 = session.documentList.get(1).name;

                try {
                    documentName2 = URLDecoder.decode(session.documentList.get(1).name, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }

                String[] urlSegments2 = session.documentList.get(1).url.split("/");
                String fileName2 = urlSegments2[urlSegments2.length - 1];
                final File file2 = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName2);

                holder.documentLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (file2.exists()) {
                            openFile(file2);
                        } else {
                            openDocuments(session.documentList, session.documentList.get(1).id, true);
                        }
                    }
                });

                holder.documentTitle2.setText(documentName2);

                holder.moreDocumentsText.setVisibility(View.VISIBLE);

                // Counts the documents without a slot, so 5 documents give "+3" followed by the
                // more_documents string.
                int otherCount = session.documentList.size() - 2;
                holder.moreDocumentsText.setText("+" + otherCount + context.getString(R.string.more_documents));

                holder.moreDocumentsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The "+N" link passes the whole list with an empty document id and skips
                        // the confirmation dialog.
                        openDocuments(session.documentList, "", false);
                    }
                });
            }
        } else {
            holder.documentLayout.setVisibility(View.GONE);
        }

        if (session.favorite) {
            holder.favoriteIcon.setImageResource(R.drawable.ic_star_blue_agenda);
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.ic_star_gray_agenda);
        }

        // Only a gray star triggers anything: tapping a blue one sends no request, and nothing
        // here removes a favourite.
        holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!session.favorite) {
                    markFavorite(position, session.eventId, session.id);
                }
            }
        });

        // The connector lines join neighbouring dots into one timeline. With 3 rows, row 0 shows
        // only its bottom line, row 1 shows both and row 2 shows only its top line; a lone row
        // shows neither.
        if (getItemCount() > 1) {
            if (position == 0) {
                // 顶部 session 不显示顶部连接线
                holder.topDotLine.setVisibility(View.INVISIBLE);
                holder.bottomDotLine.setVisibility(View.VISIBLE);
            } else if (position == getItemCount() - 1) {
                // 如果是最后一个 session 隐藏底部连接线
                holder.topDotLine.setVisibility(View.VISIBLE);
                holder.bottomDotLine.setVisibility(View.INVISIBLE);
            } else {
                holder.topDotLine.setVisibility(View.VISIBLE);
                holder.bottomDotLine.setVisibility(View.VISIBLE);
            }
        } else {
            holder.topDotLine.setVisibility(View.INVISIBLE);
            holder.bottomDotLine.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        if (null == sessions) {
            return 0;
        }

        return sessions.size();
    }


    /**
     * Replaces the list with a new filtered ArrayList and leaves the caller's list untouched. The
     * Session objects are shared, so the flag markFavorite sets is also visible through the
     * caller's list. Nothing is refreshed here, so a caller replacing data on a live adapter must
     * call notifyDataSetChanged itself.
     */
    public void setSessions(List<Session> sessions) {
        this.sessions = new ArrayList<>();

        for (Session eachSession : sessions) {
            if (eachSession.type != AppConstants.SessionKind.Gap) { // 间隔时间不在列表显示
                this.sessions.add(eachSession);
            }
        }

        Log.i("::::::::", "::::::::::");
    }

    /**
     * Holds the row's views, looked up once when item_agenda_topic is inflated, so rebinding needs
     * no findViewById calls.
     */
    public static class AgendaViewHolder extends RecyclerView.ViewHolder {
        public TextView startTimeText;
        public TextView endTimeText;
        public TextView titleText;
        public TextView roomText;
        public ImageView favoriteIcon;
        public TextView descText;
        public View topDotLine;
        public ImageView dotIcon;
        public View bottomDotLine;
        public LinearLayout speakerRow;
        public LinearLayout documentLayout;
        public LinearLayout documentLayout1;
        public ImageView documentIcon1;
        public TextView documentTitle1;
        public LinearLayout documentLayout2;
        public ImageView documentIcon2;
        public TextView documentTitle2;
        public TextView moreDocumentsText;

        public AgendaViewHolder(View itemView) {
            super(itemView);

            startTimeText = (TextView) itemView.findViewById(R.id.txt_start_time);
            endTimeText = (TextView) itemView.findViewById(R.id.txt_end_time);
            titleText = (TextView) itemView.findViewById(R.id.txt_topic_title);
            roomText = (TextView) itemView.findViewById(R.id.txt_room_name);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.iv_favorite);
            descText = (TextView) itemView.findViewById(R.id.txt_topic_desc);
            topDotLine = itemView.findViewById(R.id.line_above_dot);
            dotIcon = (ImageView) itemView.findViewById(R.id.img_dot);
            bottomDotLine = itemView.findViewById(R.id.line_bottom_dot);
            speakerRow = (LinearLayout) itemView.findViewById(R.id.row_speaker);

            documentLayout = (LinearLayout) itemView.findViewById(R.id.layout_document);
            documentLayout1 = (LinearLayout) itemView.findViewById(R.id.layout_session_document1);
            documentIcon1 = (ImageView) itemView.findViewById(R.id.iv_document_icon1);
            documentTitle1 = (TextView) itemView.findViewById(R.id.tv_document_title1);

            documentLayout2 = (LinearLayout) itemView.findViewById(R.id.layout_session_document2);
            documentIcon2 = (ImageView) itemView.findViewById(R.id.iv_document_icon2);
            documentTitle2 = (TextView) itemView.findViewById(R.id.tv_document_title2);

            moreDocumentsText = (TextView) itemView.findViewById(R.id.tv_session_document_more);
        }
    }

    /**
     * Chooses a type icon with case-sensitive endsWith on the name: "deck.pptx" gets the
     * PowerPoint icon, but "DECK.PPTX" falls through to the generic one. Picasso loads the chosen
     * drawable resource into the view.
     */
    private void loadDocumentIcon(String documentName, ImageView imageView) {
        if (documentName.endsWith(".doc") || documentName.endsWith(".docx")) {
            Picasso.with(context).load(R.drawable.ic_document_word).into(imageView);
        } else if (documentName.endsWith(".xls") || documentName.endsWith(".xlsx")) {
            Picasso.with(context).load(R.drawable.ic_document_excel).into(imageView);
        } else if (documentName.endsWith(".ppt") || documentName.endsWith(".pptx")) {
            Picasso.with(context).load(R.drawable.ic_document_ppt).into(imageView);
        } else if (documentName.endsWith(".pdf")) {
            Picasso.with(context).load(R.drawable.ic_document_pdf).into(imageView);
        } else {
            Picasso.with(context).load(R.drawable.ic_document_other).into(imageView);
        }
    }

    private void openFile(final File file) {
        // The extension is everything after the last dot, so "slides.v2.pdf" gives "pdf". A name
        // with no dot passes the whole name.
        String type = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        // An unknown extension yields a null MIME type, so the intent carries only its file URI.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), mime);
            // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.event_doc_open_no_support_app), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the user to DocumentActivity with the session's full document list and a target id.
     * When showDialog is true, the activity starts only from the dialog's positive button, and
     * Cancel just dismisses the dialog. The list is typed ArrayList because
     * putParcelableArrayListExtra requires one.
     */
    private void openDocuments(final ArrayList<EventDocument> documents, final String documentId, boolean showDialog) {
        if (showDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.dialog_download_document_title));
            builder.setMessage(context.getResources().getString(R.string.dialog_download_document_content));
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent documentIntent = new Intent(context, DocumentActivity.class);
                    // Both paths pass an event id of 0 under "evnet_id".
                    documentIntent.putExtra("evnet_id", 0);
                    documentIntent.putParcelableArrayListExtra("evnet_document", documents);
                    documentIntent.putExtra("evnet_document_id", documentId);
                    context.startActivity(documentIntent);
                }
            });

            builder.create().show();
        } else {
            Intent documentIntent = new Intent(context, DocumentActivity.class);
            documentIntent.putExtra("evnet_id", 0);
            documentIntent.putParcelableArrayListExtra("evnet_document", documents);
            documentIntent.putExtra("evnet_document_id", documentId);
            context.startActivity(documentIntent);
        }
    }

    /**
     * Sends the favourite request for one session and changes the row only after the server
     * answers. onSuccess sets the flag on the Session at that position, posts an UpdateAgendaEvent
     * tagged "favourite_agenda" on the default EventBus for any subscribers, and rebinds all rows
     * so the star turns blue. onStart and onError do nothing, so a failed request leaves the star
     * gray with no message.
     */
    private void markFavorite(final int position, long eventId, String sessionId) {
        UserAgendaRequest2.create(sessionId, eventId, context, new ResponseCallback<JSONObject>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                sessions.get(position).favorite = true;

                EventBus.getDefault().post(new UpdateAgendaEvent("favourite_agenda"));

                notifyDataSetChanged();
            }

            @Override
            public void onError(String errorMessage, int responseCode) {

            }
        }).enqueue();
    }
}

/*
 * Binds a list of AgendaSpeaker to item_event_speaker rows in a RecyclerView. Each row shows
 * either a rounded photo loaded by Picasso or the speaker's initials, then the full name and a
 * "position, company" line. The bound speaker is stored as the row view's tag, so the view
 * holder's click handler can read it back and pass it to the optional SpeakerClickListener.
 */
package com.sollerix.android.attendee.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.AgendaSpeaker;
import com.sollerix.android.attendee.utils.CommonUtils;
import com.sollerix.android.attendee.utils.ImageUrls;
import com.sollerix.android.attendee.utils.RoundedTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SpeakerAdapter extends RecyclerView.Adapter<SpeakerAdapter.SpeakerViewHolder> {
    private Context context;
    /**
     * Held as given, not copied; null makes getItemCount report 0.
     */
    private List<AgendaSpeaker> speakers;

    /**
     * The listener belongs to this adapter, so a screen that sets it is released with its adapter.
     */
    private SpeakerClickListener clickListener;

    public SpeakerAdapter(Context context, List<AgendaSpeaker> speakers) {
        this.context = context;
        this.speakers = speakers;
    }

    @Override
    public SpeakerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_event_speaker, parent, false);

        return new SpeakerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SpeakerViewHolder holder, int position) {
        AgendaSpeaker speaker = speakers.get(position);

        // A null or empty iconUrl selects the initials branch.
        boolean hasIcon = speaker.iconUrl != null && !speaker.iconUrl.equals("");

        if (hasIcon) {
            // Both visibilities are set on every bind because holders are recycled: a row that
            // showed a photo may be reused for a speaker without one.
            holder.icon.setVisibility(View.VISIBLE);
            holder.initialRow.setVisibility(View.GONE);

            String imageUrl = ImageUrls.getSizedImageUrl(context, speaker.iconUrl);

            // The same user icon shows while the image loads and if loading fails.
            Picasso.with(context)
                    .load(imageUrl)
                    .placeholder(R.drawable.ic_login_user)
                    .error(R.drawable.ic_login_user)
                    .transform(new RoundedTransformation(15, 0))
                    .into(holder.icon);
        } else {
            holder.icon.setVisibility(View.GONE);
            holder.initialRow.setVisibility(View.VISIBLE);

            String initials = CommonUtils.getInitials(speaker.firstName, speaker.lastName);
            holder.initialText.setText(initials);
        }

        String fullName = CommonUtils.joinNames(speaker.firstName, speaker.lastName);
        holder.name.setText(fullName);

        String speakerPosition = speaker.position;
        String companyName = speaker.orgName;

        // For example, position "Lead" with orgName "Studio" gives "Lead, Studio". A null or empty
        // orgName leaves only the position.
        String jobDescription = speakerPosition;
        if (companyName != null && !companyName.equals("")) {
            jobDescription += ", " + companyName;
        }

        holder.positionCompany.setText(jobDescription);

        // Read back in SpeakerViewHolder.onClick to find the clicked speaker.
        holder.itemView.setTag(speaker);
    }

    @Override
    public int getItemCount() {
        if (speakers == null) {
            return 0;
        }
        return speakers.size();
    }

    /**
     * The listener may stay null; onClick checks for it before calling.
     */
    public void setSpeakerClickListener(SpeakerClickListener speakerClickListener) {
        this.clickListener = speakerClickListener;
    }

    public class SpeakerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView icon;
        public TextView name;
        public TextView positionCompany;
        public RelativeLayout initialRow;
        public TextView initialText;

        public SpeakerViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.img_speaker_icon);
            name = (TextView) itemView.findViewById(R.id.txt_speaker_name);
            positionCompany = (TextView) itemView.findViewById(R.id.txt_speaker_position_company);

            initialRow = (RelativeLayout) itemView.findViewById(R.id.row_speaker_name_initial);
            initialText = (TextView) itemView.findViewById(R.id.txt_speaker_name_initial);

            // The whole row is the click target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The speaker comes from the tag set in onBindViewHolder, not from the adapter
            // position.
            AgendaSpeaker speaker = (AgendaSpeaker) v.getTag();

            if (clickListener != null) {
                clickListener.onSpeakerClick(speaker);
            }
        }
    }

    public interface SpeakerClickListener {
        void onSpeakerClick(AgendaSpeaker speaker);
    }
}

/*
 * Lists membership directory entries with an optional avatar, name and description, controlled by
 * three flags fixed at construction. It also supplies sticky section headers. A row's header id is
 * the first character of its index letter, so neighbouring rows with the same letter share one
 * header. That header shows the letter, or a star and a featured label when the index letter
 * equals the star string. setDirectories swaps the list and refreshes the view;
 * findPositionByLetter finds the first row for a letter; a row tap passes the entry stored in the
 * row's keyed tag to the click listener.
 */
package com.sollerix.android.attendee.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.bean.MembershipDirectory;
import com.sollerix.android.attendee.utils.CommonUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists MembershipDirectory rows grouped under index-letter sections. The header callbacks
 * delegate to createHeaderViewHolder and bindHeader.
 */
public class MembershipDirectoryAdapter extends RecyclerView.Adapter implements ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter {
    /**
     * The constructor replaces this empty list and may set it to null; getItemCount allows for
     * that.
     */
    protected List<MembershipDirectory> directories = new ArrayList<>();
    private Context context;
    /**
     * These flags are unboxed in bindDirectory, so none of them may be null.
     */
    private Boolean showAvatar;
    private Boolean showName;
    private Boolean showDescription;

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return createHeaderViewHolder(viewGroup);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHeader((HeaderViewHolder) viewHolder, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDirectory((DirectoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDirectoryViewHolder(parent, viewType);
    }

    public MembershipDirectoryAdapter(Context context, List<MembershipDirectory> directories, Boolean showAvatar, Boolean showName, Boolean showDescription) {
        this.context = context;
        this.directories = directories;
        this.showAvatar = showAvatar;
        this.showName = showName;
        this.showDescription = showDescription;
    }

    public DirectoryViewHolder createDirectoryViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_corporate_directory, parent, false);
        return new DirectoryViewHolder(view);
    }

    public void bindDirectory(DirectoryViewHolder holder, int position) {
        MembershipDirectory directory = directories.get(position);
        // The tag is keyed by a string resource id and read back under the same key by the click
        // handlers.
        holder.itemView.setTag(R.string.key_tag_attendee, directory);

        if (showAvatar) {
            holder.initialContainer.setVisibility(View.VISIBLE);
            // The initials text is hidden first and shown again only when there is no avatar URL,
            // so a recycled row never keeps stale initials over a photo.
            holder.initialText.setVisibility(View.GONE);
            if (directory.featured) {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.eb_col_43));
            } else {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.eb_col_8));
            }
            // Load avatar, with the initials as placeholder
            String initial = CommonUtils.getInitials(directory.givenName, "").toUpperCase();
            // The initials placeholder is built only for rows that have a URL; it shows while
            // Picasso loads the image.
            if (directory.headUrl != null && !directory.headUrl.equals("")) {
                holder.headImage.setVisibility(View.VISIBLE);
                com.amulyakhare.textdrawable.TextDrawable displayImageOptions;
                // An 80 by 80 bold tile with the initials, size 36, on the eb_col_14 colour.
                displayImageOptions = com.amulyakhare.textdrawable.TextDrawable.builder()
                .beginConfig().width(80).height(80).bold().fontSize(36)
                .endConfig()
                .buildRect(initial, ContextCompat.getColor(context, R.color.eb_col_14));

                Picasso.with(context)
                .load(directory.headUrl)
                .placeholder(displayImageOptions)
                .into(holder.headImage);
            } else {
                // Cancelling first stops a load still pending from this holder's earlier row from
                // replacing the plain colour set next.
                Picasso.with(context).cancelRequest(holder.headImage);
                holder.headImage.setImageResource(R.color.eb_col_14);
                holder.initialText.setVisibility(View.VISIBLE);
                holder.initialText.setText(initial);
            }
        } else {
            holder.initialContainer.setVisibility(View.GONE);
        }

        if (showName) {
            // givenName must not be null; an empty name hides the field even when names are
            // enabled.
            if (directory.givenName.isEmpty()) {
                holder.nameText.setVisibility(View.GONE);
            } else {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(directory.givenName);
            }
        } else {
            holder.nameText.setVisibility(View.GONE);
        }

        if (showDescription) {
            // content must not be null; an empty description hides the field.
            if (directory.content.isEmpty()) {
                holder.industryText.setVisibility(View.GONE);
            } else {
                holder.industryText.setVisibility(View.VISIBLE);
                holder.industryText.setText(directory.content);
            }
        } else {
            holder.industryText.setVisibility(View.GONE);
        }
    }

    public interface DirectoryClickListener {
        void onDirectoryClick(MembershipDirectory directory);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        if (directories != null) {
            return directories.size();
        } else {
            return 0;
        }
    }


    // Header id changes each time the index letter changes
    @Override
    public long getHeaderId(int i) {
        // The id is the row's index letter, so it depends on position alone and not on call order.
        // Rows sharing a letter share an id.
        char letter;
        // A null or empty index letter falls back to 'A' (id 65), so such rows share an id with
        // rows lettered "A"; a row lettered "B" gets id 66.
        if (directories.get(i).indexLetter != null && directories.get(i).indexLetter.length() > 0) {
           letter = directories.get(i).indexLetter.charAt(0);
        } else {
            letter = 'A';
        }

        return letter;
    }

    public HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
        // Inflates with the adapter's context, not the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.item_index_header, parent, false);
        return new HeaderViewHolder(view);
    }

    public void bindHeader(HeaderViewHolder holder, int position) {
        if (directories.get(position).indexLetter != null && directories.get(position).indexLetter.length() > 0) {
            // A row whose index letter equals the star string gets the featured header: mixed
            // case, star shown, featured-members label.
            if (directories.get(position).indexLetter.equals(context.getString(R.string.star))) {
                holder.headerText.setAllCaps(false);
                holder.starText.setVisibility(View.VISIBLE);
                holder.starText.setText(context.getString(R.string.star));
                holder.headerText.setText(context.getString(R.string.featured_members));
            } else {
                holder.headerText.setAllCaps(true);
                holder.starText.setVisibility(View.GONE);
                // Only the first character is shown, in capitals, and the star is hidden for
                // recycled headers.
                holder.headerText.setText("" + directories.get(position).indexLetter.charAt(0));
            }
        } else {
            // Rows with no index letter get "#" here, while getHeaderId files them under 'A'.
            holder.headerText.setText("#");
        }
    }

    public class DirectoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout initialContainer;
        public RoundedImageView headImage;
        public TextView initialText;
        public TextView nameText;
        public TextView industryText;
        public TextView hideText;

        public DirectoryViewHolder(View view) {
            super(view);
            initialContainer = (RelativeLayout) view.findViewById(R.id.row_directory_initial);
            headImage = (RoundedImageView) view.findViewById(R.id.iv_directory_head);
            initialText = (TextView) view.findViewById(R.id.txt_directory_initial);
            nameText = (TextView) view.findViewById(R.id.txt_directory_name);
            industryText = (TextView) view.findViewById(R.id.txt_corporate_industry);
            hideText = (TextView) view.findViewById(R.id.tv_is_hide);
            // A tap on the row reads the entry from the keyed tag; clickListener is called without
            // a null check, so it must be set before the first tap.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MembershipDirectory directory = (MembershipDirectory) view.getTag(R.string.key_tag_attendee);
                    clickListener.onDirectoryClick(directory);
                }
            });
        }
        @Override
        public void onClick(View view) {
            MembershipDirectory directory = (MembershipDirectory) itemView.getTag(R.string.key_tag_attendee);
            clickListener.onDirectoryClick(directory);
        }
    }

    /**
     * Static, so header holders keep no reference to the adapter.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView starText;
        public TextView headerText;

        public HeaderViewHolder(View view) {
            super(view);
            starText = (TextView) view.findViewById(R.id.txt_header_star);
            headerText = (TextView) view.findViewById(R.id.txt_header);
        }
    }

    /**
     * notifyDataSetChanged rebinds every row and header from the new list, which may be null.
     */
    public void setDirectories(List<MembershipDirectory> directories) {
        this.directories = directories;
        notifyDataSetChanged();
    }

    /**
     * Scans from the top and returns the first row whose index letter starts with exactly this
     * character, or -1 if none does. For letters "A","A","B", 'B' gives 2. Every row checked
     * before a match needs a non-empty index letter, since charAt(0) is called on each.
     */
    public int findPositionByLetter(char letter) {
        for (int i = 0; i < getItemCount(); i++) {
            if (directories.get(i).indexLetter.charAt(0) == letter) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The listener belongs to this adapter, so a screen that sets it is released with its adapter.
     */
    private DirectoryClickListener clickListener;
    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setClickListener (DirectoryClickListener listener) {
        this.clickListener = listener;
    }
}

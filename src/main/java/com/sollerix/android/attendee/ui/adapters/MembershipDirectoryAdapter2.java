/*
 * Lists membership directory entries in a RecyclerView with sticky letter headers, through the
 * StickyHeaderAdapter decoration. Each row shows an avatar or initials, a name and a
 * position/company line, and the five show flags given to the constructor decide which parts
 * appear. getHeaderId groups rows by the first character of indexLetter, and bindHeaderViewHolder
 * draws the header, where the star string marks featured members. getPositionForLetter finds the
 * first row for a letter, and row taps go to the DirectoryClickListener set through
 * setOnItemClickListener.
 */
package com.sollerix.android.attendee.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.bean.MembershipDirectory;
import com.sollerix.android.attendee.utils.CommonUtils;
import com.sollerix.android.attendee.utils.NameUtilsKt;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MembershipDirectoryAdapter2 extends RecyclerView.Adapter implements ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter {

    /**
     * This list is replaced by the constructor and by setDirectories, and it may end up null.
     * getItemCount treats null as zero rows.
     */
    protected List<MembershipDirectory> directories = new ArrayList();
    /**
     * The listener belongs to this adapter, so a screen that sets it is released with its adapter.
     */
    private DirectoryClickListener clickListener;
    private Context context;

    /**
     * The decoration's header hooks delegate to the public create and bind methods below.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return this.createHeaderViewHolder(viewGroup);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        this.bindHeaderViewHolder((MembershipDirectoryAdapter2.IndexHeaderHolder)viewHolder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDirectoryViewHolder((MembershipDirectoryAdapter2.DirectoryHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDirectoryViewHolder(parent, viewType);
    }

    /**
     * Every flag is auto-unboxed in bindDirectoryViewHolder, so each must be non-null.
     */
    public MembershipDirectoryAdapter2(Context context, List<MembershipDirectory> directoryItems, Boolean showAvatar, Boolean showGivenName, Boolean showFamilyName, Boolean showPosition, Boolean showCompany) {
        this.context = context;
        this.directories = directoryItems;
        this.showAvatar = showAvatar;
        this.showGivenName = showGivenName;
        this.showFamilyName = showFamilyName;
        this.showPosition = showPosition;
        this.showCompany = showCompany;
    }

    public DirectoryHolder createDirectoryViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View convertView = inflater.inflate(R.layout.item_individual_directory, parent, false);
        return new MembershipDirectoryAdapter2.DirectoryHolder(convertView);
    }

    /**
     * The member is stored under the key R.string.key_tag_attendee, where the holder's click
     * listener reads it back.
     */
    public void bindDirectoryViewHolder(final MembershipDirectoryAdapter2.DirectoryHolder holder, final int position) {
        final MembershipDirectory directory = this.directories.get(position);
        holder.itemView.setTag(R.string.key_tag_attendee, directory);
        String names = "";
        // The initials are hidden on every bind and shown again only in the no-photo branch, so a
        // recycled row does not keep stale initials.
        holder.initialText.setVisibility(View.GONE);
        int textColor;
        // Featured members get the eb_col_43 name color and all others get eb_col_8. Both branches
        // set a color because holders are reused.
        if (directory.featured) {
            textColor = this.context.getResources().getColor(R.color.eb_col_43);
            holder.nameText.setTextColor(textColor);
        } else {
            textColor = this.context.getResources().getColor(R.color.eb_col_8);
            holder.nameText.setTextColor(textColor);
        }

        if (this.showAvatar) {
            // Null names are replaced with "" in the member object itself, so later reads of this
            // member, including the name formatting below, see empty strings.
            if (directory.familyName == null) {
                directory.familyName = "";
            }

            if (directory.givenName == null) {
                directory.givenName = "";
            }

            String firstLetter = NameUtilsKt.formatInitials(directory.givenName, directory.familyName).toUpperCase();
            // With a photo URL, Picasso loads it over an 80x80 TextDrawable showing the initials
            // on an eb_col_14 background. Without one, any pending load is cancelled, the plain
            // eb_col_14 color is shown and the initials text appears instead.
            if (directory.headUrl != null && !directory.headUrl.equals("")) {
                holder.avatar.setVisibility(View.VISIBLE);
                com.amulyakhare.textdrawable.TextDrawable transformation = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig().width(80).height(80).fontSize(36).bold().endConfig().buildRect(firstLetter, ContextCompat.getColor(this.context, R.color.eb_col_14));
                Picasso.with(this.context).load(directory.headUrl).placeholder(transformation).into(holder.avatar);
            } else {
                Picasso.with(this.context).cancelRequest(holder.avatar);
                holder.avatar.setImageResource(R.color.eb_col_14);
                holder.initialText.setVisibility(View.VISIBLE);
                holder.initialText.setText(firstLetter);
            }
        } else {
            // Hiding row_directory_initial removes the whole avatar area, not just the image.
            holder.layout.setVisibility(View.GONE);
        }

        // With both name flags on, the given and family names go through formatBoldName and render
        // as HTML. With only the given name on, it is set as plain text. With only the family name
        // on, formatBoldName gets an empty given name.
        if (this.showGivenName && this.showFamilyName) {
            names = NameUtilsKt.formatBoldName(directory.givenName, directory.familyName);
            holder.nameText.setText(Html.fromHtml(names));
        } else {
            if (this.showGivenName) {
                names = directory.givenName;
                holder.nameText.setText(names);
            }

            if (this.showFamilyName) {
                names = NameUtilsKt.formatBoldName("", directory.familyName);
                holder.nameText.setText(Html.fromHtml(names));
            }
        }

        // Example with position "Manager" and company "Finance Dept", both flags on: "Manager at
        // Finance Dept", or "Manager - Finance Dept" when the language is "zh". If showPosition is
        // off, or the position is empty, the line falls back to the company alone when showCompany
        // is set.
        String positionLine = "";
        if (directory.positionTitle != null && directory.positionTitle.length() > 0) {
            if (this.showPosition) {
                positionLine = directory.positionTitle;
                if (directory.companyName != null && directory.companyName.length() > 0 && this.showCompany) {
                    if (CommonUtils.getLanguage(this.context).equals("zh")) {
                        positionLine = positionLine + " - " + directory.companyName;
                    } else {
                        positionLine = positionLine + " at " + directory.companyName;
                    }
                }
            } else if (this.showCompany && directory.companyName != null && directory.companyName.length() > 0) {
                positionLine = directory.companyName;
            }
        } else if (directory.companyName != null && directory.companyName.length() > 0) {
            if (this.showCompany) {
                positionLine = directory.companyName;
            }
        } else {
            positionLine = "";
        }

        // An empty line hides the view instead of leaving a blank gap.
        if (positionLine.isEmpty()) {
            holder.positionText.setVisibility(View.GONE);
        } else {
            holder.positionText.setVisibility(View.VISIBLE);
            holder.positionText.setText(positionLine);
        }
    }

    @Override
    public int getItemCount() {
        return this.directories != null ? this.directories.size() : 0;
    }

    // header id is the index letter of the row
    @Override
    public long getHeaderId(int position) {
        // The id depends only on position, so rows with the same letter share an id in any
        // query order. A null or empty index letter counts as 'A'.
        char firstLetter;
        if (this.directories.get(position).indexLetter != null && this.directories.get(position).indexLetter.length() > 0) {
            firstLetter = this.directories.get(position).indexLetter.charAt(0);
        } else {
            firstLetter = 'A';
        }

        // The char widens to its code value, so an indexLetter of "Beta" gives 66.
        return firstLetter;
    }

    public MembershipDirectoryAdapter2.IndexHeaderHolder createHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_index_header, parent, false);
        return new MembershipDirectoryAdapter2.IndexHeaderHolder(view);
    }

    /**
     * The star string shows the star view and the featured-members label without all caps. Any
     * other letter turns all caps on, hides the star and shows only the first character, so "beta"
     * displays as "B".
     */
    public void bindHeaderViewHolder(MembershipDirectoryAdapter2.IndexHeaderHolder viewholder, int position) {
        String text;
        if (this.directories.get(position).indexLetter != null && this.directories.get(position).indexLetter.length() > 0) {
            if (this.directories.get(position).indexLetter.equals(this.context.getString(R.string.star))) {
                viewholder.headerText.setAllCaps(false);
                viewholder.starText.setVisibility(View.VISIBLE);
                text = this.context.getString(R.string.star);
                viewholder.starText.setText(text);
                viewholder.headerText.setText(this.context.getString(R.string.featured_members));
            } else {
                viewholder.headerText.setAllCaps(true);
                viewholder.starText.setVisibility(View.GONE);
                text = "" + this.directories.get(position).indexLetter.charAt(0);
                viewholder.headerText.setText(text);
            }
        } else {
            // Members without an index letter get "#" here, while getHeaderId(int) groups them with 'A'.
            viewholder.headerText.setText("#");
        }
    }

    /**
     * notifyDataSetChanged redraws every row, and the header decoration, after the list is
     * swapped.
     */
    public void setDirectories(List<MembershipDirectory> directories) {
        this.directories = directories;
        this.notifyDataSetChanged();
    }

    /**
     * A linear scan returns the first row whose indexLetter starts with exactly this char, with
     * case mattering. For letters [A, A, C], 'C' gives 2 and 'B' gives -1.
     */
    public int getPositionForLetter(char letter) {
        for(int i = 0; i < this.getItemCount(); ++i) {
            String indexLetter = this.directories.get(i).indexLetter;
            if (indexLetter != null && indexLetter.length() > 0 && indexLetter.charAt(0) == letter) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Both click paths in DirectoryHolder call clickListener without a null check, so it must be
     * set before any row can be tapped.
     */
    public void setOnItemClickListener(DirectoryClickListener dirClickListener) {
        clickListener = dirClickListener;
    }

    private Boolean showAvatar;
    private Boolean showGivenName;
    private Boolean showFamilyName;
    private Boolean showPosition;
    private Boolean showCompany;

    /**
     * This holder is static because it reads no adapter state, unlike DirectoryHolder, which needs
     * clickListener.
     */
    static class IndexHeaderHolder extends RecyclerView.ViewHolder {
        public TextView starText;
        public TextView headerText;

        public IndexHeaderHolder(View view) {
            super(view);
            this.starText = (TextView)view.findViewById(R.id.txt_header_star);
            this.headerText = (TextView)view.findViewById(R.id.txt_header);
        }
    }

    /**
     * Row holder. Both the listener set in the constructor and onClick pass the tagged member to
     * the adapter's clickListener.
     */
    public class DirectoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout layout;
        public RoundedImageView avatar;
        public TextView initialText;
        public TextView nameText;
        public TextView positionText;
        public TextView hideText;

        public DirectoryHolder(View v) {
            super(v);
            this.layout = (RelativeLayout)v.findViewById(R.id.row_directory_initial);
            this.avatar = (RoundedImageView)v.findViewById(R.id.iv_directory_head);
            this.initialText = (TextView)v.findViewById(R.id.txt_directory_initial);
            this.nameText = (TextView)v.findViewById(R.id.txt_individual_name);
            this.positionText = (TextView)v.findViewById(R.id.txt_directory_position);
            this.hideText = (TextView)v.findViewById(R.id.tv_is_hide);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clicked view is the row itself, whose tag was stored in
                    // bindDirectoryViewHolder.
                    MembershipDirectory member = (MembershipDirectory)view.getTag(R.string.key_tag_attendee);
                    clickListener.onDirectoryClick(member);
                }
            });
        }

        @Override
        public void onClick(View v) {
            MembershipDirectory directory = (MembershipDirectory)itemView.getTag(R.string.key_tag_attendee);
            clickListener.onDirectoryClick(directory);
        }
    }

    public interface DirectoryClickListener {
        void onDirectoryClick(MembershipDirectory directory);
    }
}

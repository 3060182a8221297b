/*
 * Lists directory entries, each either a company (dataType 0) or a person (any other dataType),
 * with flags fixed at construction deciding which fields appear. setDirectories copies entries
 * into an internal list and refreshes; until it gets a non-null list the adapter shows no rows.
 * Each bound row stores its entry as a view tag, and the holder's click listener reads that tag
 * back and passes it to the listener given to setOnDirectoryClickListener, so a recycled row
 * reports the entry it currently shows. Avatars load through Picasso over a square initials
 * placeholder.
 */
package com.sollerix.android.attendee.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.bean.MembershipDirectory;
import com.sollerix.android.attendee.utils.CommonUtils;
import com.sollerix.android.attendee.utils.NameUtilsKt;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MembershipDirectoryAdapter3 extends RecyclerView.Adapter<MembershipDirectoryAdapter3.DirectoryViewHolder> {
    private Context context;
    private List<MembershipDirectory> directories;
    /**
     * These boxed Booleans are filled only from primitive constructor arguments, so they are never
     * null when unboxed in onBindViewHolder.
     */
    private Boolean showSearchHeader;
    private Boolean showContent;
    private Boolean showGivenName;
    private Boolean showFamilyName;
    private Boolean showPosition;
    private Boolean showCompany;

    /**
     * The listener belongs to this adapter, so a screen that sets it is released with its adapter.
     * It must be set before the first item is clicked.
     */
    private OnDirectoryClickListener clickListener;

    public MembershipDirectoryAdapter3(Context context, boolean showSearchHeader, boolean showContent, boolean showGivenName, boolean showFamilyName, boolean showPosition, boolean showCompany) {
        this.context = context;
        this.showSearchHeader = showSearchHeader;
        this.showContent = showContent;
        this.showGivenName = showGivenName;
        this.showFamilyName = showFamilyName;
        this.showPosition = showPosition;
        this.showCompany = showCompany;
    }

    /**
     * A null argument is ignored and the current rows are kept. The internal list is created once
     * and then refilled, so later changes to the caller's list do not reach the adapter until this
     * is called again.
     */
    public void setDirectories(List<MembershipDirectory> directories) {
        if (null != directories) {
            if (null == this.directories) {
                this.directories = new ArrayList<>();
            }

            this.directories.clear();
            this.directories.addAll(directories);

            notifyDataSetChanged();
        }
    }

    @Override
    public DirectoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_directory, parent, false);
        return new DirectoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DirectoryViewHolder holder, int position) {
        MembershipDirectory directory = directories.get(position);

        // Storing the entry on the row view lets the single listener set when the holder was
        // created report whichever entry the recycled row now shows.
        holder.itemView.setTag(R.string.key_tag_attendee, directory);

        // Both avatar views are hidden first and only the one for this entry's kind is shown
        // again, since a recycled row may have shown the other kind.
        holder.individualHeadView.setVisibility(View.GONE);
        holder.corporateHeadView.setVisibility(View.GONE);

        if (directory.featured) {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.eb_col_43));
        } else {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.eb_col_8));
        }

        // 设置搜索头部的显示
        if (showSearchHeader) {
            holder.layoutSearchHead.setVisibility(View.VISIBLE);
        } else {
            holder.layoutSearchHead.setVisibility(View.GONE);
        }

        String initialName;

        // Companies take initials from givenName alone; people use both given and family names.
        if (directory.dataType == 0) {
            // 显示名字默认显示企业名称
            initialName = CommonUtils.getInitials(directory.givenName, "");
        } else {
            // 显示名字默认显示个人名称
            initialName = CommonUtils.getInitials(directory.givenName, directory.familyName);
        }

        // An 80 by 80 square of bold size-32 initials on the eb_col_14 colour, used as Picasso's
        // placeholder while headUrl loads.
        com.amulyakhare.textdrawable.TextDrawable options = com.amulyakhare.textdrawable.TextDrawable.builder()
                .beginConfig()
                .width(80).height(80).bold()
                .fontSize(32).endConfig()
                .buildRect(initialName, ContextCompat.getColor(context, R.color.eb_col_14));

        if (directory.dataType == 0) {
            // 显示企业免费搜索的头像
            holder.corporateHeadView.setVisibility(View.VISIBLE);
            Picasso.with(context).load(directory.headUrl).placeholder(options).into(holder.corporateHeadView);

            // 显示企业名称
            if (showCompany) {
                // Because isEmpty is called directly, givenName and content must be non-null for
                // company entries whenever their flag is on.
                if (directory.givenName.isEmpty()) {
                    holder.nameText.setVisibility(View.GONE);
                } else {
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.nameText.setText(directory.givenName);
                }
            } else  {
                holder.nameText.setVisibility(View.GONE);
            }

            // 显示企业介绍
            if (showContent) {
                if (directory.content.isEmpty()) {
                    holder.contentText.setVisibility(View.GONE);
                } else {
                    holder.contentText.setVisibility(View.VISIBLE);
                    holder.contentText.setText(directory.content);
                }
            } else {
                holder.contentText.setVisibility(View.GONE);
            }
        } else {
            // 显示个人免费搜索的头像
            holder.individualHeadView.setVisibility(View.VISIBLE);
            Picasso.with(context).load(directory.headUrl).placeholder(options).into(holder.individualHeadView);

            // 显示个人名称
            if (showGivenName && showFamilyName) {
                // With both flags, formatBoldName builds HTML that Html.fromHtml renders; with
                // only the family flag it gets an empty given name, and with only the given flag
                // the plain given name is used.
                holder.nameText.setText(Html.fromHtml(NameUtilsKt.formatBoldName(directory.givenName, directory.familyName)));
            } else {
                if (showGivenName) { holder.nameText.setText(directory.givenName);}
                if (showFamilyName) {
                    holder.nameText.setText(Html.fromHtml(NameUtilsKt.formatBoldName("", directory.familyName)));
                }
            }

            // 显示职位与公司
            String content = "";

            // Builds the second line from position and company. For "Engineer" at "Example Co"
            // with both flags on, it gives "Engineer at Example Co", or "Engineer - Example Co"
            // when CommonUtils.getLanguage returns "zh". With showPosition off, or no position, it
            // gives only "Example Co" if showCompany is on, and otherwise stays empty.
            if (directory.positionTitle != null && directory.positionTitle.length() > 0) {
                // 选择显示职位
                if (showPosition) {
                    content = directory.positionTitle;

                    if (directory.companyName != null && directory.companyName.length() > 0 && showCompany) {
                        // 职位拼接公司
                        if (CommonUtils.getLanguage(context).equals("zh")) {
                            content = content + " - " + directory.companyName;
                        } else {
                            content = content + " at " + directory.companyName;
                        }
                    }
                } else {
                    if (showCompany && directory.companyName != null && directory.companyName.length() > 0) {
                        content = directory.companyName;
                    }
                }
            } else {
                if (directory.companyName != null && directory.companyName.length() > 0) {
                    if (showCompany) {
                        content = directory.companyName;
                    }
                } else {
                    content = "";
                }
            }

            // An empty result hides the line, so no blank row is left under the name.
            if (content.isEmpty()) {
                holder.contentText.setVisibility(View.GONE);
            } else {
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setText(content);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (directories != null) {
            return directories.size();
        }

        return 0;
    }

    /**
     * An inner, non-static class, so its click listener can read the adapter's clickListener
     * field.
     */
    public class DirectoryViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layoutSearchHead;
        public ImageView corporateHeadView;

        public CircleImageView individualHeadView;
        public TextView nameText;
        public TextView contentText;

        public TextView hiddenFlagText;

        public DirectoryViewHolder(final View itemView) {
            super(itemView);

            layoutSearchHead = (RelativeLayout) itemView.findViewById(R.id.layout_search_directory_head);

            corporateHeadView = (ImageView) itemView.findViewById(R.id.iv_directory_corporate_head);
            individualHeadView = (CircleImageView) itemView.findViewById(R.id.iv_directory_individual_head);
            nameText = (TextView) itemView.findViewById(R.id.txt_directory_name);
            contentText = (TextView) itemView.findViewById(R.id.txt_directory_content);
            hiddenFlagText = (TextView) itemView.findViewById(R.id.tv_ishide);

            // Created once per holder; it reads the tag at click time rather than holding on to
            // one entry.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MembershipDirectory directory = (MembershipDirectory) itemView.getTag(R.string.key_tag_attendee);
                    clickListener.onDirectoryClick(directory);
                }
            });
        }
    }

    /**
     * Callback for a tapped row, receiving the entry bound to it.
     */
    public interface OnDirectoryClickListener {
        void onDirectoryClick(MembershipDirectory directory);
    }

    public void setOnDirectoryClickListener(OnDirectoryClickListener onDirectoryClickListener) {
        clickListener = onDirectoryClickListener;
    }
}

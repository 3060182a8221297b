/*
 * Shows a list of MembershipMember objects as RecyclerView rows built from item_member_list.
 * onCreateViewHolder and onBindViewHolder only hand off to createMemberViewHolder and
 * bindMemberViewHolder, and those two do the work. Binding fills in the head image, using an
 * initials drawable as the Picasso placeholder, then the name, position, a "Pending" status and
 * the menu button. A tap on a row passes the bound member to the listener given through
 * setOnMemberClickListener. The tap handler calls that listener without a null check, so the
 * listener should be set before rows can be tapped.
 */
package com.sollerix.android.attendee.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.MembershipMember;
import com.sollerix.android.attendee.utils.CommonUtils;
import com.sollerix.android.attendee.utils.ImageUrls;
import com.sollerix.android.attendee.utils.NameUtilsKt;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.amulyakhare.textdrawable.TextDrawable;

import java.util.List;

public class MembershipAdapter extends RecyclerView.Adapter {

    /**
     * Context supplied by the creating screen; each adapter keeps its own.
     */
    private Context context;
    /**
     * Stored by reference, not copied. getItemCount counts a null list as zero rows.
     */
    private List<MembershipMember> members;

    /**
     * When true, the menu button is shown, but only on rows of members that are not primary.
     */
    private boolean showMenu;

    private OnMemberClickListener listener;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast always succeeds because createMemberViewHolder is the only factory and it
        // builds nothing but MemberViewHolder. There is a single view type.
        bindMemberViewHolder((MemberViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberViewHolder(parent, viewType);
    }

    public MembershipAdapter(Context ctx, List<MembershipMember> members, boolean showMenu) {
        context = ctx;
        this.members = members;
        this.showMenu = showMenu;
    }

    public MemberViewHolder createMemberViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching it to RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_member_list, parent, false);

        // The color is resolved through the adapter's stored context, not the parent's.
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.eb_col_7));
        return new MemberViewHolder(view);
    }

    public void bindMemberViewHolder(MemberViewHolder holder, int position) {
        final MembershipMember member = members.get(position);

        // Stores the bound member on the row, so it can be read back with itemView.getTag().
        holder.itemView.setTag(member);

        // Both branches set visibility explicitly because holders are recycled: a row rebound from
        // a primary member to a non-primary one must hide membershipIcon again.
        if (member.isPrimary) {
            holder.initialContainer.setVisibility(View.VISIBLE);
            holder.membershipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.initialContainer.setVisibility(View.VISIBLE);
            holder.membershipIcon.setVisibility(View.GONE);
        }
        // Whatever formatInitials returns is upper-cased before it is drawn into the 80x80
        // placeholder at font size 36.
        String initials = NameUtilsKt.formatInitials(member.firstName, member.lastName).toUpperCase();
        // placeholder drawable showing the member's initials
        TextDrawable imageOptions = TextDrawable.builder()
                .beginConfig()
                .width(80)
                .height(80)
                .fontSize(36)
                .bold()
                .endConfig()
                .buildRect(initials, ContextCompat.getColor(context, R.color.eb_col_14));
        // The raw head image URI is first turned into a sized URL. Picasso shows the initials
        // drawable until that image loads.
        String headUrl = ImageUrls.getSizedImageUrl(context, member.headImage.uri);
        Picasso.with(context)
                .load(headUrl)
                .placeholder(imageOptions)
                .into(holder.headImage);
        holder.nameText.setText(CommonUtils.joinNames(member.firstName, member.lastName));
        // Setting text in both branches means a recycled row never keeps the previous member's
        // position.
        if (member.position.isEmpty()) {
            holder.positionText.setText("");
        } else {
            holder.positionText.setText(member.position);
        }

        // The comparison is exact and case-sensitive: "Pending" shows the status label, while
        // "pending" or any other value hides it.
        if (member.status.equals("Pending")) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(member.status);
        } else {
            holder.statusText.setVisibility(View.GONE);
        }

        // A primary member never gets the menu, whatever showMenu is.
        if (showMenu && !member.isPrimary) {
            holder.menuButton.setVisibility(View.VISIBLE);
        } else {
            holder.menuButton.setVisibility(View.GONE);
        }

        // A new click listener is attached on every bind and captures the final member. A recycled
        // row therefore reports the member it is currently bound to.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMemberClick(member);
            }
        });
    }



    @Override
    public int getItemCount() {
        if (members!=null)
            return members.size();
        return 0;
    }

    public static class MemberViewHolder extends RecyclerView.ViewHolder {


        public LinearLayout itemLayout;

        public ImageView membershipIcon;

        public RelativeLayout initialContainer;
        public RoundedImageView headImage;
        public TextView initialText;

        public TextView nameText;
        public TextView positionText;
        public TextView statusText;
        public ImageView menuButton;

        public TextView primaryText;


        public MemberViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.layout_members_item);

            membershipIcon = (ImageView) itemView.findViewById(R.id.iv_icon_membership);

            initialContainer = (RelativeLayout) itemView.findViewById(R.id.row_member_name_initial);
            headImage = (RoundedImageView) itemView.findViewById(R.id.iv_company_member_head);
            initialText = (TextView) itemView.findViewById(R.id.txt_member_name_initial);
            nameText = (TextView) itemView.findViewById(R.id.txt_member_name);

            positionText = (TextView) itemView.findViewById(R.id.txt_position);

            statusText = (TextView) itemView.findViewById(R.id.txt_member_status);

            menuButton = (ImageView) itemView.findViewById(R.id.btn_menu);

            primaryText = (TextView) itemView.findViewById(R.id.txt_primary);

        }

    }

    public interface OnMemberClickListener {
        void onMemberClick(MembershipMember member);
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setOnMemberClickListener(OnMemberClickListener onMemberClickListener) {

        this.listener = onMemberClickListener;
    }
}

/*
 * Shows a RecyclerView list of communities. Each row has the organization's logo or an initials
 * fallback, a membership badge, up to four member avatars, and click targets that open the
 * organization home or its membership directory. onCreateViewHolder and onBindViewHolder delegate
 * to createCommunityViewHolder and bindCommunityView, which fill one recycled CommunityViewHolder
 * per row. Image loads run through Picasso with callbacks that swap between pictures and initials.
 * All rows share a rotating color index and a per-position color map, so a failed logo gets one of
 * three background colors, and that color stays fixed for its position once assigned.
 */
package com.sollerix.android.attendee.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.Community;
import com.sollerix.android.attendee.ui.activities.OrgHomeActivity;
import com.sollerix.android.attendee.ui.activitiesKt.MembershipDirectoryActivityKt;
import com.sollerix.android.attendee.utils.CommonUtils;
import com.sollerix.android.attendee.utils.ImageUrls;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityAdapter extends RecyclerView.Adapter {

    private List<Community> communities;
    private Context context;
    /**
     * Next color slot, from 0 to 2, for a logo that fails to load; shared by all rows and advanced
     * on every failure.
     */
    private int colorIndex=0;
    /**
     * Maps a position to a color slot. It is filled on a position's first logo failure, so later
     * failures at that position reuse the same color.
     */
    private Map<Integer,Integer> colorByPosition=new HashMap<>();

    public CommunityAdapter(Context context, List<Community> communities) {
        this.context = context;
        this.communities = communities;
    }


    /**
     * Inflates one row; attachToRoot is false because the RecyclerView adds the view itself.
     * viewType is ignored because every row uses the same layout.
     */
    public CommunityViewHolder createCommunityViewHolder( ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_communty_membership, parent, false);
        return new CommunityViewHolder(view);
    }

    public void bindCommunityView(final CommunityViewHolder holder, final int position) {

        // With a null or empty list getItemCount is 0, so RecyclerView binds no rows then; this
        // guard covers direct calls.
        if (communities != null && communities.size() > 0) {
            final Community community = communities.get(position);
            String url = ImageUrls.getSizedImageUrl(context, community.logoUrl);
            // Initials come from the community name alone, with an empty second part.
            final String initials=CommonUtils.getInitials(community.name,"");
            // A 70 by 70 rectangle with the initials on eb_col_14, shown while the logo loads.
            TextDrawable userPlaceholder = TextDrawable.builder().beginConfig().width(70)
                    .height(70).bold().endConfig().buildRect(initials, android.support.v4.content.ContextCompat.getColor(context, R.color.eb_col_14));
            // The callback captures this holder and position and chooses between the loaded logo
            // and the initials overlay.
            Picasso.with(context).load(url).placeholder(userPlaceholder).into(holder.logoImage, new Callback() {
                @Override
                public void onSuccess() {
                    // The logo arrived, so the initials overlay is hidden.
                    holder.initialText.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // Example: colorIndex is 0 and position 4 fails first, so it gets eb_col_14,
                    // the map stores 4 to 0, and colorIndex becomes 1. Position 7 then fails and
                    // gets eb_col_44. If position 4 fails again after rebinding, it looks up 0 and
                    // shows eb_col_14 again.
                    int colorIndexItem=colorByPosition.containsKey(position)?colorByPosition.get(position):colorIndex;

                    switch (colorIndexItem) {
                        case 0:
                            holder.logoImage.setImageResource(R.color.eb_col_14);
                            break;
                        case 1:
                            holder.logoImage.setImageResource(R.color.eb_col_44);
                            break;
                        case 2:
                            holder.logoImage.setImageResource(R.color.eb_col_36);
                            break;
                    }
                    // Only the first failure at a position is stored, so its color never changes
                    // afterward.
                    if(!colorByPosition.containsKey(position)){
                        colorByPosition.put(position,colorIndex);
                    }
                    // The index advances on every failure, even when a stored color was used, and
                    // wraps from 2 back to 0.
                    colorIndex++;
                    if(colorIndex>2){
                        colorIndex=0;
                    }

                    // The initials sit over the solid color in place of the logo.
                    holder.initialText.setVisibility(View.VISIBLE);
                    holder.initialText.setText(initials);
                }
            });

            holder.nameText.setText(community.name);

            // INVISIBLE rather than GONE keeps the badge's space, so the row does not shift
            // between members and non-members. The button background also follows membership: the
            // renew yellow style for members, the pay blue style otherwise.
            if(community.member){
                holder.memberBadge.setVisibility(View.VISIBLE);
                holder.viewMembersButton.setBackgroundResource(R.drawable.btn_bg_renew_yellow);
            }else{
                holder.memberBadge.setVisibility(View.INVISIBLE);
                holder.viewMembersButton.setBackgroundResource(R.drawable.btn_bg_pay_blue);
            }


            if (community.membershipDirectoryList != null && community.membershipDirectoryList.size() > 0) {


                holder.membersContainer.setVisibility(View.VISIBLE);
                // All four slots are hidden first because the holder is recycled and may still
                // show slots from a community with more members.
                holder.member0Layout.setVisibility(View.GONE);
                holder.member1Layout.setVisibility(View.GONE);
                holder.member2Layout.setVisibility(View.GONE);
                holder.member3Layout.setVisibility(View.GONE);

                // Slots are filled by list index. A list of six members fills slots 0 to 3, and
                // indexes 4 and 5 match no case, so at most four slots ever show.
                for (int i = 0; i < community.membershipDirectoryList.size(); i++) {
                    String headUrl=community.membershipDirectoryList.get(i).headUrl;

                    // displayName holds initials, not a full name; it is final so the image
                    // callbacks below can use it.
                    final String displayName=CommonUtils.getInitials(community.membershipDirectoryList.get(i).givenName, community.membershipDirectoryList.get(i).familyName);
                    switch (i) {
                        case 0:
                            holder.member0Layout.setVisibility(View.VISIBLE);
                            holder.member0Head.setVisibility(View.VISIBLE);
                            // A null or empty headUrl skips the network and goes straight to the
                            // color-and-initials fallback.
                            if (headUrl != null && !headUrl.equals("")) {
                                holder.member0Head.setVisibility(View.VISIBLE);
                                Picasso.with(context).load(ImageUrls.getSizedImageUrl(context, headUrl)).into(holder.member0Head, new Callback() {

                                    @Override
                                    public void onSuccess() {
                                        holder.member0Name.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        // Each slot has a fixed fallback color: slot 0 uses
                                        // eb_col_14, slot 1 eb_col_44, and slot 2 eb_col_36.
                                        holder.member0Head.setImageResource(R.color.eb_col_14);
                                        holder.member0Name.setVisibility(View.VISIBLE);
                                        holder.member0Name.setText(displayName);

                                    }
                                });
                            } else {
                                // Cancels any load this recycled view still has pending, so a late
                                // image cannot replace the fallback set here.
                                Picasso.with(context).cancelRequest(holder.member0Head);
                                holder.member0Head.setImageResource(R.color.eb_col_14);
                                holder.member0Name.setVisibility(View.VISIBLE);
                                holder.member0Name.setText(displayName);
                            }


                            break;
                        case 1:
                            holder.member1Layout.setVisibility(View.VISIBLE);
                            holder.member1Head.setVisibility(View.VISIBLE);
                            if (headUrl != null && !headUrl.equals("")) {
                                holder.member1Head.setVisibility(View.VISIBLE);
                                Picasso.with(context).load(ImageUrls.getSizedImageUrl(context, headUrl)).into(holder.member1Head, new Callback() {

                                    @Override
                                    public void onSuccess() {
                                        holder.member1Name.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        holder.member1Head.setImageResource(R.color.eb_col_44);
                                        holder.member1Name.setVisibility(View.VISIBLE);
                                        holder.member1Name.setText(displayName);

                                    }
                                });
                            } else {
                                Picasso.with(context).cancelRequest(holder.member1Head);
                                holder.member1Head.setImageResource(R.color.eb_col_44);
                                holder.member1Name.setVisibility(View.VISIBLE);
                                holder.member1Name.setText(displayName);
                            }


                            break;
                        case 2:
                            holder.member2Layout.setVisibility(View.VISIBLE);
                            holder.member2Head.setVisibility(View.VISIBLE);
                            if (headUrl != null && !headUrl.equals("")) {
                                holder.member2Head.setVisibility(View.VISIBLE);
                                Picasso.with(context).load(ImageUrls.getSizedImageUrl(context, headUrl)).into(holder.member2Head, new Callback() {

                                    @Override
                                    public void onSuccess() {
                                        holder.member2Name.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        holder.member2Head.setImageResource(R.color.eb_col_36);
                                        holder.member2Name.setVisibility(View.VISIBLE);
                                        holder.member2Name.setText(displayName);

                                    }
                                });
                            } else {
                                Picasso.with(context).cancelRequest(holder.member2Head);
                                holder.member2Head.setImageResource(R.color.eb_col_36);
                                holder.member2Name.setVisibility(View.VISIBLE);
                                holder.member2Name.setText(displayName);
                            }


                            break;
                        case 3:
                            // The fourth slot loads no picture; it always shows a solid eb_col_14
                            // circle with its text view visible.
                            holder.member3Layout.setVisibility(View.VISIBLE);
                            holder.member3Head.setImageResource(R.color.eb_col_14);
                            holder.member3Name.setVisibility(View.VISIBLE);
                            break;
                    }


                }
            } else {
                // INVISIBLE keeps the container's space, so rows with and without members keep the
                // same height.
                holder.membersContainer.setVisibility(View.INVISIBLE);
            }

            // The logo and the name both open the organization home with the same two extras,
            // org_id and is_member.
            holder.logoImage.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    Intent intent = new Intent(context, OrgHomeActivity.class);
                    intent.putExtra("org_id", community.id);
                    intent.putExtra("is_member", community.member);
                    context.startActivity(intent);
                }
            });
            holder.nameText.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    Intent intent = new Intent(context, OrgHomeActivity.class);
                    intent.putExtra("org_id", community.id);
                    intent.putExtra("is_member", community.member);
                    context.startActivity(intent);
                }
            });

            // Tapping the rest of the row opens the membership directory. It passes the raw
            // logoUrl, not the sized URL used for display.
            holder.layoutCommunity.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    Intent intent = new Intent(context, MembershipDirectoryActivityKt.class);
                    intent.putExtra("org_id", community.id);
                    intent.putExtra("org_name", community.name);
                    intent.putExtra("org_logo", community.logoUrl);
                    intent.putExtra("is_member", community.member);
                    context.startActivity(intent);
                }
            });


            // The tail line shows only under the last row; the else branch clears it on recycled
            // holders.
            if (position == communities.size() - 1) {
                holder.tailLine.setVisibility(View.VISIBLE);
            } else {
                holder.tailLine.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public int getItemCount() {

        // A null list and an empty list both count as no rows.
        if (communities != null && communities.size() > 0) {
            return communities.size();
        } else {
            return 0;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommunityViewHolder(parent, viewType);
    }

    /**
     * The cast holds because onCreateViewHolder only creates CommunityViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCommunityView((CommunityViewHolder) holder, position);
    }

    /**
     * Looks up every row view once per inflated layout, so binding needs no findViewById calls.
     */
    public static class CommunityViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout layoutCommunity;
        public RoundedImageView logoImage;
        public TextView initialText;
        public TextView nameText;
        public TextView memberBadge;

        //member
        public LinearLayout membersContainer;
        public TextView viewMembersButton;

        public RelativeLayout member0Layout;
        public CircleImageView member0Head;
        public TextView member0Name;

        public RelativeLayout member1Layout;
        public CircleImageView member1Head;
        public TextView member1Name;

        public RelativeLayout member2Layout;
        public CircleImageView member2Head;
        public TextView member2Name;

        public RelativeLayout member3Layout;
        public CircleImageView member3Head;
        public TextView member3Name;

        public View tailLine;

        public CommunityViewHolder(View itemView) {
            super(itemView);


            layoutCommunity = itemView.findViewById(R.id.layout_community);

            logoImage = itemView.findViewById(R.id.iv_org_logo);
            initialText = itemView.findViewById(R.id.txt_org_initial);
            nameText = itemView.findViewById(R.id.tv_org_name);
            memberBadge = itemView.findViewById(R.id.tv_is_member);

            membersContainer = itemView.findViewById(R.id.layout_members_container);
            viewMembersButton = itemView.findViewById(R.id.btn_view_members);
            member0Layout = itemView.findViewById(R.id.layout_community_member);
            member0Head = itemView.findViewById(R.id.civ_member_head);
            member0Name = itemView.findViewById(R.id.txt_community_member_head);

            member1Layout = itemView.findViewById(R.id.layout_community_member1);
            member1Head = itemView.findViewById(R.id.civ_member_head1);
            member1Name = itemView.findViewById(R.id.txt_community_member_head1);

            member2Layout = itemView.findViewById(R.id.layout_community_member2);
            member2Head = itemView.findViewById(R.id.civ_member_head2);
            member2Name = itemView.findViewById(R.id.txt_community_member_head2);

            member3Layout = itemView.findViewById(R.id.layout_community_member3);
            member3Head = itemView.findViewById(R.id.civ_member_head3);
            member3Name = itemView.findViewById(R.id.txt_community_member_head3);

            tailLine = itemView.findViewById(R.id.line_community_tail);
        }
    }
}

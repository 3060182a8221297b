/*
 * Fills a RecyclerView with a mixed list of OrgListObj: items with objectType 0 are title rows and
 * items with 1 are organization rows. getItemViewType returns objectType directly, and
 * onCreateViewHolder and onBindViewHolder switch on that value to pick a layout and a holder.
 * Organization rows load a logo with Picasso. If the load fails, the row falls back to a
 * background color taken from a counter shared by the whole adapter, plus the organization's
 * initials. A tap on an organization row reads the Organization back from the row's tag and passes
 * it to the listener, when one is set.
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
import com.sollerix.android.attendee.models.OrgListObj;
import com.sollerix.android.attendee.models.Organization;
import com.sollerix.android.attendee.utils.CommonUtils;
import com.sollerix.android.attendee.utils.ImageUrls;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrgListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<OrgListObj> orgs;

    /**
     * Shared by every row and advanced only in the logo error callback. Colors are therefore
     * handed out in order of failures, not by row position.
     */
    private int colorIndex = 0;

    /**
     * The listener belongs to this adapter, so a screen that sets it is released with its adapter.
     */
    private OnOrgClickListener clickListener;

    public OrgListAdapter(Context context, List<OrgListObj> orgs) {
        this.context = context;
        this.orgs = orgs;
    }

    @Override
    public int getItemViewType(int position) {
        OrgListObj item = orgs.get(position);
        // The model's objectType is used as the view type, so its values must match the cases in
        // onCreateViewHolder.
        return item.objectType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case 0:
                View orgTitleView = LayoutInflater.from(context).inflate(R.layout.item_org_list_title,
                        parent, false);
                viewHolder = new OrgTitleViewHolder(orgTitleView);
                break;
            case 1:
                View orgView = LayoutInflater.from(context).inflate(R.layout.item_org_list,
                        parent, false);
                viewHolder = new OrgViewHolder(orgView);
                break;
            // Any unknown view type also gets a title layout and a title holder.
            default:
                View orgTitleView2 = LayoutInflater.from(context).inflate(R.layout.item_org_list_title,
                        parent, false);
                viewHolder = new OrgTitleViewHolder(orgTitleView2);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The holder's view type is the one it was created for, so each cast below matches its
        // holder class.
        switch (holder.getItemViewType()){
            case 0:

                OrgTitleViewHolder titleViewHolder = (OrgTitleViewHolder) holder;
                // Title rows set both visibilities on every bind.
                titleViewHolder.titleText.setVisibility(View.VISIBLE);
                titleViewHolder.subscriptionLine.setVisibility(View.GONE);

                OrgListObj titleObj = orgs.get(position);
                titleViewHolder.titleText.setText(titleObj.title);
                break;
            case 1:
                final OrgListObj item = orgs.get(position);

                OrgViewHolder viewHolder = (OrgViewHolder) holder;

                viewHolder.imageContainer.setVisibility(View.VISIBLE);

                String imgUrl = ImageUrls.getSizedImageUrl(context, item.org.logoUrl);
                // Hidden before each load, so initials from an earlier failure on a recycled row
                // do not linger over a logo that loads.
                viewHolder.initialText.setVisibility(View.GONE);
                Picasso.with(context)
                        .load(imgUrl)
                        .placeholder(R.drawable.ic_default_org_loading)
                        .into(viewHolder.orgIcon, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                                // image failed: cycle a background color and show the initials
                                switch (colorIndex) {
                                    case 0:
                                        ((OrgViewHolder) holder).orgIcon.setImageResource(R.color.eb_col_14);
                                        break;
                                    case 1:
                                        ((OrgViewHolder) holder).orgIcon.setImageResource(R.color.eb_col_44);
                                        break;
                                    case 2:
                                        ((OrgViewHolder) holder).orgIcon.setImageResource(R.color.eb_col_36);
                                        break;
                                    default:
                                        break;
                                }
                                // change the color index
                                colorIndex++;
                                if (colorIndex > 2) {
                                    colorIndex = 0;
                                }

                                ((OrgViewHolder) holder).initialText.setVisibility(View.VISIBLE);
                                ((OrgViewHolder) holder).initialText.setText(CommonUtils.getInitials(item.org.name, ""));
                            }
                        });

                // Set both ways because the holder may have shown a member organization before.
                if (item.org.isMember) {
                    viewHolder.memberBadge.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.memberBadge.setVisibility(View.GONE);
                }

                // show org name
                viewHolder.orgName.setText(item.org.name);

                // OrgViewHolder.onClick casts this tag back to Organization, so it has to be set
                // on every bind.
                holder.itemView.setTag(item.org);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (orgs == null) {
            return 0;
        } else {
            return orgs.size();
        }
    }

    /**
     * Not static, so onClick can read the adapter's clickListener.
     */
    public class OrgViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public RelativeLayout imageContainer;
        public RoundedImageView orgIcon;
        public TextView initialText;
        public TextView orgName;
        public ImageView memberBadge;

        public OrgViewHolder(View itemView) {
            super(itemView);

            imageContainer = (RelativeLayout) itemView.findViewById(R.id.layout_org_image);
            orgIcon = (RoundedImageView) itemView.findViewById(R.id.img_org_icon);
            initialText = (TextView) itemView.findViewById(R.id.txt_org_list_initial);
            orgName = (TextView) itemView.findViewById(R.id.txt_org_name);
            memberBadge = (ImageView) itemView.findViewById(R.id.img_member);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // With no listener set, a tap does nothing.
            if (clickListener != null) {
                Organization tagObj = (Organization) itemView.getTag();
                clickListener.onOrgClick(tagObj);
            }
        }
    }

    /**
     * Static, since it uses nothing from the adapter.
     */
    public static class OrgTitleViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public View subscriptionLine;


        public OrgTitleViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.txt_title);
            subscriptionLine = (View) itemView.findViewById(R.id.view_subscription_line);
        }
    }


    /**
     * Can be called at any time. onClick reads the field on each tap, so a later change applies to
     * rows already shown.
     */
    public void setOnOrgClickListener(OnOrgClickListener listener) {
        clickListener = listener;
    }

    public interface OnOrgClickListener {
        void onOrgClick(Organization org);
    }
}

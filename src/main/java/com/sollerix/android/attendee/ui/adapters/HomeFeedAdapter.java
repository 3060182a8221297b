/*
 * Renders a mixed home feed in a RecyclerView. Each HomeListObject's objectType, an ordinal of
 * AppConstants.NotificationType, picks both the row layout and the holder class.
 * onCreateViewHolder inflates an event (wide or square), subject, campaign or fallback empty
 * layout. onBindViewHolder fills that layout through a type-specific bind method and stores the
 * item's feed bean as the row's tag, which the holders' click handlers read back, so a row can
 * only be handled once it is bound. Taps open either a web page through openWebView or the
 * organization subscription settings screen, all started from the shared context field.
 */
package com.sollerix.android.attendee.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollerix.android.attendee.AppConstants;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.bean.CampaignFeedBean;
import com.sollerix.android.attendee.bean.EventFeedBean;
import com.sollerix.android.attendee.bean.NewFeedBaseBean;
import com.sollerix.android.attendee.bean.SubjectFeedBean;
import com.sollerix.android.attendee.bean.SubscriptionSubject;
import com.sollerix.android.attendee.models.HomeListObject;
import com.sollerix.android.attendee.models.User;
import com.sollerix.android.attendee.ui.activities.EBWebviewActivity;
import com.sollerix.android.attendee.ui.activities.OrgSubscribeSettingActivity;
import com.sollerix.android.attendee.ui.activities.ProfileActivity;
import com.sollerix.android.attendee.utils.AppPreferences;
import com.sollerix.android.attendee.utils.CommonUtils;
import com.sollerix.android.attendee.utils.ImageUrls;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * The caller's list is kept by reference. getItemViewType, onBindViewHolder and getItemCount
     * all index straight into it, so positions here are the caller's positions.
     */
    private List<HomeListObject> items;

    /**
     * Each adapter's own, so a screen that creates one is released with it; the holders and
     * openWebView reach it through the adapter.
     */
    private Context context;

    public HomeFeedAdapter(Context context, List<HomeListObject> items){
        this.context = context;
        this.items = items;
    }

    /**
     * One holder serves both the wide and the square event layouts, so both layouts must contain
     * every id looked up in the constructor. The row and the register button share this holder as
     * their click listener.
     */
    public class EventHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView orgIcon;
        public TextView orgName;
        public TextView eventType;
        public TextView publishedTime;
        public ImageView banner;
        public TextView title;
        public TextView dateText;
        public TextView location;
        public ImageView shareButton;
        public TextView registerButton;

        public EventHolder(View v) {
            super(v);
            orgIcon = (ImageView)v.findViewById(R.id.img_org_icon);
            orgName = (TextView)v.findViewById(R.id.txt_org_name);
            eventType = (TextView)v.findViewById(R.id.txt_event_type);
            publishedTime = (TextView)v.findViewById(R.id.txt_event_published_time);
            banner = (ImageView)v.findViewById(R.id.event_banner);
            title = (TextView)v.findViewById(R.id.event_title);
            dateText = (TextView)v.findViewById(R.id.event_date);
            location = (TextView)v.findViewById(R.id.event_location);
            shareButton = (ImageView)v.findViewById(R.id.btn_share);
            registerButton = (TextView)v.findViewById(R.id.btn_register);
            registerButton.setOnClickListener(this);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag is the bean stored in onBindViewHolder. The cast holds because only the two
            // event view types create this holder.
            final EventFeedBean bean = (EventFeedBean)itemView.getTag();
            // The clicked view's id picks the path. For an event with id 42, a row tap opens
            // "/event/42" and the register button opens "/event/42/register/". Both are passed as
            // relative paths, unlike campaign URLs, which go through CommonUtils.buildApiUrl
            // first.
            if(v.getId() != R.id.btn_register) {
                String url = "/event/" + bean.getId();
                openWebView(bean.getOrganizationId(), url);
            } else {
                String url = "/event/" + bean.getId() + "/register/";
                openWebView(bean.getOrganizationId(), url);
            }
        }
    }

    /**
     * Holder for regular campaign rows. A tap anywhere on the row opens the campaign page in the
     * web view.
     */
    public class CampaignHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView orgName;
        public TextView eventType;
        public TextView campaignName;
        public TextView publishedTime;
        public ImageView orgIcon;
        public TextView tagText;

public CampaignHolder(View v) {
            super(v);
            orgName = (TextView)v.findViewById(R.id.txt_org_name);
            eventType = (TextView)v.findViewById(R.id.txt_event_type);
            campaignName = (TextView)v.findViewById(R.id.txt_campaign_name);
            publishedTime = (TextView)v.findViewById(R.id.txt_event_published_time);
            orgIcon = (ImageView)v.findViewById(R.id.img_org_icon);
            tagText = (TextView)v.findViewById(R.id.txt_tag);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final CampaignFeedBean bean = (CampaignFeedBean)itemView.getTag();

            // The stored user's first and last names are appended to the page URL as query
            // parameters.
            AppPreferences appPreferences = AppPreferences.getInstance(context);
            User user = appPreferences.getUser();
            String firstName = user.firstName;
            String lastName = user.lastName;
            // Example: organization 7, campaign 3 and user Ann Lee give
            // "/organization/7/campaign/3?first_name=Ann&last_name=Lee" before buildApiUrl turns
            // it into a full URL.
            String url = CommonUtils.buildApiUrl(context, "/organization/"+bean.getOrganizationId()+"/campaign/"+bean.getId() + "?first_name="+firstName
                    +"&last_name="+lastName);
            // campaigns linked to an event open the event invitation instead
            if(bean.getEventId() != 0){
                // A non-zero eventId of 9 replaces the whole URL with
                // "/event/9/invitation/3?first_name=...&last_name=...", still keyed by the
                // campaign id.
                url = CommonUtils.buildApiUrl(context, "/event/"+bean.getEventId()+"/invitation/"+bean.getId()
                        + "?first_name="+firstName
                        +"&last_name="+lastName);
            }

            // Unlike EventHolder, the URL handed over here has already been built by buildApiUrl.
            openWebView(bean.getOrganizationId(), url);
        }
    }

    /**
     * A row tap opens subscription settings with only the organization extras. The subscribe
     * button, wired in bindSubjectFeed, also sends the subject id.
     */
    public class SubjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView orgName;
        public TextView publishedTime;
        public TextView subjectTitle;
        public TextView subscribeButton;
        public ImageView orgIcon;
        public TextView eventType;

        public SubjectHolder(View v) {
            super(v);
            orgName = (TextView)v.findViewById(R.id.txt_org_name);
            publishedTime = (TextView)v.findViewById(R.id.txt_event_published_time);
            subjectTitle = (TextView)v.findViewById(R.id.txt_subject_title);
            subscribeButton = (TextView)v.findViewById(R.id.btn_subject_subscribe);
            orgIcon = (ImageView)v.findViewById(R.id.img_org_icon);
            eventType = (TextView)v.findViewById(R.id.txt_event_type);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final SubjectFeedBean bean = (SubjectFeedBean)itemView.getTag();

            // The "org_id" and "is_member" keys are the same plain strings used by the
            // subscribe-button intent in bindSubjectFeed.
            Intent intent = new Intent(context, OrgSubscribeSettingActivity.class);
            intent.putExtra("org_id", bean.getOrganizationId());
            intent.putExtra("is_member", bean.isOrganizationMember());
            context.startActivity(intent);
        }
    }

    /**
     * Fallback holder for any view type that no other branch of onCreateViewHolder matches.
     */
    public class EmptyHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public LinearLayout emptyLayout;

        public EmptyHolder(View v) {
            super(v);
            emptyLayout = (LinearLayout)v.findViewById(R.id.home_empty);
        }

        @Override
        public void onClick(View v) {
            // This sets the home_empty_update_btn_pressed preference before ProfileActivity
            // starts. apply() writes to disk asynchronously, so the activity start does not wait
            // on storage.
            AppPreferences.getInstance(context).getPreferences().edit()
                    .putBoolean("home_empty_update_btn_pressed", true)
                    .apply();
            context.startActivity(new Intent(context, ProfileActivity.class));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The raw objectType becomes the view type, and onCreateViewHolder compares it against
        // NotificationType ordinals. Objects must therefore hold ordinals, and reordering that
        // enum changes which layout each stored value gets.
        return items.get(position).objectType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View convertView;
        // The branches are tested in order. For example, NEW_SUBSCRIBED_EVENT_SQUARE inflates
        // item_event_square with an EventHolder, while any value matching none of the listed
        // ordinals falls to the empty layout.
        if (viewType == AppConstants.NotificationType.EVENT_BANNER_TEMP_WIDE.ordinal() ||
                viewType == AppConstants.NotificationType.EVENT_BANNER_TEMP_SQUARE.ordinal()) {
            // no holder for banner templates
        } else if(viewType == AppConstants.NotificationType.NEW_SUBSCRIBED_EVENT_WIDE.ordinal()) {
            // Inflating with attachToRoot false takes layout params from the parent but leaves
            // attaching the view to the RecyclerView.
            convertView = inflater.inflate(R.layout.item_event_landscape, parent, false);
            return new EventHolder(convertView);
        }else if(viewType == AppConstants.NotificationType.NEW_SUBSCRIBED_EVENT_SQUARE.ordinal()){
            convertView = inflater.inflate(R.layout.item_event_square, parent, false);
            return new EventHolder(convertView);
        } else if(viewType == AppConstants.NotificationType.NEW_SUBSCRIBED_SUBJECT.ordinal()){
            convertView = inflater.inflate(R.layout.item_home_subject, parent, false);
            return new SubjectHolder(convertView);
        } else if(viewType == AppConstants.NotificationType.NEW_CAMPAIGN_REGULAR.ordinal()){
            convertView = inflater.inflate(R.layout.item_home_campaign, parent, false);
            return new CampaignHolder(convertView);
        } else if(viewType == AppConstants.NotificationType.NEW_CAMPAIGN_REGULAR_EVENT.ordinal()
                || viewType == AppConstants.NotificationType.NEW_CAMPAIGN_INVITATION.ordinal()) {
            // no holder for these campaign types
        } else {
            convertView = inflater.inflate(R.layout.fragment_home_empty_new, parent, false);
            return new EmptyHolder(convertView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HomeListObject obj = items.get(position);
        // The type is taken from the holder rather than re-read from the item, so the casts inside
        // the bind methods match the holder class that was created.
        int type = holder.getItemViewType();
        if(type == AppConstants.NotificationType.EVENT_BANNER_TEMP_WIDE.ordinal() ||
                type == AppConstants.NotificationType.EVENT_BANNER_TEMP_SQUARE.ordinal()) {
        } else if(type == AppConstants.NotificationType.NEW_SUBSCRIBED_EVENT_WIDE.ordinal()) {
            bindEventFeed(holder, obj.feedBean);
            NewFeedBaseBean bean = obj.feedBean;
            // The tag is stored after binding. EventHolder.onClick casts it back to EventFeedBean.
            holder.itemView.setTag(bean);
        } else if(type == AppConstants.NotificationType.NEW_SUBSCRIBED_EVENT_SQUARE.ordinal()){
            bindEventFeed(holder, obj.feedBean);
            NewFeedBaseBean bean = obj.feedBean;
            holder.itemView.setTag(bean);
        } else if(type == AppConstants.NotificationType.NEW_SUBSCRIBED_SUBJECT.ordinal()){
            bindSubjectFeed(holder, obj.feedBean);
            NewFeedBaseBean bean = obj.feedBean;
            holder.itemView.setTag(bean);
        } else if(type == AppConstants.NotificationType.NEW_CAMPAIGN_REGULAR.ordinal()){
            bindCampaignFeed(holder, obj.feedBean);
            NewFeedBaseBean bean = obj.feedBean;
            holder.itemView.setTag(bean);
        } else if(type == AppConstants.NotificationType.NEW_CAMPAIGN_REGULAR_EVENT.ordinal()
                || type == AppConstants.NotificationType.NEW_CAMPAIGN_INVITATION.ordinal()) {
        } else {
            ((EmptyHolder) holder).emptyLayout.setVisibility(View.VISIBLE);
            AppPreferences.getInstance(context).getPreferences().getBoolean("home_empty_update_btn_pressed",false);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The bean is cast only after its type string matches NotificationTarget.Event. For any other
     * type the holder's views are left untouched by this call.
     */
    private void bindEventFeed(RecyclerView.ViewHolder holder, NewFeedBaseBean feedBean){
        if(feedBean.getType().equals(AppConstants.NotificationTarget.Event.name())) {
            EventFeedBean bean = (EventFeedBean) feedBean;
            // With a logo URI, Picasso loads the sized URL and shows the default logo while
            // loading and on error. Without one, the pending request is cancelled first, so a load
            // started for this recycled view's earlier item cannot later replace the default logo.
            if(bean.getOrganizationLogoUri() != null && !bean.getOrganizationLogoUri().isEmpty()) {
                String logoUrl = ImageUrls.getSizedImageUrl(context, bean.getOrganizationLogoUri());
                Picasso.with(context).load(logoUrl)
                        .placeholder(R.drawable.organizer_default_logo)
                        .error(R.drawable.organizer_default_logo)
                        .into(((EventHolder) holder).orgIcon);
            } else {
                Picasso.with(context).cancelRequest(((EventHolder) holder).orgIcon);
                ((EventHolder) holder).orgIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.organizer_default_logo));
            }
            ((EventHolder) holder).orgName.setText(bean.getOrganizationName());
            ((EventHolder) holder).eventType.setText(context.getString(R.string.subscription_news_event));
            ((EventHolder) holder).publishedTime.setText(DateUtils.getRelativeTimeSpanString(bean.getPublishedDateTime(), System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS).toString());

            ((EventHolder) holder).title.setText(bean.getTitle());
            ((EventHolder) holder).dateText.setText(CommonUtils.formatDateTimeRange(context, bean.getStartDateTime(), bean.getEndDateTime()));
            // The default shows when the venue's province is empty. For example, a province of ""
            // displays "N/A". Both the venue and the province must be non-null here.
            String location = "N/A";

            if(!bean.getVenue().getProvince().isEmpty()){
                location = bean.getVenue().getProvince();
            }
            ((EventHolder) holder).location.setText(location);

            // header-image templates use the header image, others the banner image; otherwise the template's default banner
            if(bean.template.isUseHeaderImage(bean.template.templateID)) {
                // A null image URI falls back to the template's default banner. The view's pending
                // Picasso request is cancelled first for the same recycling reason as the logo.
                if (bean.template.headerImage != null) {
                    String bannerUrl = ImageUrls.getSizedImageUrl(context, bean.template.headerImage.uri);
                    Picasso.with(context).load(bannerUrl).into(((EventHolder) holder).banner);
                } else {
                    Picasso.with(context).cancelRequest(((EventHolder) holder).banner);
                    ((EventHolder) holder).banner.setImageDrawable(ContextCompat.getDrawable(context, bean.template.templateID.getDefaultBannerResId()));
                }
            } else {
                if (bean.template.bannerImage != null) {
                    String bannerUrl = ImageUrls.getSizedImageUrl(context, bean.template.bannerImage.uri);
                    Picasso.with(context).load(bannerUrl).into(((EventHolder) holder).banner);
                } else {
                    Picasso.with(context).cancelRequest(((EventHolder) holder).banner);
                    ((EventHolder) holder).banner.setImageDrawable(ContextCompat.getDrawable(context, bean.template.templateID.getDefaultBannerResId()));
                }
            }
        }
    }

    /**
     * The tag line shows only the first subscription's name. For subscriptions [Music, Art] it
     * reads "# Music", and it is hidden when the list is null or empty.
     */
    private void bindCampaignFeed(RecyclerView.ViewHolder holder, NewFeedBaseBean feedBean){
        CampaignFeedBean bean =(CampaignFeedBean)feedBean;
        ((CampaignHolder)holder).orgName.setText(bean.getOrganizationName());
        ((CampaignHolder)holder).campaignName.setText(bean.getSubject());
        String subscriptionName = "";
        List<SubscriptionSubject> subjects = bean.getSubscriptions();
        if(subjects != null && subjects.size() > 0){
            subscriptionName = subjects.get(0).getName();
        }
        ((CampaignHolder)holder).eventType.setText(context.getResources().getString(R.string.home_campaign_desc));
        // The time is relative to now at minute resolution. For example, a creation time 90
        // minutes ago shows as "1 hour ago".
        String timeString = DateUtils.getRelativeTimeSpanString(bean.getCreatedOn(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
        ((CampaignHolder)holder).publishedTime.setText(timeString);
        String logoUrl = ImageUrls.getSizedImageUrl(context, bean.organizationLogoUri);
        Picasso.with(context).load(logoUrl)
                .placeholder(R.drawable.organizer_default_logo)
                .error(R.drawable.organizer_default_logo)
                .into(((CampaignHolder)holder).orgIcon);
        if(subscriptionName.equals("")){
            ((CampaignHolder)holder).tagText.setVisibility(View.GONE);
        } else {
            ((CampaignHolder)holder).tagText.setVisibility(View.VISIBLE);
            ((CampaignHolder)holder).tagText.setText("# " + subscriptionName);
        }
    }

    private void bindSubjectFeed(RecyclerView.ViewHolder holder, NewFeedBaseBean feedBean){
        final SubjectFeedBean bean = (SubjectFeedBean) feedBean;
        ((SubjectHolder)holder).orgName.setText(bean.getOrganizationName());
        String publishedTime = DateUtils.getRelativeTimeSpanString(bean.getCreatedOn(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
        ((SubjectHolder)holder).publishedTime.setText(publishedTime);
        ((SubjectHolder)holder).subjectTitle.setText(bean.getContent().getName());
        // For a subscribed subject the listener is cleared, so a recycled holder cannot keep the
        // subscribe action bound for an earlier row. Otherwise a fresh listener is set on every
        // bind.
        if(bean.getContent().isSubscribed()) {
            String subscribeString = context.getResources().getString(R.string.home_subject_btn_already_subscribed);
            int subscribeColor = context.getResources().getColor(R.color.eb_col_15);
            ((SubjectHolder)holder).subscribeButton.setText(subscribeString);
            ((SubjectHolder)holder).subscribeButton.setTextColor(subscribeColor);
            ((SubjectHolder)holder).subscribeButton.setOnClickListener(null);
        }else{
            String subscribeString = context.getResources().getString(R.string.home_subject_btn_subscribe);
            int subscribeColor = context.getResources().getColor(R.color.eb_col_14);
            ((SubjectHolder)holder).subscribeButton.setText(subscribeString);
            ((SubjectHolder)holder).subscribeButton.setTextColor(subscribeColor);
            ((SubjectHolder)holder).subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures the bean from bind time rather than reading the row
                    // tag. It adds "subscribed_subject_id" to the extras that a row tap sends.
                    Intent intent = new Intent(context, OrgSubscribeSettingActivity.class);
                    intent.putExtra("org_id", bean.getOrganizationId());
                    intent.putExtra("is_member", bean.isOrganizationMember());
                    intent.putExtra("subscribed_subject_id", bean.getContent().getId());
                    context.startActivity(intent);
                }
            });
            ((SubjectHolder)holder).eventType.setText(context.getString(R.string.home_subject_desc));
        }
        String logoUrl = ImageUrls.getSizedImageUrl(context, bean.organizationLogoUri);
        Picasso.with(context).load(logoUrl)
                .placeholder(R.drawable.organizer_default_logo)
                .error(R.drawable.organizer_default_logo)
                .into(((SubjectHolder)holder).orgIcon);

    }

    /**
     * Every call packs has_token true, the organization id and the given URL under "redirect_url",
     * then starts EBWebviewActivity from the adapter's context. Event callers pass relative paths,
     * while the campaign caller passes a full URL.
     */
    private void openWebView(long id, String url) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("has_token", true);
        bundle.putLong("org_id", id);
        bundle.putString("redirect_url", url);

        Intent intent = new Intent(context, EBWebviewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}

/*
 * Lists membership types as cards showing title, duration, an optional member limit, prices, a
 * collapsible HTML description and one action control. Each MembershipType's isShowDescription
 * field holds whether its description is open, so the state survives row recycling. Tapping the
 * description header flips that field and rebinds the whole list. For owned types,
 * updateActionButtons chooses between the action button and the "already" label. The button's
 * click handler then routes to viewMembership, renewMembership or payMembership. The label sends
 * showDetail. Every callback goes to the single listener passed to the constructor.
 */
package com.sollerix.android.attendee.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.MembershipType;
import com.sollerix.android.attendee.utils.CommonUtils;

import java.util.List;

public class MembershipTypeAdapter extends RecyclerView.Adapter{

    /**
     * May be null or empty, and getItemCount reports zero for both.
     */
    private List<MembershipType> types;
    private Context context;
    /**
     * Receives every action from the cards. It is called directly from the click handlers set in
     * bindViewHolder.
     */
    public MembershipTypeActionListener listener;

    public MembershipTypeAdapter(Context context, List<MembershipType> types,
                                 MembershipTypeActionListener listener) {
        this.types = types;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTypeViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MembershipTypeViewHolder) holder, position);
    }

    public MembershipTypeViewHolder createTypeViewHolder(ViewGroup parent, int position) {
        // Inflates with the adapter's own context rather than the parent's. attachToRoot is false
        // because the RecyclerView attaches the row.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.membershiptype_row, parent, false);
        // The second argument is the view type from onCreateViewHolder and is not read.
        MembershipTypeViewHolder holder = new MembershipTypeViewHolder(view);
        return holder;
    }

    /**
     * Sets every view's text, visibility and click handler from the type at this position. All
     * views are set on each pass because holders are recycled between types.
     */
    public void bindViewHolder(MembershipTypeViewHolder holder, int position) {
        final MembershipType type = types.get(position);
        // A null entry binds nothing, so that row's views and handlers stay as they were last set.
        if (type != null) {
            holder.name.setText(type.title);
            // The text is the duration label string followed directly by the formatted month
            // count, with no separator added here.
            holder.duration.setText(context.getString(R.string.duration)
                    + CommonUtils.formatDurationMonths(context, type.duration));
            // A limit of zero or less hides the label entirely.
            if (type.memberLimit > 0) {
                holder.limit.setVisibility(View.VISIBLE);
                holder.limit.setText(context.getString(R.string.member_limit) + type.memberLimit);
            } else {
                holder.limit.setVisibility(View.GONE);
            }

            // The layout depends on the price count. With one price, price1 shows and price2 is
            // INVISIBLE, which keeps its space. With two, both show. With three or more, only the
            // first price shows, followed by a count line; for example, four prices give "4"
            // followed by the currencies_available string. A null or empty list hides both prices
            // but keeps their space.
            if (type.priceList != null && type.priceList.size() > 0) {
                if (type.priceList.size() == 1) {
                    holder.price1.setVisibility(View.VISIBLE);
                    holder.price2.setVisibility(View.INVISIBLE);
                    holder.priceCount.setVisibility(View.GONE);
                    // Each price reads as currency, a space, then the amount; for example,
                    // currency "EUR" and price 10 give "EUR 10".
                    holder.price1.setText(type.priceList.get(0).currency
                            + " " + type.priceList.get(0).price);
                } else if (type.priceList.size() == 2) {
                    holder.price1.setVisibility(View.VISIBLE);
                    holder.price2.setVisibility(View.VISIBLE);
                    holder.priceCount.setVisibility(View.GONE);
                    holder.price1.setText(type.priceList.get(0).currency
                            + " " + type.priceList.get(0).price);
                    holder.price2.setText(type.priceList.get(1).currency
                            + " " + type.priceList.get(1).price);
                } else {
                    holder.price1.setVisibility(View.VISIBLE);
                    holder.price2.setVisibility(View.GONE);
                    holder.priceCount.setVisibility(View.VISIBLE);
                    holder.price1.setText(type.priceList.get(0).currency
                            + " " + type.priceList.get(0).price);
                    // The count comes first and the string resource is appended with no space
                    // added here.
                    holder.priceCount.setText(type.priceList.size()
                            + context.getString(R.string.currencies_available));
                }
            } else {
                holder.price1.setVisibility(View.INVISIBLE);
                holder.price2.setVisibility(View.INVISIBLE);
                holder.priceCount.setVisibility(View.GONE);
            }
            // Both arrows are loaded on every bind, and only the one that matches the current
            // state is used.
            final Drawable downArrow = context.getResources()
                    .getDrawable(R.drawable.ic_blue_arrow_down);
            final Drawable upArrow = context.getResources()
                    .getDrawable(R.drawable.ic_blue_arrow_up);

            // An expanded description shows the divider and content with an up arrow. A collapsed
            // one hides them and shows a down arrow.
            if (type.isShowDescription) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.descriptionContent.setVisibility(View.VISIBLE);
                // setCompoundDrawables draws a drawable only at bounds already set on it, so the
                // bounds are set to its minimum size first.
                upArrow.setBounds(0, 0, upArrow.getMinimumWidth(), upArrow.getMinimumHeight());
                holder.description.setCompoundDrawables(null, null, upArrow, null);
            } else {
                holder.divider.setVisibility(View.GONE);
                holder.descriptionContent.setVisibility(View.GONE);
                downArrow.setBounds(0, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());
                holder.description.setCompoundDrawables(null, null, downArrow, null);
            }

            // This check runs after the expand block on purpose. For a missing or blank
            // description it hides the header and the content even when isShowDescription is true.
            // A recycled holder can keep an older click handler here, but that handler is
            // unreachable while the header is hidden.
            if (type.description != null && type.description.trim().length() > 0) {
                holder.description.setVisibility(View.VISIBLE);
                // The description is parsed as HTML, so its markup is rendered as styled text
                // rather than shown raw.
                holder.descriptionContent.setText(Html.fromHtml(type.description));
                holder.description.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag lives on the model rather than the holder, so the open or
                        // closed state stays with its type when rows are recycled.
                        if (type.isShowDescription) {
                            type.isShowDescription = false;
                        } else {
                            type.isShowDescription = true;
                        }
                        // Rebinds every row, which makes this row's arrow, divider and content
                        // follow the new flag value.
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder.description.setVisibility(View.GONE);
                holder.descriptionContent.setVisibility(View.GONE);
            }

            // Owned types get a button or label chosen from their statuses. Types that aren't
            // owned always get the blue apply button, and the "already" label is hidden.
            if (type.isOwn) {
                updateActionButtons(type, holder.actionButton, holder.alreadyLabel);
            } else {
                holder.alreadyLabel.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setBackgroundResource(R.drawable.btn_bg_pay_blue);
                holder.actionButton.setText(context.getString(R.string.btn_apply));
            }
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routing mirrors the labels set by updateActionButtons. Types that aren't
                    // owned, and owned types whose renewal status or statuses are missing, go to
                    // viewMembership. This handler switches on mObj.membership.status, while
                    // updateActionButtons switches on type.status.
                    if (type.isOwn) {
                        if (type.mObj.membership.renew != null && type.mObj.membership.renew.status != null
                                && type.mObj.membership.status != null) {
                            // The renewal status picks the action. A Draft renewal renews a live
                            // or expired membership. A pending payment pays. Other listed states
                            // only view. A renewal status missing from this switch, or a
                            // membership status missing from an inner switch, sends no callback.
                            switch (type.mObj.membership.renew.status){
                                case "Draft":
                                    switch (type.mObj.membership.status) {
                                        case "Canceled":
                                        case "Recycled":
                                            listener.viewMembership(type);
                                            break;
                                        case "Active":
                                        case "SoonExpired":
                                        case "GracePeriod":
                                        case "Expired":
                                            listener.renewMembership(type);
                                            break;
                                    }
                                    break;
                                case "AwaitingPayment":
                                case "AwaitingOfflinePaymentValidation":
                                    switch (type.mObj.membership.status) {
                                        case "Active":
                                        case "SoonExpired":
                                        case "GracePeriod":
                                        case "Expired":
                                            listener.payMembership(type);
                                            break;
                                        case "Canceled":
                                        case "Recycled":
                                            listener.viewMembership(type);
                                            break;
                                    }
                                    break;
                                case "AwaitingApproval":
                                    // For Active, SoonExpired and GracePeriod memberships the
                                    // click does nothing, because updateActionButtons shows the
                                    // "already" label instead of the button in those states.
                                    switch (type.mObj.membership.status) {
                                        case "Active":
                                        case "SoonExpired":
                                        case "GracePeriod":
                                            break;
                                        case "Expired":
                                        case "Canceled":
                                        case "Recycled":
                                            listener.viewMembership(type);
                                            break;
                                    }
                                    break;
                                case "Declined":
                                case "Canceled":
                                case "Completed":
                                    switch (type.mObj.membership.status) {
                                        case "Active":
                                        case "SoonExpired":
                                        case "GracePeriod":
                                            break;
                                        case "Expired":
                                        case "Canceled":
                                        case "Recycled":
                                            listener.viewMembership(type);
                                            break;
                                    }
                                    break;
                            }
                        } else {
                            listener.viewMembership(type);
                        }
                    } else {
                        listener.viewMembership(type);
                    }
                }
            });

            // Set on every bind, but it only takes effect while updateActionButtons leaves the
            // label visible.
            holder.alreadyLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.showDetail(type);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give zero rows.
        if (types != null && types.size() > 0) {
            return types.size();
        } else {
            return 0;
        }
    }

    /**
     * Each item's id is its position, so an id follows the slot, not the type, when the list
     * changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up each view once per inflated row so that binding doesn't search the layout again.
     */
    public static class MembershipTypeViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView duration;
        public TextView limit;
        public TextView description;
        public TextView price1;
        public TextView price2;
        public TextView priceCount;
        public TextView alreadyLabel;
        public TextView actionButton;
        public View divider;
        public TextView descriptionContent;

        public MembershipTypeViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.membershiptype_name);
            duration = (TextView) view.findViewById(R.id.membershiptype_duration);
            limit = (TextView) view.findViewById(R.id.membershiptype_limit);
            description = (TextView) view.findViewById(R.id.membershiptype_description);
            price1 = (TextView) view.findViewById(R.id.membershiptype_money1);
            price2 = (TextView) view.findViewById(R.id.membershiptype_money2);
            priceCount = (TextView) view.findViewById(R.id.membershiptype_money_count);
            alreadyLabel = (TextView) view.findViewById(R.id.membershiptype_already);
            actionButton = (TextView) view.findViewById(R.id.membershiptype_btn);
            divider = view.findViewById(R.id.fuck_line);
            descriptionContent = (TextView) view.findViewById(R.id.membershiptype_description_content);
        }
    }

    /**
     * Chooses the action control for an owned type. It reads the renewal status first, then
     * type.status. Under a Draft renewal: Active, SoonExpired, GracePeriod and Expired show the
     * yellow renew button, while Canceled and Recycled show the blue apply button. Under an
     * awaiting-payment renewal, the first four show a yellow pay button instead. Under an
     * AwaitingApproval, Declined, Canceled or Completed renewal: Active, SoonExpired and
     * GracePeriod show the "already" label, and the rest show apply. Any other renewal status
     * shows apply.
     */
    private void updateActionButtons(MembershipType type, TextView actionButton, TextView alreadyLabel) {
        // Renewal-based choices are made only when mObj, its renewal, the renewal status and the
        // membership status are all present. Otherwise the simpler rule below applies.
        if (type.mObj != null && type.mObj.membership.renew != null && type.mObj.membership.renew.status != null
                && type.mObj.membership.status != null) {
            switch (type.mObj.membership.renew.status){
                case "Draft":
                    // This switches on type.status, which must be non-null, since a switch on a
                    // null String throws. A value not listed in the inner switch leaves both views
                    // as the recycled row last had them.
                    switch (type.status) {
                        case "Active":
                        case "SoonExpired":
                            alreadyLabel.setVisibility(View.GONE);
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setBackgroundResource(R.drawable.btn_bg_renew_yellow);
                            actionButton.setText(context.getString(R.string.org_home_renew));
                            break;
                        case "GracePeriod":
                            alreadyLabel.setVisibility(View.GONE);
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setBackgroundResource(R.drawable.btn_bg_renew_yellow);
                            actionButton.setText(context.getString(R.string.org_home_renew));
                            break;
                        case "Expired":
                            alreadyLabel.setVisibility(View.GONE);
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setBackgroundResource(R.drawable.btn_bg_renew_yellow);
                            actionButton.setText(context.getString(R.string.org_home_renew));
                            break;
                        case "Canceled":
                            alreadyLabel.setVisibility(View.GONE);
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setBackgroundResource(R.drawable.btn_bg_pay_blue);
                            actionButton.setText(context.getString(R.string.btn_apply));
                            break;
                        case "Recycled":
                            alreadyLabel.setVisibility(View.GONE);
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setBackgroundResource(R.drawable.btn_bg_pay_blue);
                            actionButton.setText(context.getString(R.string.btn_apply));
                            break;
                    }
                    break;
                case "AwaitingPayment":
                case "AwaitingOfflinePaymentValidation":
                    switch (type.status) {
                        case "Active":
                        case "SoonExpired":
                            alreadyLabel.setVisibility(View.GONE);
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setBackgroundResource(R.drawable.btn_bg_renew_yellow);
                            actionButton.setText(context.getString(R.string.btn_pay));
                            break;
                        case "GracePeriod":
                            alreadyLabel.setVisibility(View.GONE);
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setBackgroundResource(R.drawable.btn_bg_renew_yellow);
                            actionButton.setText(context.getString(R.string.btn_pay));
                            break;
                        case "Expired":
                            alreadyLabel.setVisibility(View.GONE);
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setBackgroundResource(R.drawable.btn_bg_renew_yellow);
                            actionButton.setText(context.getString(R.string.btn_pay));
                            break;
                        case "Canceled":
                            alreadyLabel.setVisibility(View.GONE);
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setBackgroundResource(R.drawable.btn_bg_pay_blue);
                            actionButton.setText(context.getString(R.string.btn_apply));
                            break;
                        case "Recycled":
                            alreadyLabel.setVisibility(View.GONE);
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setBackgroundResource(R.drawable.btn_bg_pay_blue);
                            actionButton.setText(context.getString(R.string.btn_apply));
                            break;
                    }
                    break;
                case "AwaitingApproval":
                    switch (type.status) {
                        case "Active":
                        case "SoonExpired":
                            actionButton.setVisibility(View.GONE);
                            alreadyLabel.setVisibility(View.VISIBLE);
                            break;
                        case "GracePeriod":
                            actionButton.setVisibility(View.GONE);
                            alreadyLabel.setVisibility(View.VISIBLE);
                            break;
                        case "Expired":
                            alreadyLabel.setVisibility(View.GONE);
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setBackgroundResource(R.drawable.btn_bg_pay_blue);
                            actionButton.setText(context.getString(R.string.btn_apply));
                            break;
                        case "Canceled":
                            alreadyLabel.setVisibility(View.GONE);
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setBackgroundResource(R.drawable.btn_bg_pay_blue);
                            actionButton.setText(context.getString(R.string.btn_apply));
                            break;
                        case "Recycled":
                            alreadyLabel.setVisibility(View.GONE);
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setBackgroundResource(R.drawable.btn_bg_pay_blue);
                            actionButton.setText(context.getString(R.string.btn_apply));
                            break;
                    }
                    break;
                case "Declined":
                case "Canceled":
                case "Completed":
                    switch (type.status) {
                        case "Active":
                        case "SoonExpired":
                            actionButton.setVisibility(View.GONE);
                            alreadyLabel.setVisibility(View.VISIBLE);
                            break;
                        case "GracePeriod":
                            actionButton.setVisibility(View.GONE);
                            alreadyLabel.setVisibility(View.VISIBLE);
                            break;
                        case "Expired":
                            alreadyLabel.setVisibility(View.GONE);
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setBackgroundResource(R.drawable.btn_bg_pay_blue);
                            actionButton.setText(context.getString(R.string.btn_apply));
                            break;
                        case "Canceled":
                            alreadyLabel.setVisibility(View.GONE);
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setBackgroundResource(R.drawable.btn_bg_pay_blue);
                            actionButton.setText(context.getString(R.string.btn_apply));
                            break;
                        case "Recycled":
                            alreadyLabel.setVisibility(View.GONE);
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setBackgroundResource(R.drawable.btn_bg_pay_blue);
                            actionButton.setText(context.getString(R.string.btn_apply));
                            break;
                    }
                    break;
                // An unlisted renewal status always offers the blue apply button.
                default:
                    alreadyLabel.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setBackgroundResource(R.drawable.btn_bg_pay_blue);
                    actionButton.setText(context.getString(R.string.btn_apply));
                    break;
            }
        } else {
            // Without renewal data, only an exactly "Active" type shows the "already" label. Every
            // other status, including SoonExpired, gets the blue apply button.
            if (type.status.equals("Active")) {
                actionButton.setVisibility(View.GONE);
                alreadyLabel.setVisibility(View.VISIBLE);
            } else {
                alreadyLabel.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setBackgroundResource(R.drawable.btn_bg_pay_blue);
                actionButton.setText(context.getString(R.string.btn_apply));
            }
        }
    }

    /**
     * Each method receives the MembershipType bound to the card that was tapped.
     */
    public interface MembershipTypeActionListener {

        void showDetail(MembershipType type);

        void viewMembership(MembershipType type);

        void payMembership(MembershipType type);

        void renewMembership(MembershipType type);
    }
}

/*
 * Shows one order of the current user: a card per ticket with owner, payment status, QR code and
 * check-in state, then a summary of all ticket prices with the total, order id and date. setupData
 * starts a chain of three requests, each started from the previous one's success. The event ticket
 * setting sets showExtendedDetails, then the event's public template supplies orderInfo with its
 * main color, and finally the order's tickets are rendered by showTickets and showOrderSummary. A
 * failure in the first two steps hides the progress and stops the chain; after the tickets
 * request, progress is hidden whatever its status. The order matters because rendering reads both
 * showExtendedDetails and orderInfo.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollerix.android.attendee.AppConstants;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.api.ApiResult;
import com.sollerix.android.attendee.api.PublicTemplateRequest;
import com.sollerix.android.attendee.api.RequestDispatcher;
import com.sollerix.android.attendee.api.ResponseHandler;
import com.sollerix.android.attendee.api.TransactionTicketsRequest;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.EventTicketSettingRequest;
import com.sollerix.android.attendee.models.Ticket;
import com.sollerix.android.attendee.utils.AppPreferences;
import com.sollerix.android.attendee.utils.CommonUtils;
import com.sollerix.android.attendee.utils.ImageUrls;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * display an order of the current user.
 */

public class OrderDetailFragment extends BaseFragment {

    private RelativeLayout containerRoot;
    private LinearLayout transactionContainer;
    private LinearLayout ticketContainer;
    private TextView orderIdText;
    private TextView orderDateText;
    private TextView amountText;
    private List<Ticket> tickets;
    private View orderDetailTopLine;
    /**
     * Transaction id read from TRANSACTION_ID_EXTRA_KEY; used only for the tickets request.
     */
    private long orderId;
    /**
     * Read from the "evnet_id" argument key, which newInstance writes with the same spelling; it
     * drives the settings and template requests and the QR path.
     */
    private long eventId;
    /**
     * Optional color string for the root background; null leaves the layout's own background.
     */
    private String customColor;
    /**
     * Null until loadOrderInfo succeeds; showTickets and showOrderSummary dereference it, so they
     * must run only after that.
     */
    private PublicTemplateRequest.PublicTemplateResponse orderInfo;
    /**
     * Set from the ticket-setting request; true shows each ticket's title and QR code and picks
     * which checked-in icon appears.
     */
    private boolean showExtendedDetails = false;
    private CardView transactionCard;
    private LinearLayout detailLayout;

    public static OrderDetailFragment newInstance(long orderId, long eventId, String customColor) {
        OrderDetailFragment fragment = new OrderDetailFragment();
        Bundle args = new Bundle();
        args.putLong(AppConstants.TRANSACTION_ID_EXTRA_KEY, orderId);
        args.putLong("evnet_id", eventId);
        args.putString("custom_color", customColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            orderId = getArguments().getLong(AppConstants.TRANSACTION_ID_EXTRA_KEY);
            eventId = getArguments().getLong("evnet_id");
            customColor = getArguments().getString("custom_color");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ticket;
    }

    @Override
    protected void initViews(View view) {
        containerRoot = (RelativeLayout) view.findViewById(R.id.container_root);
        ticketContainer = (LinearLayout) view.findViewById(R.id.container_ticket);
        transactionCard = (CardView) view.findViewById(R.id.card_transaction);
        transactionContainer = (LinearLayout) view.findViewById(R.id.container_transaction);
        orderIdText = (TextView) view.findViewById(R.id.txt_order_id);
        orderDateText = (TextView) view.findViewById(R.id.txt_ticket_order_date);
        amountText = (TextView) view.findViewById(R.id.txt_amount);
        orderDetailTopLine = view.findViewById(R.id.order_detail_top_line);
        detailLayout = (LinearLayout) view.findViewById(R.id.layout_order_detail);

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one that is neither "#RRGGBB"-style nor a known color name.
        if (customColor != null)
            containerRoot.setBackgroundColor(Color.parseColor(customColor));
    }

    @Override
    protected void setupData() {

        // setupData only starts the chain; every later step runs from a callback.
        checkPermission();

    }


    @Override
    public void onResume() {
        super.onResume();
        activity.setToolbarTitle(getResources().getString(R.string.ticket_registration_details));
    }

    private void loadTickets() {
        final TransactionTicketsRequest request = new TransactionTicketsRequest(orderId);
        new ResponseHandler(request, new ApiResult.Callback() {
            @Override
            public void onResult(ApiResult result) {
                // A status code of 0 marks success; on any other code no tickets are shown, but
                // progress is still hidden below.
                if (result.statusCode == 0) {
                    TransactionTicketsRequest.TransactionTicketsResponse response = (TransactionTicketsRequest.TransactionTicketsResponse) result;
                    tickets = response.tickets;
                    showTickets();
                }
                hideProgress();
            }
        });

        RequestDispatcher.send(request);
    }

    /**
     * show all tickets
     */
    private void showTickets() {
        // Callbacks may arrive after the fragment is detached, when getResources would throw.
        if (isAdded()) {
            for (int idx = 0; idx < tickets.size(); idx++) {
                // Declared final so the click listener created below captures this row's own
                // ticket.
                final Ticket ticket = tickets.get(idx);
                // Each ticket gets a new row appended to ticketContainer, so rows appear in ticket
                // order.
                View view = LayoutInflater.from(activity).inflate(R.layout.item_ticket, null, false);
                ticketContainer.addView(view);

                View topLine = view.findViewById(R.id.ticket_top_line);
                final CircleImageView avatarImage = (CircleImageView) view.findViewById(R.id.img_user_avatar);
                final TextView avatarText = (TextView) view.findViewById(R.id.txt_user_avatar);
                TextView nameText = (TextView) view.findViewById(R.id.txt_name);
                TextView positionText = (TextView) view.findViewById(R.id.txt_position);
                TextView companyText = (TextView) view.findViewById(R.id.txt_company_name);
                TextView ticketTitleText = (TextView) view.findViewById(R.id.txt_ticket_title);
                TextView payRateText = (TextView) view.findViewById(R.id.txt_pay_rate);
                TextView payStatusText = (TextView) view.findViewById(R.id.txt_pay_status);
                TextView payTypeText = (TextView) view.findViewById(R.id.txt_pay_type);
                TextView checkedInTimeText = (TextView) view.findViewById(R.id.txt_checked_in_time);
                ImageView qrCodeImage = (ImageView) view.findViewById(R.id.img_qr_code);
                ImageView checkedInIcon = (ImageView) view.findViewById(R.id.img_checked_in);
                ImageView checkedInIconAlt = (ImageView) view.findViewById(R.id.img_checked_in_);
                LinearLayout ownerLayout = (LinearLayout) view.findViewById(R.id.row_ticket_owner_info);
                // Tapping the owner row pushes an AttendeeProfileFragment for this ticket, with an
                // empty tag.
                ownerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AttendeeProfileFragment fragment = AttendeeProfileFragment.newInstance(ticket);
                        activity.addFragment(fragment, "");
                    }
                });

                // The top line's background must be a GradientDrawable for this cast; its fill
                // takes the template's main color when one is set.
                if (orderInfo.mainColor != null) {
                    GradientDrawable drawable = (GradientDrawable) topLine.getBackground();
                    drawable.setColor(Color.parseColor(orderInfo.mainColor));
                }

                // Only a ticket whose email matches the stored user email tries the user's profile
                // icon. If Picasso fails to load it, the image is hidden and initials are shown;
                // every other owner gets initials directly.
                if (ticket.userEmail.equals(AppPreferences.getInstance(getActivity()).getUserEmail())) {
                    avatarImage.setVisibility(View.VISIBLE);
                    String userAvatarUrl = ImageUrls.getSizedImageUrl(activity, AppPreferences.getInstance(getActivity()).getUser().icon.uri);
                    Picasso.with(getActivity())
                            .load(userAvatarUrl)
                            .into(avatarImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    avatarImage.setVisibility(View.GONE);
                                    avatarText.setVisibility(View.VISIBLE);
                                    String initials = CommonUtils.getInitials(ticket.userFirstName, ticket.userLastName);
                                    avatarText.setText(initials);
                                }
                            });
                } else {
                    avatarText.setVisibility(View.VISIBLE);
                    String initials = CommonUtils.getInitials(ticket.userFirstName, ticket.userLastName);
                    avatarText.setText(initials);
                }

                nameText.setText(CommonUtils.joinNames(ticket.userFirstName, ticket.userLastName));
                positionText.setText(ticket.userPosition);
                companyText.setText(ticket.userCompanyName);

                // Any paidStatus other than the Free and NotPaid names is shown as paid, with the
                // paid background.
                if (ticket.paidStatus.equals(AppConstants.PaymentType.Free.name())) {
                    payStatusText.setBackgroundResource(R.drawable.bg_ticket_paid);
                    payStatusText.setText(getResources().getString(R.string.ticket_pay_staus_free));
                } else if (ticket.paidStatus.equals(AppConstants.PaymentType.NotPaid.name())) {
                    payStatusText.setBackgroundResource(R.drawable.bg_ticket_not_paid);
                    payStatusText.setText(getResources().getString(R.string.ticket_pay_staus_not_paid));
                } else {
                    payStatusText.setBackgroundResource(R.drawable.bg_ticket_paid);
                    payStatusText.setText(getResources().getString(R.string.ticket_pay_staus_paid));
                }

                payTypeText.setText(ticket.ticketTitle);
                // show qr code;
                String qrCodeUrl = ImageUrls.getSizedImageUrl(activity, CommonUtils.buildQrPath(ticket.qrCode, eventId));
                // The placeholder shows while the QR image loads, and the failure drawable
                // replaces it if the URL cannot be loaded.
                Picasso.with(activity).load(qrCodeUrl)
                        .placeholder(R.drawable.progress_qr_code)
                        .error(R.drawable.ic_qr_code_failed)
                        .into(qrCodeImage);

                // Without extended details, the title and QR views keep their layout visibility
                // and the check-in text is left-aligned instead.
                if (showExtendedDetails) {
                    ticketTitleText.setVisibility(View.VISIBLE);
                    qrCodeImage.setVisibility(View.VISIBLE);
                } else {
                    checkedInTimeText.setGravity(Gravity.LEFT);
                }

                // A checked-in ticket shows one of two icons depending on showExtendedDetails; the
                // time line appears only when checkedinDateTime is positive.
                if (ticket.hasCheckedIn) {
                    if (showExtendedDetails) {
                        checkedInIcon.setVisibility(View.VISIBLE);
                    } else {
                        checkedInIconAlt.setVisibility(View.VISIBLE);
                    }

                    // For any language code other than "en", checkedInIcon gets the
                    // ic_checked_in_cn image.
                    if (!CommonUtils.getLanguage(activity).equals("en")) {
                        checkedInIcon.setImageResource(R.drawable.ic_checked_in_cn);
                    }

                    if (ticket.checkedinDateTime > 0) {
                        checkedInTimeText.setVisibility(View.VISIBLE);
                        checkedInTimeText.setTextColor(getResources().getColor(R.color.eb_col_11));
                        String date = CommonUtils.formatDateTimeMillis(activity, ticket.checkedinDateTime);
                        checkedInTimeText.setText(String.format(getResources().getString(R.string.ticket_checked_in_at), date));
                    }

                } else {
                    checkedInTimeText.setVisibility(View.VISIBLE);
                    // The main color is applied to the not-checked-in text only when isLightColor
                    // reports it as not light. For example, "#336699" has brightness 92 and is
                    // applied, while "#FFFFFF" has 255 and is skipped, leaving the default text
                    // color.
                    if (orderInfo.mainColor != null) {
                        if (!isLightColor(orderInfo.mainColor))
                            checkedInTimeText.setTextColor(Color.parseColor(orderInfo.mainColor));
                    }
                    checkedInTimeText.setText(getResources().getString(R.string.ticket_not_checked_in));
                    checkedInIcon.setVisibility(View.GONE);
                }

                String priceTitleKey = "price_title_";

                if (ticket.isMemberOnly) {
                    priceTitleKey += "member_";
                } else {
                    priceTitleKey += "public_";
                }

                if (ticket.ticketRegistrationExpirationDateTime > 1262329200) {
                    priceTitleKey += "early_";
                }

                if (ticket.paymentWay.equals("Online")) {
                    priceTitleKey += "online";
                } else {
                    priceTitleKey += "door";
                }

                String pricePrefixText = "";
                if (priceTitleKey.equals("price_title_member_door")) {
                    pricePrefixText = getResources().getString(R.string.price_title_member_door);
                } else if (priceTitleKey.equals("price_title_member_online")) {
                    pricePrefixText = getResources().getString(R.string.price_title_member_online);
                } else if (priceTitleKey.equals("price_title_member_early_door")) {
                    pricePrefixText = getResources().getString(R.string.price_title_member_early_door);
                } else if (priceTitleKey.equals("price_title_member_early_online")) {
                    pricePrefixText = getResources().getString(R.string.price_title_member_early_online);
                } else if (priceTitleKey.equals("price_title_public_door")) {
                    pricePrefixText = getResources().getString(R.string.price_title_public_door);
                } else if (priceTitleKey.equals("price_title_public_online")) {
                    pricePrefixText = getResources().getString(R.string.price_title_public_online);
                } else if (priceTitleKey.equals("price_title_public_early_door")) {
                    pricePrefixText = getResources().getString(R.string.price_title_public_early_door);
                } else if (priceTitleKey.equals("price_title_public_early_online")) {
                    pricePrefixText = getResources().getString(R.string.price_title_public_early_online);
                }

                // The shown price is the ticket currency, a space, and the price passed through
                // formatDecimal.
                payRateText.setText(ticket.ticketCurrency + " " + CommonUtils.formatDecimal(ticket.ticketPrice));
            }

            // The summary is built once, after all ticket rows have been added.
            showOrderSummary();
        }
    }

    /**
     * Lists each ticket's title, price and pay status, sums all prices, and shows the total;
     * prices of 10 and 15.5 give a total of 25.5. The order id and date come from the first
     * ticket. With no tickets, the whole transaction card is hidden instead.
     */
    private void showOrderSummary() {
        if (tickets.size() > 0) {

            double sum = 0;
            String currency = "";

            if (orderInfo.mainColor != null) {
                GradientDrawable drawable = (GradientDrawable) orderDetailTopLine.getBackground();
                drawable.setColor(Color.parseColor(orderInfo.mainColor));
            }

            for (Ticket ticket : tickets) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_ticket_transaction, null, false);
                transactionContainer.addView(view);

                TextView titleText = (TextView) view.findViewById(R.id.txt_ticket_title);
                TextView payStatusText = (TextView) view.findViewById(R.id.txt_pay_status);
                TextView priceText = (TextView) view.findViewById(R.id.txt_ticket_price);

                titleText.setText(ticket.ticketTitle);
                // Overwritten for each ticket, so the total is labelled with the last ticket's
                // currency.
                currency = ticket.ticketCurrency;
                priceText.setText(currency + " " + CommonUtils.formatDecimal(ticket.ticketPrice));
                // Every ticket adds its price to the total, whatever its paid status.
                sum += ticket.ticketPrice;
                if (ticket.paidStatus.equals(AppConstants.PaymentType.Free.name())) {
                    payStatusText.setBackgroundResource(R.drawable.bg_ticket_paid);
                    payStatusText.setText(getResources().getString(R.string.ticket_pay_staus_free));
                } else if (ticket.paidStatus.equals(AppConstants.PaymentType.NotPaid.name())) {
                    payStatusText.setBackgroundResource(R.drawable.bg_ticket_not_paid);
                    payStatusText.setText(getResources().getString(R.string.ticket_pay_staus_not_paid));
                } else {
                    payStatusText.setBackgroundResource(R.drawable.bg_ticket_paid);
                    payStatusText.setText(getResources().getString(R.string.ticket_pay_staus_paid));
                }
            }

            // The breakdown layout is made visible only when the total is positive, so an order
            // whose prices are all zero keeps its layout visibility.
            if (sum > 0)
                detailLayout.setVisibility(View.VISIBLE);

            String amount = String.format(
                    getResources().getString(R.string.ticket_total_amount),
                    currency + " " + CommonUtils.formatDecimal(sum));
            amountText.setText(amount);

            orderIdText.setText(tickets.get(0).orderId);
            String date = CommonUtils.formatDateTimeMillis(activity, tickets.get(0).orderDate);
            orderDateText.setText(date);
        } else {
            transactionCard.setVisibility(View.GONE);
        }
    }

    /**
     * First link of the chain: shows progress, then on success stores the extended-details flag
     * and requests the template; on failure it only hides progress.
     */
    private void checkPermission() {
        EventTicketSettingRequest.create(
                eventId,
                activity,
                new ResponseCallback<Boolean>() {

                    @Override
                    public void onStart() {
                        showProgress();
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        showExtendedDetails = result;
                        loadOrderInfo();
                    }

                    @Override
                    public void onFailure(String error, int statusCode) {
                        hideProgress();
                    }
                })
                .fetch();
    }

    private void loadOrderInfo() {
        final PublicTemplateRequest request = new PublicTemplateRequest(eventId);
        new ResponseHandler(request, new ApiResult.Callback() {
            @Override
            public void onResult(ApiResult result) {
                // Status 0 is success; the tickets request is sent only after orderInfo is stored,
                // because rendering reads it.
                if (result.statusCode == 0) {
                    orderInfo = (PublicTemplateRequest.PublicTemplateResponse) result;
                    loadTickets();
                } else {
                    hideProgress();
                }
            }
        });
        RequestDispatcher.send(request);
    }

    /**
     * Returns true when a "#RRGGBB" string has weighted brightness (299 R + 587 G + 114 B) / 1000
     * above 214. For example, "#E0E0E0" gives 224 and counts as light, while "#C0C0C0" gives 192
     * and does not. Any other form, such as "#AARRGGBB" or a color name, returns false.
     */
    private boolean isLightColor(String color) {
        if (color.startsWith("#") && color.length() == 7) {
            int r = Integer.valueOf(color.substring(1, 3), 16);
            int g = Integer.valueOf(color.substring(3, 5), 16);
            int b = Integer.valueOf(color.substring(5, 7), 16);
            int z = (r * 299 + g * 587 + b * 114) / 1000;
            return z > 214;
        }

        return false;
    }
}

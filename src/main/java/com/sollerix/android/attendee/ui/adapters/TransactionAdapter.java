/*
 * Binds a list of Transaction to item_transaction_list rows. Each row shows the event's start as
 * day, month and time, its title, and either a status text for a pending transaction or a
 * registration icon. The day, month and icon are grayed once the event's end time has passed. The
 * row is tagged with its transaction, and the holder's click handler sends icon taps to
 * RegistrationClickListener and other taps to TransactionClickListener.
 */
package com.sollerix.android.attendee.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.Event;
import com.sollerix.android.attendee.models.Transaction;
import com.sollerix.android.attendee.utils.CommonUtils;

import java.util.List;

import org.joda.time.DateTime;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {
    private Context context;

    /**
     * Held as given, not copied; null makes getItemCount report 0.
     */
    private List<Transaction> transactions;

    /**
     * Both listeners belong to this adapter, so a screen that sets them is released with its
     * adapter.
     */
    private TransactionClickListener clickListener;
    private RegistrationClickListener registrationListener;

    public TransactionAdapter(Context context, List<Transaction> transactions) {
        this.context = context;
        this.transactions = transactions;
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_transaction_list, parent, false);
        return new TransactionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        Transaction transaction = transactions.get(position);
        Event event = transaction.event;

        DateTime dateTime = new DateTime(event.getStartTime());

        // "dd" is a two-digit day, so the 5th gives "05". "MMM" is the short month name, and the
        // time follows the pattern from CommonUtils.getTimePattern.
        String day = dateTime.toString("dd");
        String month = dateTime.toString("MMM");
        String time = dateTime.toString(CommonUtils.getTimePattern(context));

        holder.day.setText(day);
        holder.month.setText(month);
        holder.time.setText(time);

        setTextColors(event, holder.day, holder.month);

        holder.title.setText(event.title);

        // Status strings are compared exactly. "AwaitingApproval" and "AwaitingPayment" show a
        // text; any other status shows the registration icon.
        if (transaction.status.equals("AwaitingApproval")) {
            // Both visibilities are set in each branch because recycled holders keep the state of
            // their last row.
            holder.registrationIcon.setVisibility(View.GONE);
            holder.status.setVisibility(View.VISIBLE);

            holder.status.setText(context.getString(R.string.event_status_awaiting_approval));
        } else if (transaction.status.equals("AwaitingPayment")) {
            holder.registrationIcon.setVisibility(View.GONE);
            holder.status.setVisibility(View.VISIBLE);

            holder.status.setText(context.getString(R.string.payment_not_paid));
        } else {
            holder.registrationIcon.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.GONE);

            setRegistrationIcon(event, holder.registrationIcon);
        }

        // Read back in TransactionViewHolder.onClick to find the tapped transaction.
        holder.itemView.setTag(transaction);
    }

    @Override
    public int getItemCount() {
        if (transactions == null) {
            return 0;
        }
        return transactions.size();
    }

    private void setRegistrationIcon(Event event, ImageView imageView) {
        if (isEventEnded(event)) {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_registration_gray));
        } else {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_registration_blue));
        }
    }

    private void setTextColors(Event event, TextView day, TextView month) {
        if (isEventEnded(event)) {
            day.setTextColor(ContextCompat.getColor(context, R.color.eb_col_4_trans_20));
            month.setTextColor(ContextCompat.getColor(context, R.color.eb_col_4_trans_20));
        } else {
            day.setTextColor(ContextCompat.getColor(context, R.color.eb_col_14));
            month.setTextColor(ContextCompat.getColor(context, R.color.eb_col_14));
        }
    }

    /**
     * The check uses the current time at bind. For example, an event that ended an hour ago
     * returns true and gets the gray text and icon, and a row keeps its look until it is bound
     * again.
     */
    private boolean isEventEnded(Event event) {
        return event.getEndTime().isBeforeNow();
    }

    public void setClickListener(TransactionClickListener transactionClickListener) {
        this.clickListener = transactionClickListener;
    }

    public void setRegistrationListener(RegistrationClickListener registrationClickListener) {
        this.registrationListener = registrationClickListener;
    }

    public class TransactionViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public TextView day;
        public TextView month;
        public TextView time;
        public TextView title;
        public TextView location;
        public TextView status;
        public ImageView registrationIcon;
        public RelativeLayout ticketStatusLayout;

        public TransactionViewHolder(View itemView) {
            super(itemView);

            month = (TextView) itemView.findViewById(R.id.txt_month);
            day = (TextView) itemView.findViewById(R.id.txt_day);
            time = (TextView) itemView.findViewById(R.id.txt_time);
            title = (TextView) itemView.findViewById(R.id.txt_event_title);
            status = (TextView) itemView.findViewById(R.id.txt_status);
            location = (TextView) itemView.findViewById(R.id.txt_event_location);

            registrationIcon = (ImageView) itemView.findViewById(R.id.img_registration);

            ticketStatusLayout = (RelativeLayout) itemView.findViewById(R.id.rl_ticket_status);

            itemView.setOnClickListener(this);
            // The icon gets its own listener so that onClick can tell its taps apart by id.
            registrationIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag is read from itemView rather than v, since v may be the icon, whose tag is
            // never set.
            Transaction transaction = (Transaction) itemView.getTag();

            // img_registration goes to the registration listener; any other id, in practice the
            // row itself, goes to the click listener. Either listener may be null.
            switch (v.getId()) {
                case R.id.img_registration:
                    if (registrationListener != null) {
                        registrationListener.onRegistrationClick(transaction);
                    }
                    break;
                default:
                    if (clickListener != null) {
                        clickListener.onTransactionClick(transaction);
                    }
                    break;
            }

        }
    }

    public interface TransactionClickListener {
        void onTransactionClick(Transaction transaction);
    }

    public interface RegistrationClickListener {
        void onRegistrationClick(Transaction transaction);
    }
}

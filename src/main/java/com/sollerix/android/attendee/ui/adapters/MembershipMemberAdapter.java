/*
 * Shows membership members in a RecyclerView, one inflated row per member, and passes taps to
 * listeners that the screen supplies. Binding stores each row's MembershipMember as the item
 * view's tag. The holder's click handler reads that tag back, so a tap acts on whichever member
 * was last bound to that row. Tapping the row calls the click listener. Tapping the menu button
 * opens a popup whose items call the transfer or remove listener.
 */
package com.sollerix.android.attendee.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.MembershipMember;
import com.sollerix.android.attendee.utils.CommonUtils;

import java.util.List;

public class MembershipMemberAdapter extends RecyclerView.Adapter {

    /**
     * The three listeners belong to this adapter, so a screen that sets them is released with its
     * adapter; the view holder reaches them through it. The context is each adapter's own; the
     * holder uses its views' context.
     */
    private Context appContext;
    /**
     * May be null, in which case getItemCount reports no rows. Rows read it by position, so it
     * must hold at least getItemCount entries whenever the RecyclerView binds.
     */
    private List<MembershipMember> members;
    /**
     * Fixed at construction. When false, no row shows the menu button, whatever the member's
     * state.
     */
    private boolean showMenu;

    private MemberClickListener clickListener;
    private MemberTransferListener transferListener;
    private MemberRemoveListener removeListener;

    public MembershipMemberAdapter(Context appContext, List<MembershipMember> members, boolean showMenu) {
        this.appContext = appContext;
        this.members = members;
        this.showMenu = showMenu;
    }

    /**
     * Only swaps the reference and does not notify the adapter, so the caller must notify it
     * before the rows show the new list.
     */
    public void setMembers(List<MembershipMember> members) {
        this.members = members;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createMemberViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindMemberViewHolder((MemberViewHolder) viewHolder, position);
    }

    /**
     * Inflates with the parent's context and attachToRoot false, because the RecyclerView attaches
     * the row itself. The second argument carries the view type from onCreateViewHolder and is not
     * read.
     */
    public MemberViewHolder createMemberViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_member_list, viewGroup, false);
        return new MemberViewHolder(view);
    }

    public void bindMemberViewHolder(MemberViewHolder holder, int position) {
        final MembershipMember member = members.get(position);
        // The tag is how onClick learns which member a recycled row currently shows, so it must be
        // set on every bind.
        holder.itemView.setTag(member);

        // Only a primary member's row shows the icon. The initials block is visible for every
        // member.
        if (member.isPrimary) {
            holder.initialLayout.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.initialLayout.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
        }

        String initials = CommonUtils.getInitials(member.firstName, member.lastName);
        holder.nameInitial.setText(initials);

        holder.name.setText(CommonUtils.joinNames(member.firstName, member.lastName));
        // member.position and member.status must be non-null here, because isEmpty and equals are
        // called on them. Setting empty text clears what a recycled row showed for an earlier
        // member.
        if (member.position.isEmpty()) {
            holder.position.setText("");
        } else {
            holder.position.setText(member.position);
        }

        // The comparison is exact and case-sensitive: only the status "Pending" is shown, and any
        // other value hides the label.
        if (member.status.equals("Pending")) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(member.status);
        } else {
            holder.status.setVisibility(View.GONE);
        }

        // Primary members never get the menu, so transfer and remove can't be offered for them
        // from this list.
        if (showMenu && !member.isPrimary) {
            holder.menuButton.setVisibility(View.VISIBLE);
        } else {
            holder.menuButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if (members != null) {
            return members.size();
        } else {
            return 0;
        }
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public ImageView icon;
        public RelativeLayout initialLayout;
        public TextView nameInitial;
        public TextView name;
        public TextView position;
        public TextView status;
        public ImageView menuButton;
        public TextView primaryText;

        public MemberViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_icon_membership);
            initialLayout = (RelativeLayout) view.findViewById(R.id.row_member_name_initial);
            nameInitial = (TextView) view.findViewById(R.id.txt_member_name_initial);
            name = (TextView) view.findViewById(R.id.txt_member_name);
            position = (TextView) view.findViewById(R.id.txt_position);
            status = (TextView) view.findViewById(R.id.txt_member_status);
            menuButton = (ImageView) view.findViewById(R.id.btn_menu);
            primaryText = (TextView) view.findViewById(R.id.txt_primary);

            // The row and its menu button share one handler, which tells them apart by view id.
            view.setOnClickListener(this);
            menuButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final MembershipMember member = (MembershipMember) itemView.getTag();
            switch (v.getId()) {
                case R.id.btn_menu:
                    PopupMenu popup = new PopupMenu(menuButton.getContext(), menuButton);
                    Menu menu = popup.getMenu();
                    popup.getMenuInflater().inflate(R.menu.membership_member_operation_menu, menu);

                    MenuItem transferMenu = menu.findItem(R.id.menu_transfer_primary);

                    // The transfer item is made visible only for a non-primary member whose status
                    // is exactly "Active". Otherwise it keeps whatever visibility the menu
                    // resource gives it.
                    if (!member.isPrimary && member.status.equals("Active")) {
                        transferMenu.setVisible(true);
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_transfer_primary:
                                    transferListener.transferPrimary(member);
                                    break;
                                case R.id.menu_remove_member:
                                    removeListener.removeMember(member);
                                    break;
                            }
                            return false;
                        }
                    });
                    popup.show();
                    break;
                default:
                    // With no click listener set, a tap on the row does nothing.
                    if (clickListener != null) {
                        clickListener.onMemberClick(member);
                    }
                    break;
            }
        }
    }

    //Events
    public interface MemberClickListener {
        void onMemberClick(MembershipMember m);
    }

    public void setClickListener(MemberClickListener cl) {
        this.clickListener = cl;
    }

    /**
     * Called from the popup's transfer item with the member bound to that row.
     */
    public interface MemberTransferListener {
        void transferPrimary(MembershipMember m);
    }

    public void setTransferListener(MemberTransferListener cl) {
        this.transferListener = cl;
    }

    /**
     * Called from the popup's remove item with the member bound to that row.
     */
    public interface MemberRemoveListener {
        void removeMember(MembershipMember m);
    }

    public void setRemoveListener(MemberRemoveListener cl) {
        this.removeListener = cl;
    }
}

/*
 * Fills a RecyclerView with category header rows (objectType 0) and collaborator rows (any other
 * objectType) from a list of OrganizerSponsorListObj. onCreateViewHolder and onBindViewHolder
 * split on the same test, so each row is bound with the holder built for it. Binding stores the
 * row's category or collaborator as the item view's tag, and each holder's onClick reads it back
 * from there. Collaborator rows pass the collaborator to their listener when the whole row is
 * tapped. Category rows pass the category to theirs only from the info button.
 */
package com.sollerix.android.attendee.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.Collaborator;
import com.sollerix.android.attendee.models.OrganizerSponsorCategory;
import com.sollerix.android.attendee.models.OrganizerSponsorListObj;
import com.sollerix.android.attendee.utils.ImageUrls;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrganizerSponsorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Must not be null: getItemCount calls size() on it without a check.
     */
    private List<OrganizerSponsorListObj> items;

    /**
     * Both listeners belong to this adapter, so a screen that sets them is released with its
     * adapter.
     */
    private OnCollaboratorClickListener collaboratorClickListener;
    private OnCategoryClickListener categoryClickListener;

    public OrganizerSponsorAdapter(Context context, List<OrganizerSponsorListObj> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        OrganizerSponsorListObj item = items.get(position);
        // The model's objectType becomes the view type, and only 0 is treated specially.
        return item.objectType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        // Any non-zero type, not only 1, gets a collaborator layout.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_organizer_sponsor_title, parent, false);
            viewHolder = new CategoryViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_organizer_sponsor_collaborator, parent, false);
            viewHolder = new CollaboratorViewHolder(itemView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Fetched once and read by both branches: category for header rows, collaborator for the
        // others.
        OrganizerSponsorListObj item = items.get(position);


        if (holder.getItemViewType() == 0) {
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            categoryViewHolder.titleText.setText(item.category.title);

            // The info button appears only for a description that is non-null and non-empty; for
            // "" it is hidden. Both branches set visibility because holders are recycled.
            if (item.category.description != null && !item.category.description.isEmpty()) {
                categoryViewHolder.infoButton.setVisibility(View.VISIBLE);
            } else {
                categoryViewHolder.infoButton.setVisibility(View.GONE);
            }

            // CategoryViewHolder.onClick reads this tag back when the info button is tapped.
            categoryViewHolder.itemView.setTag(item.category);
        } else {
            CollaboratorViewHolder collaboratorViewHolder = (CollaboratorViewHolder) holder;

            Collaborator collaborator = item.collaborator;

            // The same default logo serves as placeholder and as error image, so a failed load
            // leaves the default in place.
            String imgUrl = ImageUrls.getSizedImageUrl(context, collaborator.icon.uri);
            Picasso.with(context)
                    .load(imgUrl)
                    .placeholder(R.drawable.organizer_default_logo)
                    .error(R.drawable.organizer_default_logo)
                    .into(collaboratorViewHolder.logo);

            collaboratorViewHolder.nameText.setText(collaborator.name);

            // The holder reaches the bound collaborator through this tag.
            collaboratorViewHolder.itemView.setTag(collaborator);

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Not static, so onClick can reach the adapter's collaboratorClickListener.
     */
    public class CollaboratorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView logo;
        public TextView nameText;

        public CollaboratorViewHolder(View itemView) {
            super(itemView);

            logo = (ImageView) itemView.findViewById(R.id.img_sponsor_icon);
            nameText = (TextView) itemView.findViewById(R.id.txt_sponsor_name);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The tag was set in onBindViewHolder. With no listener set, the tap is ignored.
            Collaborator collaborator = (Collaborator) itemView.getTag();

            if (collaboratorClickListener != null) {
                collaboratorClickListener.onCollaboratorClick(collaborator);
            }
        }
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        public ImageView infoButton;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.txt_title);
            infoButton = (ImageView) itemView.findViewById(R.id.btn_info);
            // Only the info button gets this listener; the rest of a category row does not respond
            // to taps.
            infoButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The category comes from the row's tag and not from the tapped button, which is why
            // the tag is set on itemView during binding.
            OrganizerSponsorCategory category = (OrganizerSponsorCategory) itemView.getTag();
            if (categoryClickListener != null) {
                categoryClickListener.onCategoryClick(category);
            }
        }
    }

    /**
     * Replaces any earlier listener. onClick reads the field on each tap, so the change applies to
     * rows already shown.
     */
    public void setOnCollaboratorClickListener(OnCollaboratorClickListener listener) {
        collaboratorClickListener = listener;
    }

    public interface OnCollaboratorClickListener {
        void onCollaboratorClick(Collaborator collaborator);
    }

    /**
     * Replaces any earlier listener. A null value makes taps on the info button do nothing.
     */
    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        categoryClickListener = listener;
    }
    public interface OnCategoryClickListener {
        void onCategoryClick(OrganizerSponsorCategory category);
    }

}

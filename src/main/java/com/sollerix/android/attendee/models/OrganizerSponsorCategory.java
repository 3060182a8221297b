/*
 * Plain data holder grouping collaborators under a titled category, with an organizer flag and
 * logo size.
 */
package com.sollerix.android.attendee.models;

import com.sollerix.android.attendee.AppConstants;

import java.util.List;

public class OrganizerSponsorCategory {

    public String id;
    public String title;
    public String description;

    public boolean isOrganizer;
    public List<Collaborator> collaboratorList;
    public AppConstants.ImageSize logoSize;

}

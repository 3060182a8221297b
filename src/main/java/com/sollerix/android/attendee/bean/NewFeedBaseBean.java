/*
 * Shared base of the feed item beans. The constructor fills the organization fields from the
 * item's organization object. type and createdOn stay null and 0 until their setters run.
 */
package com.sollerix.android.attendee.bean;

import org.json.JSONObject;

/**
 * One item of an organization's news feed. The organization part is read here; each subclass
 * reads its own "content". type and createdOn come from the feed item itself and are set after
 * construction.
 */
public abstract class NewFeedBaseBean {

    private String type;
    private long createdOn;
    private long organizationId;
    private String organizationName;
    private boolean organizationMember;
    public String organizationLogoUri;

    /** organization: {id, name, member, logo: {uri}}; a null object leaves the defaults. */
    protected NewFeedBaseBean(JSONObject organization) {
        if (organization != null) {
            organizationId = organization.optLong("id");
            // An organization with no name reads as "", with no id as 0 and with no member as
            // false.
            organizationName = organization.optString("name");
            organizationMember = organization.optBoolean("member");
            JSONObject logo = organization.optJSONObject("logo");
            if (logo != null) {
                // organizationLogoUri is null when there is no logo object and "" when the logo
                // has no uri.
                organizationLogoUri = logo.optString("uri");
            }
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public boolean isOrganizationMember() {
        return organizationMember;
    }

    public String getOrganizationLogoUri() {
        return organizationLogoUri;
    }
}

/*
 * Plain holder of one form item's id, key, title, kind and choices, with no logic or parceling.
 */
package com.sollerix.android.attendee.models;

import java.util.ArrayList;

/**
 * One item of an application form as the membership directory reads it; type is the field kind
 * (e.g. single_choice) or "normal".
 */
public class DirectorySearch {

    public String id;
    public String key;
    public boolean isDefault;
    public String type;
    public String title;
    public ArrayList<Option> options;

    public DirectorySearch() {
    }
}

/*
 * Turns a JSON object of CRM properties into a list of Field objects, one per key. Each field's
 * type is decided only by the JSON type of its value, never by the key.
 */
package com.sollerix.android.attendee.models;

import com.sollerix.android.attendee.enums.FieldType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads an attendee's CRM "properties", the shape AttendeeUpdateRequest writes back: each key is
 * a field title, and its value is {"code"} for a single choice, [{"code"}...] for a multiple
 * choice, or plain text.
 */
public class CRMParse {

    /**
     * One Field per key, with title and fieldType set from the key and the value's shape. The form
     * later gives each field its id (EditAttendeeFragment matches them by title).
     */
    public static List<Field> parseCRMCustomField(JSONObject properties) {
        List<Field> fields = new ArrayList<>();
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = properties.opt(key);
            Field field = new Field(key);
            // For example, {"Tags":[{"code":"A"},{"code":"B"}]} gives a multiple_choice field
            // titled Tags with two options coded A and B. An empty array still yields
            // multiple_choice, with an empty option list.
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                List<FieldOption> options = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject optionObj = array.optJSONObject(i);
                    // Array entries that are not objects are skipped rather than failing the whole
                    // parse.
                    if (optionObj != null) {
                        FieldOption option = new FieldOption();
                        // optString gives an empty string when an entry has no code key.
                        option.code = optionObj.optString("code");
                        options.add(option);
                    }
                }
                field.fieldType = FieldType.multiple_choice;
                field.multiChoiceValue = options;
            } else if (value instanceof JSONObject) {
                FieldOption option = new FieldOption();
                option.code = ((JSONObject) value).optString("code");
                field.fieldType = FieldType.single_choice;
                field.singleChoiceValue = option;
            } else {
                field.fieldType = FieldType.text;
                // Reads the value as a string, so numbers and booleans also become text fields,
                // holding their string form.
                field.strValue = properties.optString(key);
            }
            fields.add(field);
        }
        return fields;
    }
}

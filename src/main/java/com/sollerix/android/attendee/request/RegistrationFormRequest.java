/*
 * Fetches an event's registration form with a GET and sorts its items into three lists on a
 * RegistrationForm. Default items without a type become basic fields, default items with a type
 * become CRM fields, and non-default items become custom fields. When the reply's "value" object
 * has no keys, a fixed basic list of seven keyed fields is built instead. Titles, placeholders and
 * option labels are localized through CommonUtils.getLocalizedField using the inherited context,
 * and fetch queues the request and delivers the parsed form.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.sollerix.android.attendee.enums.FieldType;
import com.sollerix.android.attendee.models.Field;
import com.sollerix.android.attendee.models.FieldOption;
import com.sollerix.android.attendee.models.RegistrationForm;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrationFormRequest extends BaseUrlRequest {
  public static RegistrationFormRequest create(long eventId, Context context, ResponseCallback<RegistrationForm> responseCallback) {
    String url = String.format("/v1/event/%s/registration/form", eventId);
    return new RegistrationFormRequest(url, context, responseCallback);
  }

  protected RegistrationFormRequest(String url, Context context, ResponseCallback<RegistrationForm> responseCallback) {
    super(context, responseCallback, url);
  }

  public void fetch() {
    // getJsonBody returns null, so the GET carries no body.
    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(context, callback, Method.GET, url, getJsonBody(), new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        RegistrationForm registrationForm = parseForm(response);
        callback.onSuccess(registrationForm);
      }
    });

    RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
  }

  @Override
  protected JSONObject getJsonBody() {
    return null;
  }

  private RegistrationForm parseForm(JSONObject jsonObject) {
    RegistrationForm form = new RegistrationForm();
    JSONObject data = jsonObject.optJSONObject("value");
    // length() counts keys, so an empty {} takes the else branch. When "items" is absent, form.id
    // is set but the three lists stay unassigned.
    if (data.length() > 0) {
      form.id = data.optString("id");
      JSONArray formItems = data.optJSONArray("items");
      if (formItems != null) {
        List<Field> basicList = new ArrayList<>();
        List<Field> customedList = new ArrayList<>();
        List<Field> crmList = new ArrayList<>();

        // The lists are attached to the form before the loop fills them, so the form sees every
        // item the loop adds.
        form.basicFieldList = basicList;
        form.customedFieldList = customedList;
        form.crmFieldList = crmList;

        for (int i = 0; i < formItems.length(); i++) {
          JSONObject formItem = formItems.optJSONObject(i);
          // optString gives "" for a missing type. So {"isDefault":true} is basic,
          // {"isDefault":true,"type":"select"} is CRM, and any item with isDefault false or absent
          // is custom whatever its type.
          boolean isDefault = formItem.optBoolean("isDefault");
          String type = formItem.optString("type");
          if (isDefault && type.isEmpty()) {
            basicList.add(parseBasicField(formItem));
          } else if (isDefault && !type.isEmpty()) {
            crmList.add(parseCrmField(formItem));
          } else {
            customedList.add(parseCustomField(formItem));
          }
        }
      }
    } else { // no registration form
      List<Field> basicList = new ArrayList<>();
      form.basicFieldList = basicList;

      // Seven fields are added in the order image, firstName, lastName, email, phone, company,
      // position, each with only its key set. In this branch customedFieldList and crmFieldList
      // are left unassigned.
      basicList.add(keyField("image"));
      basicList.add(keyField("firstName"));
      basicList.add(keyField("lastName"));
      basicList.add(keyField("email"));
      basicList.add(keyField("phone"));

      basicList.add(keyField("company"));
      basicList.add(keyField("position"));
    }
    return form;
  }
  /**
   * Only the id, the key and the three flags are read, so basic fields get no title, type,
   * placeholder or options.
   */
  private Field parseBasicField(JSONObject jsonObject) {
    Field field = new Field();
    field.id = jsonObject.optString("id");
    field.key = jsonObject.optString("key");
    field.isDefault = jsonObject.optBoolean("isDefault");
    field.isMandatory = jsonObject.optBoolean("isMandatory");
    field.isPrivate = jsonObject.optBoolean("isPrivate");
    return field;
  }
  private Field parseCrmField(JSONObject jsonObject) {
    Field field = new Field();
    field.id = jsonObject.optString("id");
    field.key = jsonObject.optString("key");
    String typeName = jsonObject.optString("type");
    try {
      // valueOf requires the exact enum constant name, case included. An empty, unknown or
      // differently cased type throws IllegalArgumentException and falls back to FieldType.text.
      field.fieldType = FieldType.valueOf(typeName);
    } catch (IllegalArgumentException i) {
      field.fieldType = FieldType.text;
    }
    // The title is set only when a "title" object exists, leaving Field's default otherwise.
    if (jsonObject.optJSONObject("title") != null)  {
      field.title = CommonUtils.getLocalizedField(context, jsonObject.optJSONObject("title"));
    }
    field.isDefault = jsonObject.optBoolean("isDefault");
    field.isMandatory = jsonObject.optBoolean("isMandatory");
    field.isPrivate = jsonObject.optBoolean("isPrivate");

    JSONObject placeholderJson = jsonObject.optJSONObject("placeholder");
    if (placeholderJson != null) {
      field.placeholder = CommonUtils.getLocalizedField(context, placeholderJson);
    }

    // optionList is created only when an "options" array is present. Each option gets its code and
    // a localized title.
    JSONArray optionList = jsonObject.optJSONArray("options");
    if (optionList != null) {
      List<FieldOption> fieldOptionList = new ArrayList<>();
      field.optionList = fieldOptionList;
      for (int i = 0; i < optionList.length(); i++) {
        FieldOption fieldOption = new FieldOption();
        JSONObject optionJson = optionList.optJSONObject(i);
        fieldOption.code = optionJson.optString("code");
        fieldOption.title = CommonUtils.getLocalizedField(context, optionJson.optJSONObject("title"));
        fieldOptionList.add(fieldOption);
      }
    }

    return field;
  }
  /**
   * Unlike CRM fields, custom fields read no key or isDefault, and their title is localized even
   * when no "title" object is present.
   */
  private Field parseCustomField(JSONObject jsonObject) {
    Field field = new Field();
    field.id = jsonObject.optString("id");
    field.title = CommonUtils.getLocalizedField(context, jsonObject.optJSONObject("title"));
    field.isMandatory = jsonObject.optBoolean("isMandatory");
    field.isPrivate = jsonObject.optBoolean("isPrivate");

    String typeName = jsonObject.optString("type");
    try {
      // Any type name that is not an exact FieldType constant falls back to FieldType.text.
      field.fieldType = FieldType.valueOf(typeName);
    } catch (IllegalArgumentException i) {
      field.fieldType = FieldType.text;
    }

    JSONObject placeholderJson = jsonObject.optJSONObject("placeholder");
    if (placeholderJson != null) {
      field.placeholder = CommonUtils.getLocalizedField(context, placeholderJson);
    }

    JSONArray optionList = jsonObject.optJSONArray("options");
    if (optionList != null) {
      List<FieldOption> fieldOptionList = new ArrayList<>();
      field.optionList = fieldOptionList;
      for (int i = 0; i < optionList.length(); i++) {
        FieldOption fieldOption = new FieldOption();
        JSONObject optionJson = optionList.optJSONObject(i);
        fieldOption.code = optionJson.optString("code");
        fieldOption.title = CommonUtils.getLocalizedField(context, optionJson.optJSONObject("title"));
        fieldOptionList.add(fieldOption);
      }
    }
    return field;
  }

  /**
   * Used only for the no-form fallback, it gives a Field whose only set member is the key.
   */
  private Field keyField(String key) {
    Field field = new Field();
    field.key = key;
    return field;
  }
}

/*
 * Shows one membership profile, either corporate when profileType is 0 or individual otherwise, as
 * a list of title and value rows inside a card. setupData starts a chain of requests:
 * fetchDirectorySetting gets the visibility list for the profile type, the matching
 * directory-search request gets field definitions, and a filter method keeps the visibility fields
 * this viewer may see. renderProfile then parses the membership JSON into Option rows and inflates
 * one view for each row whose key matches a kept visibility field. The filter methods write
 * visibleCorporateFields, visibleIndividualFields and hasCompanyVisible, and renderProfile reads
 * them, so rendering only runs at the end of the filter step. Tapping a row that carries documents
 * opens DocumentActivity, and in contained individual mode the company row can open an information
 * dialog.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.DirectorySearch;
import com.sollerix.android.attendee.models.EventDocument;
import com.sollerix.android.attendee.models.MembershipDirectorySetting;
import com.sollerix.android.attendee.models.Option;
import com.sollerix.android.attendee.models.VisibilityFields;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.DirectorySearchRequest;
import com.sollerix.android.attendee.request.IndividualApplicationFormRequest;
import com.sollerix.android.attendee.request.MembershipDirectorySettingRequest;
import com.sollerix.android.attendee.ui.activities.DocumentActivity;
import com.sollerix.android.attendee.utils.AppPreferences;
import com.sollerix.android.attendee.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembershipProfileFragment extends BaseFragment {

    /**
     * Raw membership JSON text. renderProfile parses it again on every call, using the whole
     * object for corporate profiles and its "individualMember" object for individual ones.
     */
    private String membership;
    /**
     * Organization id sent with each of the three requests in the fetch chain.
     */
    private long orgId;
    /**
     * The value 0 selects the corporate path in both fetchDirectorySetting and renderProfile; any
     * other value selects the individual path.
     */
    private int profileType;
    /**
     * Lets fields whose visibility is "Member" pass the filters; "Public" fields pass whatever
     * this holds.
     */
    private boolean isMember;
    /**
     * Company text that replaces or supplies the company row when isContained is true.
     */
    private String company;
    private CardView membershipProfileCard;
    private TextView noResultText;
    private LinearLayout containerLayout;
    /**
     * When true, renderProfile forces a company row that shows the company argument, and
     * individual rendering may show the member-of-this-company link on that row.
     */
    private boolean isContained;

    /**
     * Read from the arguments and used only in individual rendering, where a company visibility of
     * "Hide" skips the company link handling. The setting fetched in fetchDirectorySetting is not
     * stored here.
     */
    private MembershipDirectorySetting membershipDirectorySetting;
    /**
     * Built by filterCorporateFields and read by renderProfile on the corporate path; it stays
     * null until that filter has run.
     */
    private List<VisibilityFields> visibleCorporateFields;
    /**
     * Built by filterIndividualFields and read by renderProfile on the individual path; it stays
     * null until that filter has run.
     */
    private List<VisibilityFields> visibleIndividualFields;
    /**
     * Set to true by filterIndividualFields when the companyName field passes; no code in this
     * class sets it back to false. When it is false, individual profiles drop the company row.
     */
    private boolean hasCompanyVisible=false;




    /**
     * Values go into the argument bundle under the keys read back in onCreate(Bundle). The key strings on
     * both sides must stay identical.
     */
    public static MembershipProfileFragment newInstance(String membership, long orgId, int profileType,
                                          boolean isMember, boolean isContained,MembershipDirectorySetting membershipDirectorySetting,String company,boolean hasCompanyVisible) {
        // Each value is stored under a fixed key, and onCreate reads each of them back under the
        // same string.
        Bundle args = new Bundle();
        args.putString("membership", membership);
        args.putLong("org_id", orgId);
        args.putInt("ProfileType", profileType);
        args.putBoolean("is_member", isMember);
        args.putBoolean("is_contained", isContained);
        args.putParcelable("membership_directory_setting",membershipDirectorySetting);
        args.putString("COMPANY", company);
        MembershipProfileFragment fragment = new MembershipProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field keeps its Java default: null strings, 0 for orgId and
        // profileType, and false flags.
        if (getArguments() != null) {
            membership = getArguments().getString("membership");
            orgId = getArguments().getLong("org_id");
            profileType =  getArguments().getInt("ProfileType");
            isMember = getArguments().getBoolean("is_member");
            isContained = getArguments().getBoolean("is_contained");
            company = getArguments().getString("COMPANY");
            membershipDirectorySetting = getArguments().getParcelable("membership_directory_setting");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_membership_profile;
    }

    @Override
    protected void initViews(View view) {
        // These three views are the only ones renderProfile touches directly, so initViews must
        // have run before a response arrives.
        membershipProfileCard =(CardView) view.findViewById(R.id.cardview_membership_profile);
        noResultText =(TextView)view.findViewById(R.id.tv_no_result);
        containerLayout =(LinearLayout)view.findViewById(R.id.layout_container_profile);
    }

    @Override
    protected void setupData() {
        // The fetch chain starts only when isAdded() holds; otherwise no rows are rendered.
        if(isAdded()){
            fetchDirectorySetting();
        }
    }
    /**
     * Loads the corporate field definitions and passes them, with the visibility list fetched
     * before, to filterCorporateFields. onStart and onError are empty, so a failed request renders
     * nothing and leaves the no-result text as the layout set it.
     */
    private void fetchCorporateDirectorySearch(final List<VisibilityFields> visibilityFields){
        DirectorySearchRequest.create(orgId, getActivity(), new ResponseCallback<List<DirectorySearch>>() {
            @Override
            public void onSuccess(List<DirectorySearch> data) {
                // The visibility list is captured from the outer call, because it arrives in an
                // earlier response than the field definitions.
                filterCorporateFields(visibilityFields,data);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(String message, int errorCode) {

            }
        }).sendRequest();
    }
    // Keeps the corporate fields whose setting key matches a directory field and that the viewer may see
    private void filterCorporateFields(List<VisibilityFields> visibilityFields, List<DirectorySearch> directorySearch) {
                // Every visibility field is compared with every directory item. A field is added
                // once for each item it matches, so several matching items add the same field
                // several times.
                visibleCorporateFields = new ArrayList<>();
                for (int i = 0; i < visibilityFields.size(); i++) {
                    VisibilityFields visibilityField = visibilityFields.get(i);
                    for (int j = 0; j < directorySearch.size(); j++) {
                        DirectorySearch directorySearchItem = directorySearch.get(j);
                        // Both prefixes are removed before comparing. For example,
                        // "customProperties.size" and "customFields.size" both reduce to ".size"
                        // and so match.
                        if (visibilityField.getKey().startsWith("customProperties")) {
                            if (visibilityField.getKey().replace("customProperties", "").equals(directorySearchItem.key.replace("customFields",""))) {
                                // The two visibility checks exclude each other. Any visibility
                                // other than "Public", or "Member" for a non-member, adds nothing.
                                if (visibilityField.getVisibility().equals("Public")){
                                    visibleCorporateFields.add(visibilityField);
                                }
                                if (visibilityField.getVisibility().equals("Member") && isMember){
                                    visibleCorporateFields.add(visibilityField);
                                }
                            }
                        }else if(visibilityField.getKey().startsWith("formAnswers")){
                            // As in the individual filter, this is an exact match after removing
                            // "formAnswers.". "formAnswers.42" matches only directory id "42".
                            if (visibilityField.getKey().replace("formAnswers.","").equals(directorySearchItem.id)){
                                if (visibilityField.getVisibility().equals("Public")){
                                    visibleCorporateFields.add(visibilityField);
                                }
                                if (visibilityField.getVisibility().equals("Member") && isMember){
                                    visibleCorporateFields.add(visibilityField);
                                }
                            }
                        }else if (visibilityField.getKey().contains("address.country")){
                            // This is a containment test, not equality. For example,
                            // "address.country.code" matches the directory key "address.country"
                            // and also "address". The length check stops an empty directory key
                            // from matching, since every string contains the empty string.
                            if (visibilityField.getKey().contains(directorySearchItem.key)&&directorySearchItem.key.length()>0){
                                if (visibilityField.getVisibility().equals("Public")){
                                    visibleCorporateFields.add(visibilityField);
                                }
                                if (visibilityField.getVisibility().equals("Member") && isMember){
                                    visibleCorporateFields.add(visibilityField);
                                }
                            }

                        }else if(visibilityField.getKey().equals("industryCode")){
                            // The settings and the directory use different names for the same
                            // field, so this branch maps "industryCode" to the directory key
                            // "industry".
                            if (directorySearchItem.key.equals("industry")){
                                if (visibilityField.getVisibility().equals("Public")){
                                    visibleCorporateFields.add(visibilityField);
                                }
                                if (visibilityField.getVisibility().equals("Member") && isMember){
                                    visibleCorporateFields.add(visibilityField);
                                }
                            }
                        }else if(visibilityField.getKey().equals("companyWebsiteAddress")){
                            // The same kind of mapping: "companyWebsiteAddress" in the settings
                            // pairs with "website" in the directory.
                            if (directorySearchItem.key.equals("website")){
                                if (visibilityField.getVisibility().equals("Public")){
                                    visibleCorporateFields.add(visibilityField);
                                }
                                if (visibilityField.getVisibility().equals("Member") && isMember){
                                    visibleCorporateFields.add(visibilityField);
                                }
                            }
                        }else if(visibilityField.getKey().equals(directorySearchItem.key)) {
                             // Keys that no branch above handles need an exact key match.
                             if (visibilityField.getVisibility().equals("Public")){
                                visibleCorporateFields.add(visibilityField);
                                }
                            if (visibilityField.getVisibility().equals("Member") && isMember){
                                visibleCorporateFields.add(visibilityField);
                            }
                        }
                    }
                }
        // Rendering runs even when no field passed, in which case no rows are added and the
        // no-result text is shown.
        renderProfile(directorySearch);

    }

    /**
     * The individual counterpart of fetchCorporateDirectorySearch. It uses the application-form
     * request, and its callbacks for start and error are likewise empty.
     */
    private void fetchIndividualDirectorySearch(final List<VisibilityFields> visibilityFields){
        IndividualApplicationFormRequest.create(orgId, getActivity(), new ResponseCallback<List<DirectorySearch>>() {
            @Override
            public void onSuccess(List<DirectorySearch> data) {
                filterIndividualFields(visibilityFields,data);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(String message, int errorCode) {

            }
        }).enqueue();
    }

    // Keeps the individual fields whose setting key matches a directory field and that the viewer may see
    private void filterIndividualFields(List<VisibilityFields> visibilityFields, List<DirectorySearch> directorySearch) {
        // Unlike the corporate filter, the country branch here needs the exact key
        // "address.country.code". Several setting keys are mapped to differently named directory
        // keys: companyName to company, positionTitle to position, and industryCode to industry.
        visibleIndividualFields = new ArrayList<>();
        for (int i = 0; i < visibilityFields.size(); i++) {
            VisibilityFields visibilityField = visibilityFields.get(i);
            for (int j = 0; j < directorySearch.size(); j++) {
                DirectorySearch directorySearchItem = directorySearch.get(j);
                if (visibilityField.getKey().startsWith("customProperties")) {
                    if (visibilityField.getKey().replace("customProperties", "").equals(directorySearchItem.key.replace("customFields",""))) {
                        if (visibilityField.getVisibility().equals("Public")){
                            visibleIndividualFields.add(visibilityField);
                        }
                        if (visibilityField.getVisibility().equals("Member") && isMember){
                            visibleIndividualFields.add(visibilityField);
                        }
                    }
                }else if(visibilityField.getKey().startsWith("formAnswers")){
                    if (visibilityField.getKey().replace("formAnswers.","").equals(directorySearchItem.id)){
                        if (visibilityField.getVisibility().equals("Public")){
                            visibleIndividualFields.add(visibilityField);
                        }
                        if (visibilityField.getVisibility().equals("Member") && isMember){
                            visibleIndividualFields.add(visibilityField);
                        }
                    }
                }else if(visibilityField.getKey().equals("address.country.code")){
                   if(directorySearchItem.key.equals("address.country")){
                       if (visibilityField.getVisibility().equals("Public")){
                           visibleIndividualFields.add(visibilityField);
                       }
                       if (visibilityField.getVisibility().equals("Member") && isMember){
                           visibleIndividualFields.add(visibilityField);
                       }
                   }
                }else if(visibilityField.getKey().equals("companyName")){
                    if(directorySearchItem.key.equals("company")){
                        if (visibilityField.getVisibility().equals("Public")){
                            visibleIndividualFields.add(visibilityField);
                            // renderProfile reads this flag when deciding whether to keep the
                            // company row for individual profiles.
                            hasCompanyVisible = true;
                        }
                        if (visibilityField.getVisibility().equals("Member") && isMember){
                            // The same flag is set for a member viewer when the field is limited
                            // to members, so both paths that make the company row visible set it.
                            hasCompanyVisible = true;
                            visibleIndividualFields.add(visibilityField);
                        }
                    }
                }else if(visibilityField.getKey().equals("positionTitle")){
                    if(directorySearchItem.key.equals("position")){
                        if (visibilityField.getVisibility().equals("Public")){
                            visibleIndividualFields.add(visibilityField);
                        }
                        if (visibilityField.getVisibility().equals("Member") && isMember){
                            visibleIndividualFields.add(visibilityField);
                        }
                    }
                }else if(visibilityField.getKey().equals("industryCode")){
                    if(directorySearchItem.key.equals("industry")){
                        if (visibilityField.getVisibility().equals("Public")){
                            visibleIndividualFields.add(visibilityField);
                        }
                        if (visibilityField.getVisibility().equals("Member") && isMember){
                            visibleIndividualFields.add(visibilityField);
                        }
                    }
                }else if(visibilityField.getKey().equals("emailAddress")){
                    // emailAddress has the same name on both sides, so this branch gives the same
                    // result the exact-match fallback below would.
                    if(directorySearchItem.key.equals("emailAddress")){
                        if (visibilityField.getVisibility().equals("Public")){
                            visibleIndividualFields.add(visibilityField);
                        }
                        if (visibilityField.getVisibility().equals("Member") && isMember){
                            visibleIndividualFields.add(visibilityField);
                        }
                    }
                }else if(visibilityField.getKey().equals(directorySearchItem.key)) {
                    // Keys without a special mapping pass only on an exact match with a directory
                    // key.
                    if (visibilityField.getVisibility().equals("Public")){
                        visibleIndividualFields.add(visibilityField);
                    }
                    if (visibilityField.getVisibility().equals("Member") && isMember){
                        visibleIndividualFields.add(visibilityField);
                    }
                }
            }
        }
        // Receives the same directory list so that renderProfile can turn custom-property option
        // codes into titles.
        renderProfile(directorySearch);
    }

    private void renderProfile(List<DirectorySearch> directorySearches){
               // Responses can arrive after the fragment has been detached. The getString calls
               // below need an attached fragment, so rendering stops here in that case.
               if (!isAdded()) {
                   return;
               }
               try {
                   JSONObject rootObject;
                   // Corporate profiles use the top-level object; individual profiles use the
                   // nested "individualMember" object.
                   if (profileType == 0){
                       rootObject = new JSONObject(membership);
                   }else {
                       JSONObject membershipObject = new JSONObject(membership);
                      rootObject = membershipObject.optJSONObject("individualMember");
                   }
                   // The card becomes visible before any parsing. If parsing fails later, the card
                   // stays visible with no new rows.
                   membershipProfileCard.setVisibility(View.VISIBLE);

                   // The four lists set the display order: header rows such as company, position
                   // and industry, then address and contact values, then custom and form-answer
                   // rows, then the admin contact.
                   List<Option> options = new ArrayList<>();
                   List<Option> secondOptions = new ArrayList<>();
                   List<Option> customPropertiesOptions = new ArrayList<>();
                   List<Option> contactInfoOptions = new ArrayList<>();

                   Iterator keyList = rootObject.keys();
                   while (keyList.hasNext()) {
                       String key = (String) keyList.next();
                       // Each custom property becomes a row keyed and titled by its raw property
                       // name. Its displayed value comes from the directory definition that
                       // matches the name.
                       if(key.equals("customProperties")){
                           JSONObject customPropertiesObject = rootObject.optJSONObject("customProperties");
                           Iterator customKeyList = customPropertiesObject.keys();
                           while (customKeyList.hasNext()) {
                               Option item_option = new Option();
                               String customKey = (String) customKeyList.next();
                               item_option.key = customKey;
                               item_option.title = customKey;
                               String value = "";
                               // A definition matches when its key contains the property name or
                               // its title equals it. If none matches, value stays empty and the
                               // row is skipped when views are added.
                               for(int i=0;i<directorySearches.size();i++) {
                                   if ((directorySearches.get(i).key.contains(customKey)|| directorySearches.get(i).title.equals(customKey))) {
                                       if(directorySearches.get(i).type.equals("single_choice")){
                                          if(customPropertiesObject.optJSONObject(customKey)!=null) {
                                              // A single-choice property is stored as an object
                                              // holding an option code. The code is replaced by
                                              // the title of the option with that code, and if
                                              // several options share the code, the last one wins.
                                              String optionCode = customPropertiesObject.optJSONObject(customKey).optString("code");
                                              if(directorySearches.get(i).options!=null&&directorySearches.get(i).options.size()>0){
                                                  for(int m=0;m<directorySearches.get(i).options.size();m++){
                                                      if(optionCode.equals(directorySearches.get(i).options.get(m).code)){
                                                          value= directorySearches.get(i).options.get(m).title;
                                                      }
                                                  }
                                              }
                                          }
                                       }else if(directorySearches.get(i).type.equals("multiple_choice")){
                                            JSONArray jsonArray = customPropertiesObject.optJSONArray(customKey);
                                            // A multiple-choice property holds an array of code
                                            // objects, and their titles are joined with newlines.
                                            // For example, codes A then B, with titles Red and
                                            // Blue, give "Red\nBlue".
                                            for(int k=0;k<jsonArray.length();k++){
                                                String optionCode = jsonArray.getJSONObject(k).optString("code");
                                                if(directorySearches.get(i).options!=null&&directorySearches.get(i).options.size()>0){
                                                    for(int l=0;l<directorySearches.get(i).options.size();l++){
                                                        if (optionCode.equals(directorySearches.get(i).options.get(l).code)) {
                                                            if(k ==0){
                                                                value=directorySearches.get(i).options.get(l).title;
                                                            }else {
                                                                value=value+"\n"+directorySearches.get(i).options.get(l).title;
                                                            }
                                                        }
                                                     }
                                                }
                                            }
                                        }else {
                                           // Other field types show the stored value as plain
                                           // text.
                                           value = customPropertiesObject.optString(customKey);
                                       }
                                   }
                               }
                               item_option.code = value;
                               customPropertiesOptions.add(item_option);
                           }
                       }else if (isAdded()){
                           if (key.equals("company")||key.equals("companyName")) {
                               Option item_option = new Option();
                               item_option.key = key;
                               item_option.title = getString(R.string.profile_company);
                               item_option.code = rootObject.optString(key);
                               // Order 0, 1 and 2 are set only on these three header rows. The
                               // checks further down expect the company row at index 0 after
                               // sorting.
                               item_option.order = 0;
                               options.add(item_option);
                           }else if(key.equals("position")||key.equals("positionTitle")){
                               Option item_option = new Option();
                               item_option.key = key;
                               item_option.title = getString(R.string.profile_position);
                               item_option.code = rootObject.optString(key);
                               item_option.order = 1;
                               options.add(item_option);
                           }else if(key.equals("industryCode")){
                               Option item_option = new Option();
                               item_option.key = key;
                               item_option.title = getString(R.string.profile_industry);
                               String industryCode = rootObject.optString("industryCode");
                               // The stored industry code is shown as the name that AppPreferences
                               // returns for it.
                               item_option.code=AppPreferences.getInstance(activity).getIndustryName(industryCode);
                               item_option.order = 2;
                               options.add(item_option);
                           }else if(key.equals("address")){
                               // Unlike most reads here, getJSONObject throws when "address" is
                               // not an object, and the exception ends all rendering in the catch
                               // below.
                               JSONObject address_object = rootObject.getJSONObject(key);
                               Iterator address_keylist = address_object.keys();
                               while (address_keylist.hasNext()) {
                                   Option item_option = new Option();
                                   String address_key = (String) address_keylist.next();
                                   if (address_key.equals("cityName")) {
                                       // Address rows are keyed "address.<field>", for example
                                       // "address.cityName", so that they equal the visibility
                                       // keys during matching.
                                       item_option.key = key + "." + address_key;
                                       item_option.title = getString(R.string.profile_city);
                                       item_option.code = address_object.optString(address_key);
                                       secondOptions.add(item_option);
                                   } else if (address_key.equals("province")) {
                                       item_option.key = key + "." + address_key;
                                       item_option.title = getString(R.string.profile_province);
                                       item_option.code = address_object.optString(address_key);
                                       secondOptions.add(item_option);
                                   } else if (address_key.equals("zipCode")) {
                                       item_option.key = key + "." + address_key;
                                       item_option.title = getString(R.string.profile_zip_code);
                                       item_option.code = address_object.optString(address_key);
                                       secondOptions.add(item_option);
                                   } else if (address_key.equals("country")) {
                                       // The country key gets ".code" appended, giving
                                       // "address.country.code", the same string as the individual
                                       // visibility key.
                                       item_option.key = key + "." + address_key +".code";
                                       item_option.title = getString(R.string.profile_country);
                                       item_option.code = AppPreferences.getInstance(activity).getCountryName(address_object.optJSONObject(address_key).optString("code"));
                                       // A country code with no name in AppPreferences produces no
                                       // row at all.
                                       if (!item_option.code.isEmpty())
                                           secondOptions.add(item_option);
                                   } else if (address_key.equals("streetAddress")) {
                                       item_option.key = key + "." + address_key;
                                       item_option.title = getString(R.string.profile_address);
                                       item_option.code = address_object.optString(address_key);
                                       secondOptions.add(item_option);
                                   }
                               }
                           }else if(key.equals("emailAddress")){
                               Option item_option = new Option();
                               item_option.key =key;
                               item_option.title= getString(R.string.profile_email);
                               // Email, phone and fax are objects whose text is held under
                               // "value".
                               item_option.code = rootObject.optJSONObject(key).optString("value");
                               secondOptions.add(item_option);
                           }else if(key.equals("phone")){
                               Option item_option = new Option();
                               item_option.key =key;
                               item_option.title= getString(R.string.profile_phone);
                               item_option.code = rootObject.optJSONObject(key).optString("value");
                               secondOptions.add(item_option);
                           }else if(key.equals("fax")){
                               Option item_option = new Option();
                               item_option.key =key;
                               item_option.title= getString(R.string.profile_fax);
                               item_option.code = rootObject.optJSONObject(key).optString("value");
                               secondOptions.add(item_option);
                           }else if(key.equals("companyWebsiteAddress")||key.equals("website")){
                               Option item_option = new Option();
                               item_option.key =key;
                               item_option.title= getString(R.string.profile_website);
                               // The text is read from "companyWebsiteAddress" whichever of the
                               // two keys matched, so a profile that only has "website" gets an
                               // empty row, and empty rows are skipped.
                               item_option.code = rootObject.optString("companyWebsiteAddress");
                               secondOptions.add(item_option);
                           }else if(key.equals("formAnswers")){
                               // Form-answer options use the bare answer id as their key, with no
                               // "formAnswers." prefix. They reach the screen because the
                               // visibility key matches that id at the matching step.
                               JSONObject individualCustomObject =rootObject.optJSONObject("formAnswers");
                               Iterator item_keylist = individualCustomObject.keys();
                               while (item_keylist.hasNext()) {
                                   String individual_key = (String)item_keylist.next();
                                   JSONObject item_object = individualCustomObject.optJSONObject(individual_key);
                                   // Answer types are sorted into three groups: types without
                                   // "file" in their name, "file" and "multiple_file". Any other
                                   // type containing "file" produces no row.
                                   String item_type =item_object.optString("type");
                                   Option item_option = new Option();
                                   item_option.key=individual_key;
                                   // Titles are objects with localized variants, and CommonUtils
                                   // picks the one for the current context.
                                   item_option.title = CommonUtils.getLocalizedField(getActivity(),item_object.optJSONObject("title"));
                                   if (!item_type.contains("file")) {
                                       if (item_type.equals("multiple_choice")) {
                                           JSONArray item_title_array = item_object.optJSONArray("value");
                                           String title_value = "";
                                           // Multiple-choice answers join their localized option
                                           // titles with newlines, in the order of the array.
                                           for (int i = 0; i < item_title_array.length(); i++) {
                                               if (i == 0) {
                                                   title_value = CommonUtils.getLocalizedField(getActivity(),item_title_array.optJSONObject(i).optJSONObject("title"));
                                               } else {
                                                   title_value = title_value + "\n" + CommonUtils.getLocalizedField(getActivity(),item_title_array.optJSONObject(i).optJSONObject("title"));
                                               }
                                           }
                                           item_option.code = title_value;
                                       } else if (item_type.equals("single_choice")) {
                                           JSONObject item_title = item_object.optJSONObject("value");
                                           item_option.code = CommonUtils.getLocalizedField(getActivity(),item_title.optJSONObject("title"));
                                       } else {
                                           JSONObject value_object = item_object.optJSONObject("value");
                                           // Some answers nest a second object under "value". When
                                           // the value read as text contains both "value" and ":",
                                           // the inner value is used. For example,
                                           // {"value":{"value":"x"}} shows "x", while a plain
                                           // "hello" shows "hello".
                                           if (value_object.optString("value").contains("value")&&value_object.optString("value").contains(":")) {
                                               item_option.code = value_object.optJSONObject("value").optString("value");
                                           } else {
                                               item_option.code = value_object.optString("value");
                                           }
                                       }
                                       customPropertiesOptions.add(item_option);
                                   } else if(item_type.equals("file")){
                                       ArrayList<EventDocument>  addMessageDocuments= new ArrayList<>();
                                       EventDocument addDocument = new EventDocument();
                                       JSONObject document_object =item_object.optJSONObject("value");
                                       // A single file answer becomes a one-item document list.
                                       // The row shows the file name, and tapping it opens the
                                       // document.
                                       addDocument.id=document_object.optString("id");
                                       addDocument.name=document_object.optString("name");
                                       addDocument.url=document_object.optString("uri");
                                       addDocument.size=document_object.optLong("size");
                                       addMessageDocuments.add(addDocument);
                                       item_option.code = document_object.optString("name");
                                       item_option.documentList = addMessageDocuments;
                                       customPropertiesOptions.add(item_option);
                                   }else if(item_type.equals("multiple_file")){
                                        ArrayList<EventDocument>  addMessageDocuments= new ArrayList<>();
                                        JSONArray documents_array = item_object.optJSONArray("value");
                                        String item_title="";
                                        // Multiple file answers keep every document in the list,
                                        // and the row shows their names joined with newlines.
                                        for(int i=0;i<documents_array.length();i++){
                                            EventDocument addDocument = new EventDocument();
                                            JSONObject documentItem = documents_array.getJSONObject(i);
                                            addDocument.id = documentItem.optString("id");
                                            addDocument.name=documentItem.optString("name");
                                            addDocument.url=documentItem.optString("uri");
                                            addDocument.size=documentItem.optLong("size");
                                            addMessageDocuments.add(addDocument);
                                            if(i ==0){
                                                item_title=documentItem.optString("name");
                                            }else {
                                                item_title= item_title + "\n" + documentItem.optString("name");
                                            }
                                        }
                                       item_option.code=item_title;
                                       item_option.documentList=addMessageDocuments;
                                       customPropertiesOptions.add(item_option);
                                   }

                               }
                           }else if(key.equals("adminContact")){
                               Option item_option = new Option();
                               item_option.key = key;
                               item_option.title = getString(R.string.profile_admin_contact);
                               JSONObject admin_contact_object = rootObject.optJSONObject("adminContact");
                               // The contact row is added only when the admin contact object
                               // exists, so a missing object produces no row.
                               if(admin_contact_object!=null){
                                  String name = CommonUtils.joinNames(admin_contact_object.optString("givenName"), admin_contact_object.optString("familyName"));
                                   String admin_email="";
                                   String phone="";
                                   if(admin_contact_object.optJSONObject("emailAddress")!=null){
                                       admin_email =  admin_contact_object.optJSONObject("emailAddress").optString("value");
                                   }
                                   if(admin_contact_object.optJSONObject("phoneNumber")!=null){
                                       phone =  admin_contact_object.optJSONObject("phoneNumber").optString("value");
                                   }

                                   // The row text grows by parts. A name, an email and a phone
                                   // give "name \nemail \nphone". With a phone but no email, the
                                   // email slot stays empty between the separators.
                                   item_option.code = name;
                                   if(!admin_email.isEmpty()){
                                       item_option.code = name + " \n" + admin_email;
                                   }
                                   if(!phone.isEmpty()){
                                       item_option.code = name + " \n" + admin_email + " \n" + phone;
                                   }
                                   contactInfoOptions.add(item_option);
                               }
                           }
                       }
                   }
                   // Sorting first makes sure that index 0 holds the company row, if there is one,
                   // before it is checked.
                   Collections.sort(options);
                   // In contained mode the company row always shows the company argument: the
                   // existing row is overwritten, or a new one with order 0 is added. The second
                   // sort then moves that new row to the front.
                   if(isContained){
                       if(options.size()>0&&options.get(0).title.equals(getString(R.string.profile_company))){
                           options.get(0).code = company;
                       }else {
                           Option option = new Option();
                           option.key = "companyName";
                           option.title = getString(R.string.profile_company);
                           option.code=company;
                           option.order=0;
                           options.add(option);
                       }
                   }
                   Collections.sort(options);
                   // Individual profiles drop the company row unless the company field is visible
                   if(profileType != 0 && options!=null&& options.size()>0){
                       if(options.get(0).title.equals(getString(R.string.profile_company))){
                           if(!hasCompanyVisible){
                             options.remove(0);
                           }
                       }
                   }
                   // Header rows go in front of the address and contact rows. Custom rows and the
                   // admin contact follow at the end.
                   secondOptions.addAll(0,options);
                   secondOptions.addAll(customPropertiesOptions);
                   secondOptions.addAll(contactInfoOptions);
                   if(profileType == 0) {
                       // The outer loop follows the order of the visible fields, so rows appear in
                       // settings order, and within one field in the combined list order.
                       for (int i = 0; i < visibleCorporateFields.size(); i++) {
                           String key = visibleCorporateFields.get(i).getKey();
                           for (int j = 0; j < secondOptions.size(); j++) {
                               // A visible field matches an option when the keys are equal or the
                               // visibility key contains the option key. For example,
                               // "address.cityName" matches by equality, and "formAnswers.42"
                               // matches the bare answer key "42" once the prefix is added. A short option
                               // key can match several visible keys, and each match adds another
                               // row.
                               if (key.equals(secondOptions.get(j).key) || (key.startsWith("formAnswers.") ? key.equals("formAnswers." + secondOptions.get(j).key) : key.contains(secondOptions.get(j).key))) {
                                   // A new row view is inflated for every match, but it is added
                                   // only when its text is not empty, which is checked below.
                                   View view = LayoutInflater.from(activity).inflate(R.layout.item_profile_bottom, null);
                                   TextView tv_title = (TextView) view.findViewById(R.id.txt_profile_bottom_title);
                                   TextView tv_content = (TextView) view.findViewById(R.id.txt_profile_bottom_content);
                                   tv_title.setText(secondOptions.get(j).title);
                                   tv_content.setText(secondOptions.get(j).code);
                                   // The option is captured so that a tap on this row opens its
                                   // own documents.
                                   Option option = secondOptions.get(j);
                                   tv_content.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           // A tap on a row with no documents does nothing.
                                           // show_download_dialog is false, so documents open at
                                           // once without a confirmation dialog.
                                           if (option.documentList != null && option.documentList.size() > 0) {
                                               showDocuments(option.documentList, "", false);
                                           }
                                       }
                                   });
                                   // Empty values, such as unmatched custom properties, website
                                   // rows without text or an empty industry name, produce no view.
                                   if (secondOptions.get(j).code != null && !secondOptions.get(j).code.equals("")) {
                                       containerLayout.addView(view);
                                   }
                               }
                           }
                       }
                   }else {
                                 for (int i = 0; i < visibleIndividualFields.size(); i++) {
                                     String key = visibleIndividualFields.get(i).getKey();
                                     for (int j = 0; j < secondOptions.size(); j++) {
                                         // The matching test is the same as in the corporate
                                         // branch, applied to the individual visible fields.
                                         if (key.equals(secondOptions.get(j).key) || (key.startsWith("formAnswers.") ? key.equals("formAnswers." + secondOptions.get(j).key) : key.contains(secondOptions.get(j).key))) {
                                             View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_profile_bottom, null);
                                             TextView tv_title = (TextView) view.findViewById(R.id.txt_profile_bottom_title);
                                             TextView tv_content = (TextView) view.findViewById(R.id.txt_profile_bottom_content);
                                             LinearLayout details_company =(LinearLayout)view.findViewById(R.id.layout_member_of_this_company);
                                             // When the setting's company visibility is "Hide",
                                             // this whole block is skipped and the link layout
                                             // keeps the visibility given in the layout file.
                                             if(!membershipDirectorySetting.getVisibility().getCompany().equals("Hide")){
                                                 // Only the company row in contained mode shows the
                                                 // member-of-this-company link. Every other row hides
                                                 // it, so reused layouts do not show it by mistake.
                                                 if(secondOptions.get(j).title.equals(getString(R.string.profile_company))&&isContained){
                                                     details_company.setVisibility(View.VISIBLE);
                                                     details_company.setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             showMembershipInfoDialog();
                                                         }
                                                     });
                                                 }else {
                                                     details_company.setVisibility(View.GONE);
                                                 }
                                             }
                                             tv_title.setText(secondOptions.get(j).title);
                                             tv_content.setText(secondOptions.get(j).code);
                                             Option option = secondOptions.get(j);
                                             tv_content.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     if (option.documentList != null && option.documentList.size() > 0) {
                                                         showDocuments(option.documentList, "", false);
                                                     }
                                                 }
                                             });
                                             if (secondOptions.get(j).code != null && !secondOptions.get(j).code.equals("")) {
                                                 containerLayout.addView(view);
                                             }
                                         }
                                     }
                                 }
                       }
                   // Rows are appended to whatever the container already holds, and this method
                   // removes none. The no-result text shows only when the container ends up empty.
                   if(containerLayout.getChildCount()>0){
                       noResultText.setVisibility(View.GONE);
                       }else {
                      noResultText.setVisibility(View.VISIBLE);
                   }

               } catch (JSONException e) {
                   // A JSON error only logs the stack trace. Rows added before the failure stay,
                   // and the no-result text is not updated.
                   e.printStackTrace();
               }
    }
    /**
     * First step of the chain. Depending on profileType, it sends the corporate or the individual
     * visibility list on to the next request. The setting itself is not kept, and on error the
     * chain stops silently.
     */
    private void fetchDirectorySetting() {
        MembershipDirectorySettingRequest.create(orgId, getActivity(), new ResponseCallback<MembershipDirectorySetting>() {
            @Override
            public void onSuccess(MembershipDirectorySetting data) {
                if(profileType == 0){
                    fetchCorporateDirectorySearch(data.getCorporateFieldsVisibilityList());
                }else {
                    fetchIndividualDirectorySearch(data.getIndividualFieldsVisibility());
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(String message, int errorCode) {

            }
        }).enqueue();
    }
    /**
     * Opens DocumentActivity with the document list, the given id and an event id of 0, either at
     * once or after a yes/cancel confirmation. The only callers in this class pass an empty id and
     * no dialog.
     */
    private void showDocuments(final ArrayList<EventDocument> evnet_document,final String evnet_document_id,boolean show_download_dialog){
        if(show_download_dialog){
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.dialog_download_document_title));
            builder.setMessage(getString(R.string.dialog_download_document_content));
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The extras here are the same as in the direct branch below, so the two
                    // branches open the same screen.
                    Intent intent = new Intent(activity, DocumentActivity.class);
                    intent.putExtra("evnet_id", 0);
                    intent.putParcelableArrayListExtra("evnet_document", evnet_document);
                    intent.putExtra("evnet_document_id",evnet_document_id);
                    activity.startActivity(intent);
                }
            });
            builder.create().show();
        }
        else{
            Intent intent = new Intent(activity, DocumentActivity.class);
            intent.putExtra("evnet_id", 0);
            intent.putParcelableArrayListExtra("evnet_document", evnet_document);
            intent.putExtra("evnet_document_id",evnet_document_id);
            activity.startActivity(intent);
        }
    }
    private void showMembershipInfoDialog(){
        // A plain information dialog about belonging to the company. Its single OK button only
        // dismisses it.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.membership_profile_info_dialog_title));
        builder.setMessage(getString(R.string.membership_profile_info_dialog_content));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        builder.create().show();
    }
}

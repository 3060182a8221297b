/*
 * Robolectric tests that sign in as a seeded member, open the first community's membership
 * directory and check its companies page, its individuals page, the index-bar jump, the search
 * screen and a company's profile with its files and members. openDirectory takes the main screen
 * to the directory activity. page then polls the directory's fragment tree until a page of the
 * wanted type has a view. rows turns each attached row into the list of texts that the recursive
 * textsOf collects, so assertions compare plain string lists. Lists fill from asynchronous
 * requests, so every lookup waits through waitUntil, and the helpers run in order: directory,
 * page, list, rows.
 */
package com.sollerix.android.attendee.directory;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sollerix.android.attendee.AppTestCase;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.bean.MembershipDirectory;
import com.sollerix.android.attendee.ui.activities.DocumentActivity;
import com.sollerix.android.attendee.ui.activities.MembershipProfileActivity;
import com.sollerix.android.attendee.ui.membership.CompaniesDirectoryFragment;
import com.sollerix.android.attendee.ui.membership.IndividualsDirectoryFragment;
import com.sollerix.android.attendee.utils.AppPreferences;
import com.sollerix.android.attendee.utils.QuickIndexBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The membership directory of an organisation: its companies and individuals, search and entries. */
public class DirectoryTest extends AppTestCase {

    /** The user opens the directory of their first community from its card on the Communities tab. */
    private FragmentActivity openDirectory(String email) {
        Activity main = signIn(email, "password1");
        // Industry and country names come from the lists the main screen fetches.
        final AppPreferences prefs = AppPreferences.getInstance(main);
        // The directory rows show these names; the company row expects an industry label, for
        // example. Opening the directory before both lookups resolve could leave those labels
        // blank.
        waitUntil(() -> !prefs.getIndustryName("IT").isEmpty() && !prefs.getCountryName("CN").isEmpty());
        click(main, R.id.action_navigation_communities);
        final RecyclerView communities = (RecyclerView) main.findViewById(R.id.rv_memebership);
        waitUntil(() -> communities.getChildCount() > 0);
        // The first child is tapped, not a named community, so the directory under test is
        // whichever community the account lists first.
        communities.getChildAt(0).performClick();
        return next(main);
    }

    /**
     * The view of the directory's page of that type, once the settings have built the pages (the
     * children of the directory's container fragment).
     */
    private View page(final FragmentActivity directory, final Class<? extends Fragment> type) {
        // A one-element array lets the lambda store the found view, because a lambda can capture
        // only effectively final locals.
        final View[] page = new View[1];
        waitUntil(() -> {
            // The search goes two levels deep: the activity's fragments, then each one's child
            // fragments, which is where the directory pages live.
            for (Fragment container : directory.getSupportFragmentManager().getFragments()) {
                for (Fragment f : container.getChildFragmentManager().getFragments()) {
                    // A matching fragment overwrites the stored value even when its view is still
                    // null, so polling goes on until a match actually has a view; with several
                    // matches the last one iterated wins.
                    page[0] = type.isInstance(f) ? f.getView() : page[0];
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    /** Waits until the list has rows, then gives the texts of each row. */
    private List<List<String>> rows(final RecyclerView list) {
        // Only the children attached to the RecyclerView are read, meaning the rows laid out now
        // rather than the adapter's full data, so fixed indices assume the short list fits on
        // screen.
        waitUntil(() -> list.getChildCount() > 0);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(textsOf(list.getChildAt(i)));
        }
        return rows;
    }

    private static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE is skipped with its whole subtree, so hidden labels never
        // appear; the result is an empty list, never null.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty TextViews add nothing, and texts accumulate depth-first, so a row's list follows
        // layout order, for example name before subtitle.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private RecyclerView list(View page) {
        return (RecyclerView) page.findViewById(R.id.recyclerview_directory);
    }

    @Test
    public void companiesAndIndividualsAreListedFeaturedFirstThenByName() {
        FragmentActivity directory = openDirectory("mei.lin@example.com");
        View companies = page(directory, CompaniesDirectoryFragment.class);
        // Exactly one company row is expected: its name, then its industry label resolved from the
        // code waited for in openDirectory.
        assertEquals(Arrays.asList(Arrays.asList("Northwind Trading", "Information Technology")), rows(list(companies)));

        click(directory, R.id.btn_individuals_directory);
        final View individuals = page(directory, IndividualsDirectoryFragment.class);
        List<List<String>> rows = rows(list(individuals));
        // Rows are checked by index: the featured member must precede the member who is ranked
        // only by name.
        assertEquals(Arrays.asList("Tom Baker", "Sales Director at Northwind Trading"), rows.get(0));
        assertEquals(Arrays.asList("Mei Lin", "Product Manager at Northwind Trading"), rows.get(1));

        // The index bar's letter scrolls the list to the members under it.
        ((QuickIndexBar) individuals.findViewById(R.id.md_index_bar)).getOnLetterChangeListener().onLetterChanged("I");
        // The jump is seen when the last attached row becomes the member filed under I; that row
        // is bound only if the list really scrolled.
        waitUntil(() -> {
            RecyclerView list = list(individuals);
            return textsOf(list.getChildAt(list.getChildCount() - 1)).equals(Arrays.asList("Ken Ito", "Consultant at Ito Consulting"));
        });
        assertEquals("I", ((TextView) individuals.findViewById(R.id.txt_corporate_letter_index)).getText().toString());
    }

    @Test
    public void directoryWithBothListsHiddenIsNotAvailableAndInvitesToJoin() {
        FragmentActivity directory = openDirectory("sara.novak@example.com");
        // The dialog appears asynchronously, so the test waits for the latest dialog to be an
        // AlertDialog before casting it.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The membership directory is not available.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, directory.findViewById(R.id.row_buttons).getVisibility());
        assertEquals(View.VISIBLE, directory.findViewById(R.id.btn_join_membership).getVisibility());
    }

    @Test
    public void searchFindsMembersByNameAndOpensTheirProfile() {
        FragmentActivity directory = openDirectory("mei.lin@example.com");
        click(directory, R.id.btn_individuals_directory);
        View individuals = page(directory, IndividualsDirectoryFragment.class);
        // rows is called only for its wait, so the search button is pressed after the list has
        // loaded.
        rows(list(individuals));
        individuals.findViewById(R.id.btn_search_membership_directory).performClick();
        Activity search = next(directory);

        EditText box = (EditText) search.findViewById(R.id.et_search_directory);
        box.setText("ito");
        // Setting the text alone does not search; the IME_ACTION_SEARCH editor action triggers the
        // query.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.recycler_view_search_directory);
        assertEquals(Arrays.asList(Arrays.asList("Ken Ito", "Consultant at Ito Consulting")), rows(results));

        results.getChildAt(0).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(MembershipProfileActivity.class.getName(), intent.getComponent().getClassName());
        // The profile receives the whole entry as a Parcelable extra, and id 1404 ties it to the
        // seeded member the query matched.
        MembershipDirectory entry = intent.getParcelableExtra("membership_directory");
        assertEquals(1404, entry.id);

        // The same box is reused: a query with no match replaces the results with the empty-state
        // text.
        box.setText("nobody");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForText(search, "No results found");
    }

    @Test
    public void companyEntryShowsItsProfileFilesAndMembersWhoOpenTheirOwn() {
        FragmentActivity directory = openDirectory("mei.lin@example.com");
        View companies = page(directory, CompaniesDirectoryFragment.class);
        rows(list(companies));
        list(companies).getChildAt(0).performClick();
        Activity company = next(directory);
        // Waiting for the file name first means the files section is filled before texts collects
        // the screen once.
        waitForText(company, "northwind-brochure.txt");
        List<String> texts = texts(company);
        assertTrue(texts.containsAll(Arrays.asList("Northwind Trading", "Member since", "Information Technology", "88 Century Avenue",
                "Shanghai", "China", "https://northwind.example", "info@northwind.example", "Import and export of electronics.")));
        // Subscribing to an entry does nothing: the toolbar offers no such button.
        assertFalse(texts.contains(company.getString(R.string.home_subject_btn_subscribe)));

        // clickText returns false when nothing matches, so the assertion proves the file row was
        // actually tapped before the started intent is read.
        assertTrue(clickText(company.getWindow().getDecorView(), "northwind-brochure.txt"));
        Intent viewer = shadowOf(company).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), viewer.getComponent().getClassName());

        click(company, R.id.btn_member_list);
        final RecyclerView members = (RecyclerView) company.findViewById(R.id.recyclerview_members);
        List<List<String>> rows = rows(members);
        assertTrue(rows.get(0).contains("Mei Lin"));
        // Child 1 is the second member row; tapping it opens another profile activity on top of
        // the company screen.
        members.getChildAt(1).performClick();
        Activity tom = next(company);
        waitForText(tom, "Sales Director");
        assertTrue(texts(tom).contains("Northwind Trading"));
    }

    /**
     * Depth-first, this clicks the first TextView whose whole text equals the given text. Unlike
     * textsOf it does not skip invisible views, and it stops at the first match.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

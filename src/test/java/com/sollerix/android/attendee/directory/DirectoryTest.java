package com.sollerix.android.attendee.directory;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The membership directory of an organisation: its companies and individuals, search and entries. */
public class DirectoryTest extends AppTestCase {

    /** Mei opens the Riverside chamber's directory from its card on the Communities tab. */
    private FragmentActivity openDirectory() {
        Activity main = signIn("mei.lin@example.com", "password1");
        click(main, R.id.action_navigation_communities);
        final RecyclerView communities = (RecyclerView) main.findViewById(R.id.rv_memebership);
        waitUntil(() -> communities.getChildCount() > 0);
        communities.getChildAt(0).performClick();
        return next(main);
    }

    private static View page(FragmentActivity directory, Class<? extends Fragment> type) {
        for (Fragment f : directory.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Waits until the list has rows, then gives the texts of each row. */
    private List<List<String>> rows(final RecyclerView list) {
        waitUntil(() -> list.getChildCount() > 0);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(textsOf(list.getChildAt(i)));
        }
        return rows;
    }

    private static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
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
        FragmentActivity directory = openDirectory();
        View companies = page(directory, CompaniesDirectoryFragment.class);
        assertEquals(Arrays.asList(Arrays.asList("Northwind Trading")), rows(list(companies)));

        click(directory, R.id.btn_individuals_directory);
        View individuals = page(directory, IndividualsDirectoryFragment.class);
        List<List<String>> rows = rows(list(individuals));
        assertEquals(Arrays.asList("Tom Baker", "Sales Director at Northwind Trading"), rows.get(0));
        assertEquals(Arrays.asList("Mei Lin", "Product Manager at Northwind Trading"), rows.get(1));
        assertEquals(Arrays.asList("Ken Ito", "Consultant at Ito Consulting"), rows.get(2));
        assertEquals(3, rows.size());
    }

    @Test
    public void searchFindsMembersByNameAndOpensTheirProfile() {
        FragmentActivity directory = openDirectory();
        click(directory, R.id.btn_individuals_directory);
        View individuals = page(directory, IndividualsDirectoryFragment.class);
        rows(list(individuals));
        individuals.findViewById(R.id.btn_search_membership_directory).performClick();
        Activity search = next(directory);

        EditText box = (EditText) search.findViewById(R.id.et_search_directory);
        box.setText("ito");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.recycler_view_search_directory);
        assertEquals(Arrays.asList(Arrays.asList("Ken Ito", "Consultant at Ito Consulting")), rows(results));

        results.getChildAt(0).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(MembershipProfileActivity.class.getName(), intent.getComponent().getClassName());
        MembershipDirectory entry = intent.getParcelableExtra("membership_directory");
        assertEquals(1404, entry.id);

        box.setText("nobody");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForText(search, "No results found");
    }

    @Test
    public void companyEntryShowsItsProfileFilesAndMembersWhoOpenTheirOwn() {
        FragmentActivity directory = openDirectory();
        View companies = page(directory, CompaniesDirectoryFragment.class);
        rows(list(companies));
        list(companies).getChildAt(0).performClick();
        Activity company = next(directory);
        waitForText(company, "northwind-brochure.txt");
        List<String> texts = texts(company);
        assertTrue(texts.containsAll(Arrays.asList("Northwind Trading", "88 Century Avenue", "https://northwind.example",
                "Import and export of electronics.", "info@northwind.example")));

        assertTrue(clickText(company.getWindow().getDecorView(), "northwind-brochure.txt"));
        Intent viewer = shadowOf(company).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), viewer.getComponent().getClassName());

        click(company, R.id.btn_member_list);
        final RecyclerView members = (RecyclerView) company.findViewById(R.id.recyclerview_members);
        List<List<String>> rows = rows(members);
        assertTrue(rows.get(0).contains("Mei Lin"));
        members.getChildAt(1).performClick();
        Activity tom = next(company);
        waitForText(tom, "Sales Director");
        assertTrue(texts(tom).contains("Northwind Trading"));
    }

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

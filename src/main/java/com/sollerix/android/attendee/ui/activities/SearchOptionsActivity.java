/*
 * Reads the options, title and choice mode from the starting intent once in onCreate and hands
 * them to one OptionAdapter, which holds the checked state while the user taps. The Done handler
 * reads the options back from that same adapter, so the adapter field is the only state shared
 * between creation and the result.
 */
package com.sollerix.android.attendee.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.Option;
import com.sollerix.android.attendee.ui.adapters.OptionAdapter;

import java.util.ArrayList;

/**
 * The option picker: lists the options handed in under "search_option" (titled by "event_title"),
 * lets the user check them, one at a time when "is_single_choice" is "single", and on Done returns
 * them all, checked state included, under "choice_result". With nothing checked it hands back no
 * choice, so the caller keeps its value.
 */
public class SearchOptionsActivity extends BaseActivity {

    /**
     * Holds the options and their checked flags between onCreate and the Done handler.
     */
    private OptionAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_options;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("event_title");
        if (title != null) {
            setTitle(title);
        }
        ArrayList<Option> options = getIntent().getParcelableArrayListExtra("search_option");
        // Any value other than exactly "single", a missing extra included, gives multiple choice;
        // calling equals on the literal means a null extra needs no check.
        boolean singleChoice = "single".equals(getIntent().getStringExtra("is_single_choice"));
        adapter = new OptionAdapter(this, options, singleChoice);
        ((ListView) findViewById(R.id.lv_search_options)).setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done_black_icon, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done_black) {
            // The loop only tests whether at least one option is checked; on the first hit it puts
            // the whole list, unchecked entries too, into the result and breaks, so setResult runs
            // at most once.
            for (Option option : adapter.getOptions()) {
                if (option.isChecked) {
                    Intent data = new Intent();
                    data.putParcelableArrayListExtra("choice_result", adapter.getOptions());
                    setResult(RESULT_OK, data);
                    break;
                }
            }
            // Finishing without a setResult call leaves the default cancelled result, so the
            // caller gets no data.
            finish();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // The up arrow closes without a result, even when options were checked.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

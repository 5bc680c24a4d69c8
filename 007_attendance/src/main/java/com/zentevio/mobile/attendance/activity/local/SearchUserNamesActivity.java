/*
 * Offers name completion in an auto-complete field: each text change clears the suggestions and,
 * for non-blank trimmed input, starts a SearchUserNamesAsyncTask given this activity.
 * resetUserNames swaps in a new list of names.
 */
package com.zentevio.mobile.attendance.activity.local;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import com.zentevio.mobile.attendance.R;
import com.zentevio.mobile.attendance.custom.CustomAutoCompleteTextView;
import com.zentevio.mobile.attendance.task.SearchUserNamesAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity of search UserNames.
 * @see SearchUserNamesAsyncTask
 */
public class SearchUserNamesActivity extends Activity {
    private ArrayAdapter<String> adapter;
    private CustomAutoCompleteTextView nameTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_staff_name_search);

        nameTextView = (CustomAutoCompleteTextView) findViewById(R.id.att_staff_name_autoCompleteTextView);
        // A threshold of 1 lets suggestions show after a single typed character.
        nameTextView.setThreshold(1);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        nameTextView.setAdapter(adapter);

        nameTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //clear adapter
                adapter.clear();

                //trim character
                String txt = s.toString().trim();
                // Input that is blank after trimming, such as "  ", starts no search and leaves
                // the list empty.
                if (!txt.equals("")) {
                    //search matching names
                    SearchUserNamesAsyncTask sna = new SearchUserNamesAsyncTask(SearchUserNamesActivity.this);
                    sna.execute(txt);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Builds a fresh adapter over the given list and attaches it instead of filling the old one;
     * later clear() calls in the watcher then act on this new adapter.
     */
    public void resetUserNames(List<String> names) {
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, names);
        nameTextView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}

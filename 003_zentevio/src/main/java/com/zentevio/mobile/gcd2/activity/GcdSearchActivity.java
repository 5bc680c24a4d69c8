/*
 * Runs a file search screen: a search bar whose submitted text rebuilds the file list fragment
 * from the keywords and the fixed search kind. Choosing a file in that list either pops a
 * picture-download activity (for images) or hands the file to a local opener. Choosing a folder
 * stacks a new list for it over the hidden current one, on the back stack. All list fragments
 * share one container and one tag, which getCurrentFileListFrag uses to look them up.
 * initComponents must run first, because the listeners and the fragment transactions rely on the
 * views it looks up.
 */
package com.zentevio.mobile.gcd2.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd2.util.GcdConstants;
import com.zentevio.mobile.gcd2.util.ImageUtil;
import com.zentevio.mobile.gcd2.util.LocalOpenUtil;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GcdSearchActivity extends BaseLocalActivity implements View.OnClickListener, GcdFileListFrag.OnFileSelectedListener {

    private View                   searchBar              = null;
    private EditText               searchBarEdit          = null;
    private View                   searchBarClear         = null;
    private Button                 cancelBtn              = null;

    /**
     * Fixed at SEARCH and written under "kind" into the arguments of every list fragment this
     * activity creates.
     */
    private int kind                                      = GcdConstants.FileKind.SEARCH;


    //---------------------------------------------------------------------------//
    //* base
    //---------------------------------------------------------------------------//
    @Override
    protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
        initComponents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for the soft keyboard on every resume, so it returns after coming back from an
        // opened file as well as on first start.
        showInputMethod(searchBarEdit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Only the clear button reaches this listener; the cancel button has its own anonymous
        // listener.
        case R.id.gcd2SearchBarClear:
            searchBarEdit.setText("");
            searchBarClear.setVisibility(View.GONE);
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //---------------------------------------------------------------------------//
    //* face method
    //---------------------------------------------------------------------------//
    @Override
    public void onFileSelected(File file) {
        switch (file.getType()) {
        case File.FILE:
            openFile(file);
            break;
        case File.NORMAL_DIRECTORY:
            openDirectory(file);
            break;
        }
    }

    //---------------------------------------------------------------------------//
    //* interface
    //---------------------------------------------------------------------------//
    @Override
    public void toggleSearchBar(boolean isVisible) {
        // Visibility changes only when it differs from isShown(); since isShown() is also false
        // when an ancestor is hidden, such a bar is set VISIBLE anyway.
        if (searchBar != null && isVisible && ! searchBar.isShown()) {
            searchBar.setVisibility(View.VISIBLE);
        } else if (searchBar != null && ! isVisible && searchBar.isShown()) {
            searchBar.setVisibility(View.GONE);
        }
    }

    /**
     * Selection, edit-mode and folder-refresh callbacks from the list fragment do nothing on this
     * screen.
     */
    @Override public void doSelectedRefresh(List<Long> selectedFileIdList, Set<File> selectedFiles) {}
    @Override public void cancelEditMode() {}
    @Override public void invokeEditMode() {}
    @Override public void doFileListRefresh(File folder) {}

    //---------------------------------------------------------------------------//
    //* method
    //---------------------------------------------------------------------------//

    public GcdFileListFrag getCurrentFileListFrag() {
        // Returns null when no fragment has the tag; the cast assumes anything under that tag is a
        // GcdFileListFrag.
        return (GcdFileListFrag) getSupportFragmentManager().findFragmentByTag(GcdFileListFrag.TAG);
    }

    private void initComponents() {
        setContentView(R.layout.l_gcd2_search);
        // Drops the window background so that only the layout's own views paint the screen.
        getWindow().setBackgroundDrawable(null);

        searchBar = findViewById(R.id.gcd2ComponentSearchBar);
        searchBarEdit = (EditText) findViewById(R.id.gcd2SearchBarEdit);
        searchBarClear = findViewById(R.id.gcd2SearchBarClear);
        cancelBtn = (Button) findViewById(R.id.gcd2SearchBarBtnCancel);

        // Must follow the view lookups, since configEvent null-checks those fields before wiring
        // listeners.
        configEvent();

        // FileListFrag
        Fragment fileFrag = new GcdFileListFrag();
        Bundle bundle = new Bundle();
        // The first list gets only the kind and no keywords; later searches replace it.
        bundle.putInt("kind", kind);
        fileFrag.setArguments(bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.gcd2FileListFrag, fileFrag, GcdFileListFrag.TAG);
        ft.commit();

    }

    private void configEvent() {
        if (searchBarEdit != null) {
            searchBarEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Searches on the IME search action or on any key-down event, such as Enter on
                    // a hardware keyboard; either way focus is cleared, the keyboard hidden and
                    // true returned, so the editor action is always consumed.
                    if (EditorInfo.IME_ACTION_SEARCH == actionId || event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                        Bundle param = new Bundle();
                        // Appending "" turns the editable text into a plain String for the bundle.
                        param.putString("keywords", v.getText() + "");
                        doSearch(param);
                    }
                    v.clearFocus();
                    hideInputMethod(v);
                    searchBarEdit.setSelection(v.getText().length());
                    return true;
                }
            });

            searchBarEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Keeps the clear button shown only while the field holds text, so clearing
                    // the field also hides it.
                    if (searchBarEdit.getText().length() > 0) {
                        searchBarClear.setVisibility(View.VISIBLE);
                    } else {
                        searchBarClear.setVisibility(View.GONE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every edit and puts the cursor at the end, so even an edit in the
                    // middle moves the cursor there.
                    searchBarEdit.setSelection(s.length());
                }
            });
        }

        if (searchBarClear != null) {
            searchBarClear.setOnClickListener(this);
        }

        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gapiProcClose();
                }
            });
        }
    }

    /**
     * 调用搜索
     * @param param
     */
    public void doSearch(Bundle param) {

        String keywords = param.getString("keywords");
        // Blank input such as "   " starts no search, but non-blank keywords are passed on
        // untrimmed.
        if (keywords != null && !"".equals(keywords.trim())) {

            // Writes kind into the caller's bundle, which then becomes the new fragment's
            // arguments.
            param.putInt("kind", kind);
            Fragment fileFrag = new GcdFileListFrag();
            fileFrag.setArguments(param);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Uses replace without addToBackStack, so a new result list takes the previous one's
            // place and Back does not step through earlier searches.
            ft.replace(R.id.gcd2FileListFrag, fileFrag, GcdFileListFrag.TAG);
            ft.commit();
        }
    }

    private void openFile(File file) {

        // Images are recognised by file extension only.
        if (ImageUtil.isImage(file.getExtension())) {
            JSONObject messageBody = new JSONObject();
            try {
                JSONObject tempJO = new JSONObject();
                tempJO.put("name", file.getName());
                tempJO.put("size", file.getSize());
                // The URL is the download base followed by the file id, e.g. id 42 appends "42".
                tempJO.put("url", GcdConstants.URL.URL_GCD_DOWNLOAD_FILE + file.getId());
                messageBody.put("file", tempJO);
            } catch (JSONException e) {
                // A JSON failure is only logged here; the pop below still runs.
                Log.e(getLogTag(), "jsonObject put error");
            }

            IGcontext.ProcParam p = new IGcontext.ProcParam(PicDownloadLocalActivity.class.getName(), null,
                    messageBody, null, null);
            gapiSendMsgToProcPop(p);

        } else {
            try{
                // Any other file goes to LocalOpenUtil under the "gcd" key with its id as a
                // string; a JSONException from building the request shows a download-failed toast.
                LocalOpenUtil.doLocalOpen(this, "gcd", String.valueOf(file.getId()), LocalOpenUtil.genUrlForGcdFile(file.getId(), true));
            }catch(JSONException e){
                Toast.makeText(this, getString(R.string.gcd2_download_fail), Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void openDirectory(File file) {

        Fragment newFragment = new GcdFileListFrag();
        Bundle bundle = new Bundle();
        // pid carries the folder id, while kind stays SEARCH for the nested list.
        bundle.putLong("pid", file.getId());
        bundle.putInt("kind", kind);
        newFragment.setArguments(bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The first pair animates moving into the folder; the second pair plays when the back
        // stack pops.
        ft.setCustomAnimations(
                R.anim.enter_right_left,
                R.anim.exit_right_left,
                R.anim.enter_left_right,
                R.anim.exit_left_to_right);

        // Adding and hiding, instead of replacing, keeps the parent list and its state alive. The
        // fragment to hide is looked up before commit, so it is the one now on screen.
        // addToBackStack lets Back undo the add and the hide together.
        ft.add(R.id.gcd2FileListFrag, newFragment, GcdFileListFrag.TAG);
        ft.hide(getCurrentFileListFrag());
        ft.addToBackStack(null);
        ft.commit();
    }
}

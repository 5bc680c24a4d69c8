/*
 * Shows a form's HTML in a zoomable web view under a fixed header titled with the original-form
 * string. doOnCreate takes the HTML from the incoming message body, and initComponents then
 * commits the header and wraps the WebView in a DetailView loaded with that HTML. When no content
 * arrives, the web view is left without a DetailView.
 */
package com.zentevio.mobile.bpm.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.webkit.WebView;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.fragment.BpmHeaderFragment;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.library.component.detailview.DetailView;
import com.zentevio.mobile.library.component.detailview.WebViewCb;

import java.util.Map;

import org.json.JSONObject;

public class BpmBrowseOriginalFormActivity extends BaseActivity {

    /**
     * Key in the incoming message body that holds the form HTML.
     */
    public static final String ARG_FORM_CONTENT = "formContent";

    /**
     * Built at most once; the null check in initComponents keeps a repeat call from making a
     * second one.
     */
    private DetailView detailView = null;

    private WebView webView = null;

    /**
     * Stays null when the message body is null or when the key is missing or empty.
     */
    private String formContent = null;

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
        DebugUtil.logInfo(getLogTag(), "doOnCreate() | eventId: " + eventId + " | messageBody: " + messageBody);

        // optString returns an empty string for a missing key, so the isEmpty check covers both a
        // missing key and an empty value.
        if (messageBody != null && !TextUtils.isEmpty(messageBody.optString(ARG_FORM_CONTENT))) {
            formContent = messageBody.optString(ARG_FORM_CONTENT);
        }

        // Must run after formContent is set, because initComponents uses it to decide whether to
        // build the DetailView.
        this.initComponents();
    }

    private void initComponents() {
        // 设置布局
        setContentView(R.layout.l_bpm_browse_original_form);
        getWindow().setBackgroundDrawable(null);

        // 设置组件
        // header
        Bundle param = new Bundle();
        // Header flags: hide the add button, arrow, cancel and original-form buttons, and turn off
        // title clicks.
        param.putBoolean("hideAddBtn", true);
        param.putBoolean("cancelTitleClick", true);
        param.putBoolean("hideArrow", true);
        param.putBoolean("hideCancelBtn", true);
        param.putBoolean("hideBrowseOriginalFormBtn", true);
        param.putString("title", getResources().getString(R.string.originalForm));
        Fragment headerFrag = new BpmHeaderFragment();
        headerFrag.setArguments(param);

        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction fragTransactionTemp = fragMgr.beginTransaction();
        fragTransactionTemp.replace(R.id.bpmComponentHeaderFrag, headerFrag, "BpmHeaderFragment");
        fragTransactionTemp.commit();

        // webView
        webView = (WebView) findViewById(R.id.bpmBrowseOriginalFormWv);
        // With no content the DetailView is skipped. The options are filled in first and then
        // handed to the constructor all together.
        if (formContent != null && detailView == null) {
            DetailView.Options option = new DetailView.Options();
            option.activity = this;
            option.initHtml = formContent;
            option.webView = webView;
            option.webViewCb = new WebViewCb() {

                // Image clicks and refresh requests do nothing on this screen.
                @Override
                public void imgClick(DetailView arg0, Map<String, String> arg1) {
                }

                @Override
                public void doRefresh() {
                }

                @Override
                public void ready(DetailView detailView) {
                    // setInitialScale takes a percentage, and 1 asks for the smallest scale, so
                    // once the view is ready the form opens zoomed out as far as the WebView
                    // allows.
                    detailView.getWebView().setInitialScale(1);
                }
            };
            // Turns on zooming in the DetailView, so the user can zoom in from that starting
            // scale.
            option.zoom = true;
            detailView = new DetailView(option);
        }
    }

}

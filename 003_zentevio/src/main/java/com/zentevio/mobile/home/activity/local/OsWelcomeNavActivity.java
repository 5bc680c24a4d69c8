/*
 * Shows a paged welcome guide whose indicator follows the ViewPager, and hands off to
 * OsWelcomeActivity when the user flings left on the page at index 3. doOnCreate inflates the
 * layout, attaches the adapter, ties page changes to four radio buttons and routes the pager's
 * touches through a gesture detector. The detector's listener does the hand-off at most once. Back
 * is turned into an offline logout instead of the default finish.
 */
package com.zentevio.mobile.home.activity.local;

import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.home.adapter.OsWelcomeNavAdapter;
import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.mobileapp.framework.IGcontext;

import org.json.JSONObject;

/**
 * 欢迎引导页面, 包含四个子页面, 在最后一页左滑进入欢迎页
 */
public class OsWelcomeNavActivity extends BaseLocalActivity {

    /**
     * Set in doOnCreate and read later by the gesture listener to learn the current page, so the
     * listener relies on doOnCreate having run first.
     */
    private ViewPager osWelcomNavPager = null;

    @Override
    protected boolean isNeedHeartBeat() {
        return false;
    }

    @Override
    protected void detealUserChange() {
        // Logs the user change and does nothing else, so this screen stays open.
        Log.i(getLogTag(), this.getClass().getSimpleName()+"rec detealUserChange not close");
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String procName, JSONObject jsonObject) {
        setContentView(R.layout.l_os_welcome_nav);
        osWelcomNavPager = (ViewPager)findViewById(R.id.osWelcomNavPager);
        osWelcomNavPager.setAdapter(new OsWelcomeNavAdapter(getSupportFragmentManager(), this));
        osWelcomNavPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions 0 to 3 check the matching indicator button; any other position leaves
                // the checked button unchanged.
                switch (position) {
                    case 0:
                        ((RadioButton)findViewById(R.id.osWelcomNavRbtn0)).setChecked(true);
                        break;
                    case 1:
                        ((RadioButton)findViewById(R.id.osWelcomNavRbtn1)).setChecked(true);
                        break;
                    case 2:
                        ((RadioButton)findViewById(R.id.osWelcomNavRbtn2)).setChecked(true);
                        break;
                    case 3:
                        ((RadioButton)findViewById(R.id.osWelcomNavRbtn3)).setChecked(true);
                        break;
                }
            }
        });

        // Only one listener instance is created here, so its alreadyToWelcome flag covers the
        // whole life of this activity.
        final GestureDetectorCompat detector = new GestureDetectorCompat(this, new GestureListenerImpl());
        osWelcomNavPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }


    public class GestureListenerImpl implements GestureDetector.OnGestureListener {

        private boolean alreadyToWelcome = false;

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Acts only on a leftward fling (negative x velocity) while page index 3 is showing,
            // and only the first time. For example, velocityX -1200 on page 3 starts the switch,
            // while +1200, or any fling on page 2, does nothing.
            if (velocityX < 0 && osWelcomNavPager.getCurrentItem() == 3 && !alreadyToWelcome) {
                // Set before the deferred switch runs, so flings that arrive in the meantime do
                // not queue a second switch.
                this.alreadyToWelcome = true;
                // post runs the switch later on the UI thread, after the current touch dispatch
                // has returned.
                osWelcomNavPager.post(new Runnable() {
                    @Override
                    public void run() {
                        // Passes a ProcParam carrying OsWelcomeActivity's class name and four
                        // nulls to gapiSendMsgToProcFade, then calls gapiProcClose.
                        gapiSendMsgToProcFade(new IGcontext.ProcParam(OsWelcomeActivity.class.getName(), null, null, null, null));
                        gapiProcClose();
                    }
                });
            }

            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never finishes this screen the default way. It logs out
        // through LoginManager.logoutWithoutNetwork instead, and any exception from that is only
        // logged.
        try {
            LoginManager.getInstance().logoutWithoutNetwork(this);
        } catch (Exception e) {
            Log.e(getLogTag(), "", e);
        }
    }
}

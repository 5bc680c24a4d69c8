/*
 * Screen that hosts BoxListFragN so the user can pick a card filter, then returns that choice to
 * its caller. doOnCreate sets the layout, hides both footers, shows the slide-up header arrow, and
 * titles the header with the filter built from the incoming message, or with a StaffFriendFilter's
 * name when none results. The fragment calls fireFilter when a row is picked; tapping the title,
 * arrow or slide-up area closes without a result.
 */
package com.zentevio.mobile.contact.activity.local;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class BoxListActivity extends BaseLocalActivity implements View.OnClickListener, CardFilter.FireFilter {

  private Fragment box;
  public Set<Long> selectUsers = new HashSet<Long>();
  private TextView headerTitle;

  @Override
  protected void doOnCreate(Bundle savedInstanceState, String msgId, JSONObject messageBody) {
    setContentView(R.layout.l_contact_list);
    selectUsers = new HashSet<Long>();
    box = new BoxListFragN();
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(R.id.ui_content, box, BoxListFragN.TAG);
    ft.commit();

    findViewById(R.id.contactFooter).setVisibility(View.GONE);
    findViewById(R.id.MainFooter).setVisibility(View.GONE);

    ImageView header = (ImageView) findViewById(R.id.ui_title_arrow);
    header.setImageResource(R.drawable.ui_ico_arrow_south_title);
    header.setVisibility(View.VISIBLE);
    header.setOnClickListener(this);
    headerTitle = (TextView) findViewById(R.id.compomentHeaderTitle);
    headerTitle.setOnClickListener(this);
    View slideupLayout = findViewById(R.id.slideupLayout);
    slideupLayout.setVisibility(View.VISIBLE);
    slideupLayout.setOnClickListener(this);
    findViewById(R.id.slideupFrame).setVisibility(View.VISIBLE);
    findViewById(R.id.slideupBlock).setVisibility(View.INVISIBLE);
    ((ImageView) findViewById(R.id.slideup)).setVisibility(View.VISIBLE);

    View retBtn = findViewById(R.id.compomentHeaderLeftBtn);
    retBtn.setVisibility(View.INVISIBLE);
    if (retBtn != null) {
      retBtn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View checkV) {
          Log.i(getLogTag(), "close btn");
          gapiProcCloseSetAnim("android.R$anim.fade_in", "com.zentevio.mobile.R$anim.exit_down_to_up");
        }
      });
    }
    // A null result falls back to the staff/friend filter's name for the header title.
    CardFilter filter = CardFilterUtil.genCarfFilter(gapiGetLoginCtx(), messageBody);
    if (filter != null) {
      headerTitle.setText(filter.getName());
    } else {

      headerTitle.setText(new StaffFriendFilter(gapiGetLoginCtx()).getName());
    }
  }

  @Override
  public void fireFilter(CardFilter filter) {
    try {
      JSONObject messageBody = new JSONObject();
      // The filter writes its fields into the new object (for a BoxFilter: shouldConnected, type,
      // name and cardlst). That object is then passed to gapiExeJsonFunc with the initial message
      // body under "cb" before the screen closes.
      filter.toJsonObject(messageBody);
      gapiExeJsonFunc(gapiGetInitMessageBody(), "cb", messageBody);
      gapiProcClose();
    } catch (Exception e) {
      Log.e(getLogTag(), "", e);
    }
  }

  @Override
  public void onClick(View v) {
    // These three views close the screen without calling fireFilter, so no filter is sent back.
    if (v.getId() == R.id.compomentHeaderTitle || v.getId() == R.id.ui_title_arrow || v.getId() == R.id.slideupLayout) {
      gapiProcClose();
    }
  }
}

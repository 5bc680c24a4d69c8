/*
 * Hosts BoxSelFrag for one card. It copies cardId and userId from the message body into the
 * fragment's arguments, places the fragment in ui_content, and wires the header's back button to
 * close. The fragment reports the card's current boxes through onBoxesInit, which picks the header
 * title.
 */
package com.zentevio.mobile.contact.activity.local;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.contact.domain.Box;

import java.util.List;

import org.json.JSONObject;

/**
 * <p>Select Card Box
 * </p>
 *
 */
public class BoxSelActivity extends BaseLocalActivity implements BoxSelFrag.BoxSelFragNotify{
    private String TAG = BoxSelActivity.class.getSimpleName();
	
    private Fragment boxSelFrag;
    private TextView headerTitle;
    
	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		
    	setContentView(R.layout.l_contact_box_list);

        // A new fragment is made on each creation, and replace swaps out any fragment already in
        // ui_content.
        boxSelFrag = new BoxSelFrag();
        //初始化参数
        String cardid = messageBody.optString("cardId");
        String userid = messageBody.optString("userId");
        
        Bundle args = new Bundle();
        args.putString("cardId",cardid);
        args.putString("userId",userid);
        
        boxSelFrag.setArguments(args);


        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.ui_content, boxSelFrag, BoxSelFrag.TAG);
		ft.commit();

        this.headerTitle = (TextView) findViewById(R.id.compomentHeaderTitle);
		// This is the default title until the fragment reports the card's boxes.
		this.headerTitle.setText(R.string.contact_copyTo);
		
        View retBtn = findViewById(R.id.compomentHeaderLeftBtn);
        if (retBtn != null) {
        	retBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View checkV) {
					Log.i(getLogTag(), "close btn");
					gapiProcClose();
					
					return;
				}
			});
        }

	}

	@Override
	public void onBoxesInit(List<Box> initboxes) {	
		// An empty list shows the add-to-box title and any box shows the copy-to title; the list
		// must not be null.
		if (initboxes.size() > 0) {
			this.headerTitle.setText(R.string.contact_copyTo);
		} 
		else {
			this.headerTitle.setText(R.string.contact_addToCardBox);
		}
	}

}

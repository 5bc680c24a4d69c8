/*
 * Opens a screen that shows one contact card in a CardInfoFrag. doOnCreate builds a parameter map
 * from the message body, either from a card serialized under "card" or from ContactModel's cached
 * card for "userId", or both. It hands the map to the fragment before placing the fragment in the
 * content area. It then hides the header title, the arrow and both footers, and makes the left
 * header button close the screen.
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
import com.zentevio.mobile.contact.domain.Card;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.util.MobileJsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CardInfoActivity extends BaseLocalActivity implements
		View.OnClickListener {
	private TextView headerTitle;
	private Fragment cardInfo;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody) {
		this.setContentView(R.layout.l_contact_list);
		cardInfo = new CardInfoFrag();
		Map<String, Object> para = new HashMap<String, Object>();

		// With no message body, the fragment still receives an empty map.
		if (messageBody != null) {
			try {
				JSONObject cardJ = messageBody.optJSONObject("card");
				if (cardJ != null) {
					Card card = MobileJsonUtil.getGson().fromJson(
							cardJ.toString(), Card.class);
					para.put("card", card);
					para.put("cardId", card.getId());
					para.put("userId", card.getUserId());
				}
				// This runs after the "card" branch, so a positive userId overrides the userId
				// taken from the card, and a cached card for that id replaces both card and
				// cardId. Example: card JSON with id 5 and userId 10, plus userId 12, gives userId
				// 12; cardId stays 5 only when no cached card exists for 12. getLong throws when
				// "userId" is absent, which ends in the catch with whatever the card branch
				// already stored.
				Long userId = messageBody.getLong("userId");
				if (userId != null && userId > 0) {
					para.put("userId", userId);
					Card card = ContactModel.getInstance().getCards().getCardsUidMap().get(userId);
					if (card != null) {
						para.put("card", card);
						para.put("cardId", card.getId());
					}
				}
			} catch (Exception e) {
				Log.i(getLogTag(), "no card in");
			}
		}
		((CardInfoFrag) cardInfo).initPara(para);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.ui_content, cardInfo, CardInfoFrag.TAG);
		ft.commit();
		headerTitle = (TextView) findViewById(R.id.compomentHeaderTitle);
		this.headerTitle.setVisibility(View.GONE);
		View titleArrow = findViewById(R.id.ui_title_arrow);
		if (titleArrow != null) {
			titleArrow.setVisibility(View.GONE);
		}
		findViewById(R.id.contactFooter).setVisibility(View.GONE);
		findViewById(R.id.MainFooter).setVisibility(View.GONE);

		View retBtn = findViewById(R.id.compomentHeaderLeftBtn);
		if (retBtn != null) {
			retBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View checkV) {
					Log.i(getLogTag(), "close btn");
					gapiProcClose();
				}
			});
		}
	}


    @Override
    public void onClick(View v) {

    }
}

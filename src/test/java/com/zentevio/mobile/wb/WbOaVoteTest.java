package com.zentevio.mobile.wb;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.zentevio.mobile.R;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.wb2.detail.WbDetailActivity;
import com.zentevio.mobile.wb2.domain.oa.OaVotePollInfo;
import com.zentevio.mobile.wb2.model.oa.WbOaModel;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;

import java.util.List;

import org.junit.Test;

/** OA votes: a vote opened from the list is cast on its detail page and the server counts it. */
public class WbOaVoteTest extends WbTestSupport {

	@Test
	public void aVoteCastOnTheDetailPageIsCounted() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		tap(openWorkbench(main), "Team dinner");
		WbDetailActivity detail = launch(nextStarted(WbDetailActivity.class));
		waitUntil("the vote's options", () -> {
			ViewGroup items = (ViewGroup) detail.findViewById(R.id.wbDetailOaVoteItemsPan);
			return items != null && items.getChildCount() == 3;
		});
		pageReady((android.webkit.WebView) detail.findViewById(R.id.wbDetailOaContent));
		ViewGroup items = (ViewGroup) detail.findViewById(R.id.wbDetailOaVoteItemsPan);
		((RadioButton) items.getChildAt(1).findViewById(R.id.wbDetailOaVoteItemRadio)).performClick();
		View vote = detail.findViewById(R.id.wbDetailOaVoteBtn);
		waitUntil("the vote button", () -> vote.isEnabled());
		vote.performClick();

		final int[] counts = new int[3];
		waitUntil("the counted vote", () -> {
			WbOaModel.getInstance().oaVotePollInfoGet(record(detail).getWbDataId(), record(detail).getObjId(),
					new HcAsyncTaskPostExe<List<OaVotePollInfo>>() {
						@Override
						protected void ok(List<OaVotePollInfo> polls) {
							for (int i = 0; i < polls.size(); i++) {
								counts[i] = polls.get(i).getCount();
							}
						}
					});
			return counts[1] == 1;
		});
		assertEquals(0, counts[0]);
		assertEquals(0, counts[2]);
	}

	static com.zentevio.mobile.wb2.domain.WbRecord record(WbDetailActivity detail) {
		return ((com.zentevio.mobile.wb2.detail.oa.OaVoteDetailFrag.Options) detail.getCurRootFrag().getArguments()
				.getSerializable("options")).wbRecord;
	}
}

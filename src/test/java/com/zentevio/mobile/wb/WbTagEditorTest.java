/*
 * Covers the tag editor reached from the workbench list in edit mode. newTagForWeeklyReport ticks
 * one record, opens the editor and makes a tag named "Reports", and each test then confirms. One
 * test checks that a second tag with the same name is refused with a toast, and that the kept tag,
 * picked in the folder selector, lists only the ticked record. The other unticks the new tag
 * before confirming and checks on the server that the tag holds nothing.
 */
package com.zentevio.mobile.wb;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.wb2.group.GrpEditorActivity;
import com.zentevio.mobile.wb2.list.WbDataListFrag;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tag editor: a tag made in the editor for a record ticked in the list holds that record; its name is then taken. */
public class WbTagEditorTest extends WbTestSupport {

	@Test
	public void aNewTagHoldsTheTickedRecord() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		ListView list = openWorkbench(main);
		View tab = main.getFrag(WbDataListFrag.class).getView();
		GrpEditorActivity editor = newTagForWeeklyReport(main, tab, list);
		editor.findViewById(R.id.wbGrpNewGrp).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		((EditText) again.findViewById(R.id.uiConfirmContent)).setText("Reports");
		again.findViewById(R.id.uiConfirmOk).performClick();
		// The repeated name must be refused, with the latest toast carrying the already-exists
		// string.
		waitUntil("the name refused", () -> editor.getString(R.string.wb_grpAlreadyExist)
				.equals(ShadowToast.getTextOfLatestToast()));
		editor.findViewById(R.id.wbGrpConfirm).performClick();
		// Confirming leaves edit mode, which shows as the header's right button going back to the
		// edit label.
		waitUntil("the list out of edit mode", () -> main.getString(R.string.wb_btns_edit)
				.equals(((TextView) tab.findViewById(R.id.compomentHeaderRightBtn)).getText().toString()));

		tab.findViewById(R.id.compomentHeaderTitle).performClick();
		waitUntil("the tag in the folder selector", () -> withText(tab, "Reports") != null);
		((View) withText(tab, "Reports").getParent()).performClick();
		// The tag's folder must list exactly one record, the one ticked before the editor opened.
		waitUntil("the tag's records", () -> titles(list(main)).size() == 1);
		assertEquals("[Weekly report]", titles(list(main)).toString());
	}

	/** A new tag ticked off again before confirming does not hold the ticked record. */
	@Test
	public void aNewTagTickedOffHoldsNoRecord() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		ListView list = openWorkbench(main);
		View tab = main.getFrag(WbDataListFrag.class).getView();
		GrpEditorActivity editor = newTagForWeeklyReport(main, tab, list);
		ViewGroup tags = (ViewGroup) editor.findViewById(R.id.wbGrpSelfTagsVg);
		// The new tag is the last child of the own-tags group, and tapping it again unticks it.
		View newTag = tags.getChildAt(tags.getChildCount() - 1);
		newTag.performClick();
		editor.findViewById(R.id.wbGrpConfirm).performClick();
		waitUntil("the list out of edit mode", () -> main.getString(R.string.wb_btns_edit)
				.equals(((TextView) tab.findViewById(R.id.compomentHeaderRightBtn)).getText().toString()));
		// The new tag's view tag is used as the folder key for serverTitles, and an empty list
		// means the record was never added to it.
		assertEquals("[]", serverTitles((String) newTag.getTag()).toString());
	}

	/** Ticks "Weekly report" in edit mode and makes the tag "Reports" for it in the tag editor. */
	private GrpEditorActivity newTagForWeeklyReport(OsMainActivity main, View tab, ListView list) {
		// The header's right button enters edit mode, so the tap that follows ticks "Weekly
		// report".
		tab.findViewById(R.id.compomentHeaderRightBtn).performClick();
		tap(list, "Weekly report");
		withText(tab, main.getString(R.string.wb_btns_modifyGrp)).performClick();
		GrpEditorActivity editor = launch(nextStarted(GrpEditorActivity.class));
		waitUntil("the tag editor", () -> editor.gapiGetConcurrentInitHelper().isAllReady());
		editor.findViewById(R.id.wbGrpNewGrp).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.uiConfirmContent)).setText("Reports");
		name.findViewById(R.id.uiConfirmOk).performClick();
		// The tag is made only once its name shows among the editor's own tags.
		waitUntil("the new tag", () -> withText(editor.findViewById(R.id.wbGrpSelfTagsVg), "Reports") != null);
		return editor;
	}
}

package com.zentevio.mobile.crm;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zentevio.mobile.crm.list.CrmActivity;
import com.zentevio.mobile.crm.opp.OppActivity;
import com.zentevio.mobile.crm.record.RecordActivity;
import com.zentevio.mobile.crm.record.RecordModActivity;
import com.zentevio.mobile.gcd2.activity.LocalSelectorActivity;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** More CRM jobs from the app's start: attachments, the message screen, saved searches, pickers, the push service. */
public class CrmMoreTest extends CrmTestBase {

	/** A file from the phone, attached while writing a record, is uploaded and shows on the saved record. */
	@Test
	public void fileFromThePhoneIsAttachedToANewRecord() throws Exception {
		CrmActivity crm = openCrm();
		frag(crm, R.id.options).findViewById(R.id.opp).performClick();
		View opps = frag(crm, R.id.oppListFrag);
		await("opportunities", () -> shown(opps).contains("北辰门店系统"));
		tapRow(list(opps), "北辰门店系统");
		OppActivity opp = follow(OppActivity.class);
		View records = frag(opp, R.id.recordListFrag);
		await("records", () -> shown(records).contains("准备报价单"));

		opp.findViewById(R.id.detailHeaderHolder).findViewById(R.id.headerRightBtn).performClick();
		RecordModActivity write = follow(RecordModActivity.class);
		((EditText) frag(write, R.id.recordWordFrag).findViewById(R.id.value)).setText("发了报价单");
		write.findViewById(R.id.att).performClick();
		View att = frag(write, R.id.recordAttFrag);
		att.findViewById(R.id.footer).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uiUploadLocal).performClick();
		Intent toPicker = nextStarted(LocalSelectorActivity.class);
		File doc = new File(write.getFilesDir(), "quote.txt");
		FileUtils.writeStringToFile(doc, "price list", "UTF-8");
		JSONObject file = new JSONObject().put("name", "quote.txt").put("ext", ".txt").put("size", doc.length())
				.put("fullPath", doc.getAbsolutePath());
		write.gapiExeJsonFunc(new JSONObject(toPicker.getStringExtra("ipc.messageBody")), "select",
				new JSONObject().put("files", new JSONArray().put(file)));
		ViewGroup rows = (ViewGroup) att.findViewById(R.id.list);
		// the row takes the stored attachment's id once the backend has it
		await("stored", () -> rows.getChildCount() == 1 && rows.getChildAt(0).getTag(R.integer.ID) instanceof Long
				&& (Long) rows.getChildAt(0).getTag(R.integer.ID) > 0);

		write.findViewById(R.id.headerRightBtn).performClick();
		await("saved", () -> write.isFinishing());
		await("listed", () -> shown(records).contains("发了报价单"));
		tapRow(list(records), "发了报价单");
		RecordActivity record = follow(RecordActivity.class);
		View detail = frag(record, R.id.recordFrag);
		await("record", () -> shown(detail).contains("发了报价单"));
		assertTrue(shown(detail), shown(detail).contains("quote.txt"));
	}
}

package com.zentevio.mobile.epms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zentevio.mobile.commons.activity.local.FileDownloadActivity;
import com.zentevio.mobile.epms.newtask.NewTaskActivity;
import com.zentevio.mobile.epms.projectdetail.ProjectDetailActivity;
import com.zentevio.mobile.epms.running.EpmsActivity;
import com.zentevio.mobile.epms.task.TaskDetailActivity;
import com.zentevio.mobile.gcd2.activity.GcdSelectorActivity;
import com.zentevio.mobile.gcd2.activity.LocalSelectorActivity;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.stubs.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A task's attachments: one uploaded through the upload sheet, one opened and saved to the disk. */
public class EpmsAttachmentTest extends EpmsTestBase {

	static TaskDetailActivity openTask(EpmsActivity epms) {
		tap(epms.findViewById(R.id.dayFrag), "Design login screen");
		TaskDetailActivity td = launch(nextStarted(TaskDetailActivity.class));
		waitUntil("the task's attachments", () -> shown(td.findViewById(R.id.atts)).contains("mockup.pdf"));
		return td;
	}

	/** Whether a list under the view holds the disk file of that name. */
	static boolean lists(View v, String name) {
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				if (a.getItem(i) instanceof com.zentevio.mobile.gcd2.domain.File
						&& name.equals(((com.zentevio.mobile.gcd2.domain.File) a.getItem(i)).getName())) {
					return true;
				}
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (lists(((ViewGroup) v).getChildAt(i), name)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void fileUploadedFromTheTaskShowsInItsLaterList() throws Exception {
		EpmsActivity epms = openEpms();
		TaskDetailActivity td = openTask(epms);
		td.findViewById(R.id.btnAddAtt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uiUploadLocal).performClick();
		answerLocalPicker(td, "spec.txt", "login screen spec");
		View detail = td.findViewById(R.id.contentLayout);
		waitUntil("the upload's log", () -> shown(detail).contains("上传了附件"));
		td.finish();

		TaskDetailActivity again = openTask(epms);
		View atts = again.findViewById(R.id.atts);
		waitUntil("the uploaded file", () -> shown(atts).contains("spec.txt"));
	}

	/** An upload whose start the backend refuses leaves a row that the user deletes. */
	@Test
	public void refusedUploadRowIsDeleted() throws Exception {
		TaskDetailActivity td = openTask(openEpms());
		StubServer.get().on("/epms/breakPointUploadInitAction.json", req -> StubServer.fail(500, "no uploads now"));
		td.findViewById(R.id.btnAddAtt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uiUploadLocal).performClick();
		answerLocalPicker(td, "spec.txt", "login screen spec");
		waitUntil("the refusal", () -> "文件上传初始化失败".equals(ShadowToast.getTextOfLatestToast()));
		View atts = td.findViewById(R.id.atts);
		for (TextView t : textViews(atts, new ArrayList<TextView>())) {
			if (t.getText().toString().equals("spec.txt")) {
				((View) t.getParent()).findViewById(R.id.attchDel).performClick();
			}
		}
		assertFalse(shown(atts), shown(atts).contains("spec.txt"));
	}

	/** Two files picked at once in a new task's form both join its attachments. */
	@Test
	public void twoFilesPickedInTheNewTaskFormBothJoin() throws Exception {
		ProjectDetailActivity pd = EpmsProjectTest.openProject(openEpms(), "Mobile App");
		waitUntil("the + button", () -> pd.findViewById(R.id.headerRightBtn).getVisibility() == View.VISIBLE);
		pd.findViewById(R.id.headerRightBtn).performClick();
		NewTaskActivity nt = launch(nextStarted(NewTaskActivity.class));
		nt.findViewById(R.id.btnAddAtt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uiUploadLocal).performClick();
		Intent toPicker = nextStarted(LocalSelectorActivity.class);
		JSONArray files = new JSONArray();
		for (String name : new String[] { "a.txt", "b.txt" }) {
			File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
			Files.write(f.toPath(), name.getBytes("UTF-8"));
			files.put(new JSONObject().put("name", name).put("ext", ".txt").put("size", f.length()).put("fullPath", f.getAbsolutePath()));
		}
		nt.gapiExeJsonFunc(new JSONObject(toPicker.getStringExtra("ipc.messageBody")), "select", new JSONObject().put("files", files));
		View atts = nt.findViewById(R.id.atts);
		// a row in upload shows its progress
		waitUntil("both files sent", () -> shown(atts).contains("a.txt") && shown(atts).contains("b.txt") && !shown(atts).contains("%"));
	}

	@Test
	public void attachmentOpensAndIsSavedToTheDisk() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		TaskDetailActivity td = openTask(openEpms(main));
		tap(td.findViewById(R.id.atts), "mockup.pdf");
		FileDownloadActivity file = launch(nextStarted(FileDownloadActivity.class));
		file.findViewById(R.id.commonOpenBtn).performClick();
		assertEquals("%PDF-1.4 login screen mockup", viewedText());

		file.findViewById(R.id.commonToGcdBtn).performClick();
		Intent toFolder = nextStarted(GcdSelectorActivity.class);
		td.gapiExeJsonFunc(new JSONObject(toFolder.getStringExtra("ipc.messageBody")), "select",
				new JSONObject().put("folder", new JSONObject().put("id", 5001)));
		waitUntil("saved", () -> "已保存至一盘".equals(ShadowToast.getTextOfLatestToast()));
		main.findViewById(R.id.osFooterGcd).performClick();
		waitUntil("the saved file in the disk", () -> lists(main.getWindow().getDecorView(), "mockup.pdf"));
	}
}

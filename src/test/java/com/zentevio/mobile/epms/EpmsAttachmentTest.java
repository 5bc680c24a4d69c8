/*
 * Drives task-attachment flows through the screens against the stub server: uploading a local file
 * from a task's page, an upload the backend refuses, deleting a disk file while its copy is held
 * back, picking two local files at once in a new task's form, and opening an attachment and saving
 * it to the disk. openTask and lists are shared steps that other tests here build on. File pickers
 * are answered by handing a select result to gapiExeJsonFunc, together with the request body that
 * the picker's intent carries. Tests that replace a stub route call EpmsHandler.register
 * afterwards to put the default handlers back.
 */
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
import com.zentevio.stubs.server.EpmsHandler;
import com.zentevio.stubs.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A task's attachments: one uploaded through the upload sheet, one opened and saved to the disk. */
public class EpmsAttachmentTest extends EpmsTestBase {

	static TaskDetailActivity openTask(EpmsActivity epms) {
		// The task is reached from today's list on the main screen, so the caller needs an EPMS
		// screen that has finished loading.
		tap(epms.findViewById(R.id.dayFrag), "Design login screen");
		TaskDetailActivity td = launch(nextStarted(TaskDetailActivity.class));
		// Waiting for the attachment that the stub task already holds means the list has loaded
		// before the caller starts clicking in it.
		waitUntil("the task's attachments", () -> shown(td.findViewById(R.id.atts)).contains("mockup.pdf"));
		return td;
	}

	/** Whether a list under the view holds the disk file of that name. */
	static boolean lists(View v, String name) {
		// Only adapters whose items are disk-file domain objects are checked, and they are matched
		// by getName(), so text on some other row never counts as a hit.
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				if (a.getItem(i) instanceof com.zentevio.mobile.gcd2.domain.File
						&& name.equals(((com.zentevio.mobile.gcd2.domain.File) a.getItem(i)).getName())) {
					return true;
				}
			}
		}
		// The instanceof check sits in the loop condition, so a leaf view skips the loop and falls
		// through to false.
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
		// The add button opens a sheet, and its local-upload entry hands control to the local
		// picker that answerLocalPicker answers.
		td.findViewById(R.id.btnAddAtt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uiUploadLocal).performClick();
		answerLocalPicker(td, "spec.txt", "login screen spec");
		View detail = td.findViewById(R.id.contentLayout);
		// The log line shows once the upload has gone through, and the page is closed only after
		// that point.
		waitUntil("the upload's log", () -> shown(detail).contains("上传了附件"));
		td.finish();

		// A fresh detail screen loads the list again, so spec.txt can only come back from what the
		// server kept.
		TaskDetailActivity again = openTask(epms);
		View atts = again.findViewById(R.id.atts);
		waitUntil("the uploaded file", () -> shown(atts).contains("spec.txt"));
	}

	/** A file the backend refuses at the upload's start for a full disk: the notice shows and its row goes. */
	@Test
	public void fileRefusedForAFullDiskLeavesNoRow() throws Exception {
		TaskDetailActivity td = openTask(openEpms());
		// The init step answers with error 102008, and the app is expected to turn that code into
		// the full-disk toast.
		StubServer.get().on("/epms/breakPointUploadInitAction.json", req -> StubServer.fail(102008, "disk full"));
		td.findViewById(R.id.btnAddAtt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uiUploadLocal).performClick();
		answerLocalPicker(td, "spec.txt", "login screen spec");
		waitUntil("the full disk told", () -> ShadowToast.showedToast("一盘容量不足，"));
		// The default handlers go back before the final check, so later steps and tests get normal
		// answers again.
		EpmsHandler.register(StubServer.get());
		assertFalse(shown(td.findViewById(R.id.atts)).contains("spec.txt"));
	}

	/** A disk file deleted in a new task's form while the backend still copies it: its row goes at once. */
	@Test
	public void diskFileDeletedWhileCopiedGoes() throws Exception {
		NewTaskActivity nt = openNewTaskForm();
		// The latch holds the copy request's answer, which keeps the row in its copying state
		// while the test deletes it.
		CountDownLatch copying = new CountDownLatch(1);
		StubServer.get().on("/epms/ajax/copyFromGcdAttachment", req -> {
			copying.await();
			return StubServer.fail(500, "copied too late");
		});
		// openNewTaskForm leaves the upload sheet open, so its disk entry can be clicked here
		// directly.
		ShadowDialog.getLatestDialog().findViewById(R.id.uiUploadGcd).performClick();
		Intent toPicker = nextStarted(GcdSelectorActivity.class);
		// The id, name, extension and size describe one disk file, in the shape the select answer
		// gives to the form.
		JSONObject file = new JSONObject().put("id", 5003).put("name", "plan.txt").put("extension", ".txt").put("size", 32);
		nt.gapiExeJsonFunc(new JSONObject(toPicker.getStringExtra("ipc.messageBody")), "select",
				new JSONObject().put("selectedFiles", new JSONArray().put(file)));
		View atts = nt.findViewById(R.id.atts);
		try {
			waitUntil("the file in copy", () -> shown(atts).contains("plan.txt"));
			// A row is found by its name label, and its delete button is taken from that label's
			// parent view.
			for (TextView t : textViews(atts, new ArrayList<TextView>())) {
				if (t.getText().toString().equals("plan.txt")) {
					((View) t.getParent()).findViewById(R.id.attchDel).performClick();
				}
			}
			// The shown text doubles as the failure message, so a leftover row appears in the
			// report.
			assertFalse(shown(atts), shown(atts).contains("plan.txt"));
		} finally {
			// Releasing the latch in finally lets the held stub answer finish even when the
			// assertion fails, and it then ends as an error.
			copying.countDown();
			EpmsHandler.register(StubServer.get());
		}
	}

	/** Two files picked at once in a new task's form both join its attachments. */
	@Test
	public void twoFilesPickedInTheNewTaskFormBothJoin() throws Exception {
		NewTaskActivity nt = openNewTaskForm();
		ShadowDialog.getLatestDialog().findViewById(R.id.uiUploadLocal).performClick();
		Intent toPicker = nextStarted(LocalSelectorActivity.class);
		JSONArray files = new JSONArray();
		for (String name : new String[] { "a.txt", "b.txt" }) {
			// Real files in the app's files directory give fullPath something to read, and size is
			// taken from the file itself, for example 5 bytes for "a.txt".
			File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
			Files.write(f.toPath(), name.getBytes("UTF-8"));
			files.put(new JSONObject().put("name", name).put("ext", ".txt").put("size", f.length()).put("fullPath", f.getAbsolutePath()));
		}
		nt.gapiExeJsonFunc(new JSONObject(toPicker.getStringExtra("ipc.messageBody")), "select", new JSONObject().put("files", files));
		View atts = nt.findViewById(R.id.atts);
		// a row in upload shows its progress
		waitUntil("both files sent", () -> shown(atts).contains("a.txt") && shown(atts).contains("b.txt") && !shown(atts).contains("%"));
	}

	private NewTaskActivity openNewTaskForm() throws Exception {
		// The form is reached from the project's + button, which is clicked only once it shows.
		ProjectDetailActivity pd = EpmsProjectTest.openProject(openEpms(), "Mobile App");
		waitUntil("the + button", () -> pd.findViewById(R.id.headerRightBtn).getVisibility() == View.VISIBLE);
		pd.findViewById(R.id.headerRightBtn).performClick();
		NewTaskActivity nt = launch(nextStarted(NewTaskActivity.class));
		// The sheet this click opens is left showing for the callers that use its entries.
		nt.findViewById(R.id.btnAddAtt).performClick();
		return nt;
	}

	@Test
	public void attachmentOpensAndIsSavedToTheDisk() throws Exception {
		// The test logs in to the host's main screen because the disk tab it checks at the end
		// lives there.
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		TaskDetailActivity td = openTask(openEpms(main));
		tap(td.findViewById(R.id.atts), "mockup.pdf");
		FileDownloadActivity file = launch(nextStarted(FileDownloadActivity.class));
		file.findViewById(R.id.commonOpenBtn).performClick();
		// viewedText is compared with the stub attachment's content, which confirms that the
		// opened file is the one the server holds.
		assertEquals("%PDF-1.4 login screen mockup", viewedText());

		file.findViewById(R.id.commonToGcdBtn).performClick();
		Intent toFolder = nextStarted(GcdSelectorActivity.class);
		// The folder picker is answered through the task page with folder 5001, which is the save
		// target.
		td.gapiExeJsonFunc(new JSONObject(toFolder.getStringExtra("ipc.messageBody")), "select",
				new JSONObject().put("folder", new JSONObject().put("id", 5001)));
		waitUntil("saved", () -> "已保存至一盘".equals(ShadowToast.getTextOfLatestToast()));
		main.findViewById(R.id.osFooterGcd).performClick();
		// The whole window is searched, because the disk list sits somewhere under the main
		// screen's footer tab.
		waitUntil("the saved file in the disk", () -> lists(main.getWindow().getDecorView(), "mockup.pdf"));
	}
}

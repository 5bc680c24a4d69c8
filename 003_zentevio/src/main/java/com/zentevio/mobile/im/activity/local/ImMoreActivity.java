/*
 * Shows the settings screen for one chat topic. The topic arrives as JSON in the message body and
 * Gson turns it into a UserPartTopic. The participant grid is filled asynchronously through
 * ImMoreUsersAdapter. refreshOthers binds the header, the title editor, the exit button and the
 * chat-log link, and runs straight away without waiting for the participants. It runs again after
 * a successful rename, so those views are re-bound with the new title and fresh listeners.
 * setContentView must run before any view lookup, because every handler here finds its views in
 * that layout.
 */
package com.zentevio.mobile.im.activity.local;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.im.domain.GtalkUser;
import com.zentevio.mobile.im.domain.UserPartTopic;
import com.zentevio.mobile.im.model.ImModel;
import com.zentevio.mobile.library.component.ConfirmDlg;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ImMoreActivity extends BaseLocalActivity {
	/**
	 * Kept so the exit callback can call "exitTopicCb" on the same body that opened this screen.
	 */
	JSONObject messageBody = null;
	private GridView gtalkUsersView = null;
	private UserPartTopic userPartTopic;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		setContentView(R.layout.l_im_more);

		this.messageBody = messageBody;
		// Precondition: the body must carry a "userPartTopic" object. optJSONObject returns null
		// otherwise, and the toString call on the next line would then throw.
		JSONObject userPartTopicJ = messageBody.optJSONObject("userPartTopic");
		userPartTopic = MobileJsonUtil.getGson().fromJson(userPartTopicJ.toString(), UserPartTopic.class);

		// findViewById
		gtalkUsersView = (GridView) findViewById(R.id.imMoreGridView);

		// The result map is expected to hold the list under "gtalkUsers". Any exception while
		// building the grid is only logged, so the screen stays open with an empty grid.
		ImModel.getInstance().getGtalkUsersByTopicId(userPartTopic.getTopicId(), new HcAsyncTaskPostExe<Map<String, List<GtalkUser>>>() {
			@Override
			public void ok(Map<String, List<GtalkUser>> data) {
				List<GtalkUser> participators = data.get("gtalkUsers");
				try {
					refreshTopicUsers(userPartTopic, participators);
				} catch (Exception e) {
					Log.e(getLogTag(), "", e);
				}
			}
		});

		// Runs before the participant request returns, so the header and buttons work while the
		// grid is still loading.
		refreshOthers(userPartTopic);
	}

	/**
	 * Builds a themed rename dialog around the l_im_ui_confirm_edit layout and shows it before
	 * looking up its views. All lookups go through the inflated confirm layout, not the activity.
	 */
	private void genTopicEditDlg() {
		final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).create();

		RelativeLayout confirm = (RelativeLayout) getLayoutInflater().inflate(R.layout.l_im_ui_confirm_edit, null);
		dialog.setView(confirm, 0, 0, 0, 0);
		dialog.show();

		// title
		gapiFindTextView(R.id.imUiConfirmTitle, confirm).setText(R.string.im_labelChangeTopicName);

		final EditText imUiConfirmEdit = gapiFindEditText(R.id.imUiConfirmEdit, confirm);
		// Pre-fills the editor with the current title, so an unedited confirm counts as
		// "unchanged" below.
		imUiConfirmEdit.setText(userPartTopic.getTopicTitle());

		// cancel
		gapiFindTextView(R.id.imUiConfirmCancel, confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// confirm
		gapiFindTextView(R.id.imUiConfirmOk, confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming first means "  abc  " is sent and compared as "abc".
				final String value = StringUtils.trimToEmpty(imUiConfirmEdit.getText().toString());
				// Only the trimmed length counts: 21 characters shows the tip and leaves the
				// dialog open, while exactly 20 is accepted.
				if(value.length() > 20){
					Toast t = Toast.makeText(ImMoreActivity.this, R.string.im_tipTopicTitleLenLt20, Toast.LENGTH_SHORT);
					t.show();
				}else{
					// An unchanged title skips the server call but still closes the dialog.
					if(!StringUtils.equals(userPartTopic.getTopicTitle(), value)){
						ImModel.getInstance().updateTopicByTitle(userPartTopic.getTopicId(), value,
								new HcAsyncTaskPostExe<Map<String, JsonObject>>() {
							@Override
							public void ok(Map<String, JsonObject> data) {
								// The title is updated locally only after the server accepts. It
								// is the same trimmed value that was sent.
								userPartTopic.setTopicTitle(value);
								refreshOthers(userPartTopic);
							}
						});
					}
					// Closes right away without waiting for the server, so a failed update leaves
					// the old title on screen.
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Builds a new adapter on every call rather than changing the old one. A null participant list
	 * makes addAll throw, and the try block in the caller logs it.
	 */
	private void refreshTopicUsers(UserPartTopic userPartTopic, List<GtalkUser> participators) {
		ImMoreUsersAdapter imMoreUsersAdapter = new ImMoreUsersAdapter(this, userPartTopic);
		imMoreUsersAdapter.getGtalkUsers().addAll(participators);

		gtalkUsersView.setAdapter(imMoreUsersAdapter);
	}

	/**
	 * Called both at creation and after a rename. Each call replaces the click listeners, so
	 * earlier ones do not pile up.
	 */
	private void refreshOthers(final UserPartTopic userPartTopic) {
		TextView title = gapiFindTextView(R.id.compomentHeaderTitle, null);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.im_btns_more);

		findViewById(R.id.compomentHeaderRightBtn).setVisibility(View.GONE);
		findViewById(R.id.compomentHeaderLeftBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gapiProcClose();
			}
		});
		Button imMoreExitTopic = gapiFindButton(R.id.imMoreExitTopic, null);
		// When getPriv() is 1, the exit button and the title editor are hidden and
		// imMoreTopicTitle is not filled in.
		if(userPartTopic.getPriv().byteValue() == 1){
			imMoreExitTopic.setVisibility(View.GONE);
			findViewById(R.id.imMoreTitleEdit).setVisibility(View.GONE);
		}else{
			final TextView imMoreTopicTitle = gapiFindTextView(R.id.imMoreTopicTitle, null);
			imMoreTopicTitle.setText(userPartTopic.getTopicTitle());
			findViewById(R.id.imMoreTitleEdit).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog opens only when gapiLockAndChkBtn accepts the click.
					if (gapiLockAndChkBtn(v)) {
						genTopicEditDlg();
					}
				}
			});

			imMoreExitTopic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final ConfirmDlg dlg = ConfirmDlg.create(ImMoreActivity.this);
					dlg.setCancelListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg.dismiss();
						}
					})
					.setCancelText(getResources().getString(R.string.common_btns_cancel))
					.setContent(getResources().getString(R.string.im_tipCantRecMsgAfterExit))
					.setOkListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The confirm dialog is dismissed before the request. Only a
							// successful exit closes this screen and then reports back through
							// "exitTopicCb" with an empty JSON object.
							dlg.dismiss();
							ImModel.getInstance().exitTopic(userPartTopic.getTopicId(), new HcAsyncTaskPostExe<Map<String, JsonObject>>() {
								@Override
								public void ok(Map<String, JsonObject> data) {
									gapiProcClose();	
									gapiExeJsonFunc(messageBody, "exitTopicCb", new JSONObject());
								}
							});
						}
					})
					.setOkText(getResources().getString(R.string.common_btns_confirm))
					.show();
				}
			});
		}
		findViewById(R.id.imMoreNavChatLog).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(gapiLockAndChkBtn(v)){
					try {
						// A fresh body holding just the topic is passed to ImChatLogActivity; the
						// field of the same name is left untouched.
						JSONObject messageBody = new JSONObject();
						messageBody.put("userPartTopic", userPartTopic.toJSONObject());

						IGcontext.ProcParam procParam = new IGcontext.ProcParam(ImChatLogActivity.class.getName(), null, messageBody, null, null);
						gapiSendMsgToProc(procParam);
					} catch (Exception e) {
						Log.e(getLogTag(), "", e);
					}
				}
			}
		});
	}
}

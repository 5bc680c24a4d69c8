/*
 * Backs the participant grid with one cell per member plus a trailing "add" cell. The caller fills
 * the live list from getGtalkUsers before setting the adapter. A remove or an invite changes that
 * list and then calls notifyDataSetChanged. Each member cell loads its contact asynchronously and
 * uses the image view's tag to ignore results meant for a recycled cell. Who may remove members,
 * and what the add cell does, depend on the topic's creator, the logged-in uid and getPriv().
 */
package com.zentevio.mobile.im.activity.local;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.contact.domain.Card;
import com.zentevio.mobile.contact.domain.Contact;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.im.domain.GtalkUser;
import com.zentevio.mobile.im.domain.UserPartTopic;
import com.zentevio.mobile.im.model.ImModel;
import com.zentevio.mobile.im.model.ret.UpdateTopicByInviteData;
import com.zentevio.mobile.im.util.ImUtil;
import com.zentevio.mobile.library.component.ConfirmDlg;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobileapp.framework.BaseRunnalble;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ImMoreUsersAdapter extends BaseAdapter {
	/**
	 * The same list instance is handed out by getGtalkUsers and changed in place by the click
	 * handlers.
	 */
	private List<GtalkUser> gtalkUsers = new ArrayList<GtalkUser>();

	private LayoutInflater inflater = null;
	private BaseLocalActivity baseLocalActivity = null;
	private UserPartTopic userPartTopic;

	protected String getLogTag() {
		return "zentevio" + ":" + this.getClass().getSimpleName();
	}

	// viewtype 0 member
	// viewtype 1 new
	public ImMoreUsersAdapter(BaseLocalActivity baseLocalActivity,
			UserPartTopic userPartTopic) {
		this.baseLocalActivity = baseLocalActivity;
		this.inflater = LayoutInflater.from(baseLocalActivity);

		this.userPartTopic = userPartTopic;
	}

	public List<GtalkUser> getGtalkUsers() {
		return gtalkUsers;
	}

	// adapter methods
	@Override
	public int getCount() {
		// The extra cell is the add cell. For example, 3 members give 4 cells: positions 0 to 2
		// are members and 3 is the add cell.
		return gtalkUsers.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add position returns null, which getView uses to tell it apart from a member.
		return position == gtalkUsers.size() ? null : gtalkUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 marks only the last position, so the grid recycles add and member cells
		// separately.
		return position == gtalkUsers.size() ? 1 : 0;
	}

	/**
	 * Linear search by uid that returns null when no member matches. userId must be non-null
	 * because equals is called on it.
	 */
	private GtalkUser getGtalkUserById(Long userId) {
		if (gtalkUsers != null) {
			for (GtalkUser gtalkUser : gtalkUsers) {
				if (userId.equals(gtalkUser.getUid())) {
					return gtalkUser;
				}
			}
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.l_im_more_grid_item,
					parent, false);
		}

		final GtalkUser g = (GtalkUser) getItem(position);

		// The add cell (g null) is always bound again. A member cell is skipped only when
		// convertView's tag is already that same member object.
		if ((g == null || g != convertView.getTag())) {

			final ImageView imMoreGridItemImage = (ImageView) convertView
					.findViewById(R.id.imMoreGridItemImage);
			final TextView imMoreGridItemText = (TextView) convertView
					.findViewById(R.id.imMoreGridItemText);

			final View revV = convertView
					.findViewById(R.id.imMoreGridItemImageRev);

			final View creatorV = convertView
					.findViewById(R.id.imMoreGridItemImageCreater);

			switch (getItemViewType(position)) {
			case 0: {
				// The member is tagged on the image before the async load. The callback below
				// compares the tag so a cell reused for another member ignores the stale contact.
				imMoreGridItemImage.setTag(g);
				ContactModel.getInstance().getContactCache(null, g.getUid(),
						null, new AsyncTaskPostExe<Contact>() {
							@Override
							protected void onPostExecute(final Contact c) {
								if (imMoreGridItemImage.getTag() != g) {
									return;
								}
								// The avatar, the name and the profile-page click are all set only
								// from the loaded contact, not from the GtalkUser.
								baseLocalActivity.gapiSetThumbnail(
										c.getAvatarBig(), imMoreGridItemImage);
								imMoreGridItemText.setText(c.getName());

								imMoreGridItemImage
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												ImUtil.goToPersonPage(
														baseLocalActivity, v,
														c.getUserId());
											}
										});
							}
						});

				// The creator's own cell shows the creator badge. If the logged-in user is the
				// creator, every other cell shows the remove control. Anyone else sees neither.
				if (g.getUid().equals(userPartTopic.getTopicCreateUserId())) {
					creatorV.setVisibility(View.VISIBLE);
					revV.setVisibility(View.GONE);
				} else if (userPartTopic.getTopicCreateUserId().equals(
						baseLocalActivity.gapiGetLoginCtx().getUid())) {
					creatorV.setVisibility(View.GONE);
					revV.setVisibility(View.VISIBLE);

					revV.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// remove user

							final ConfirmDlg dlg = ConfirmDlg
									.create(baseLocalActivity);

							dlg.setCancelListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dlg.dismiss();
								}
							})
							.setCancelText(
									baseLocalActivity.getResources().getString(
											R.string.common_btns_cancel))
									.setContent(
											baseLocalActivity
											.getResources()
											.getString(
											R.string.im_tipOkToKickSomeoneTmpl,
											g.getName()))
											.setOkText(
													baseLocalActivity
													.getResources()
													.getString(
															R.string.common_btns_confirm))
															.setOkListener(
																	new OnClickListener() {
																		@Override
																		public void onClick(
																				View v) {
																			// The member leaves the local list and the grid
																			// before the request is sent. The server callback
																			// only calls super.ok, so the grid is not reloaded
																			// afterwards.
																			gtalkUsers
																			.remove(g);
																			notifyDataSetChanged();

																			// The removed uid goes in the argument after two
																			// nulls, while invites use the argument right after
																			// the topic id.
																			List<Long> d_userIds = new ArrayList<Long>();
																			d_userIds
																			.add(g.getUid());
																			dlg.dismiss();
																			ImModel.getInstance()
																			.updateTopicByInvite(
																					userPartTopic
																					.getTopicId(),
																					null,
																					null,
																					d_userIds,
																					null,
																					null,
																					new HcAsyncTaskPostExe<UpdateTopicByInviteData>() {
																						@Override
																						protected void ok(
																								UpdateTopicByInviteData data) {
																							super.ok(data);
																						}
																					});
																		}
																	}).show();
						}
					});
				} else {
					creatorV.setVisibility(View.GONE);
					revV.setVisibility(View.GONE);
				}
			}
			break;
			case 1: {
				// The add cell takes its icon and label from resources and puts its click listener
				// on the whole cell.
				imMoreGridItemImage.setImageDrawable(baseLocalActivity
						.getResources().getDrawable(R.drawable.im_ico_add_member));
				imMoreGridItemText.setText(R.string.im_btns_add);

				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (baseLocalActivity.gapiLockAndChkBtn(v)) {
							// When getPriv() is 1, a new topic is started from the member whose
							// uid is the topic's target user. That member may be null if it is not
							// in the list. Once that finishes, the screen reports "exitTopicCb" on
							// its initial body and closes, on the foreground thread.
							if (userPartTopic.getPriv().byteValue() == 1) {

								ImUtil.selectAndNewTopic(
										getGtalkUserById(userPartTopic
												.getTargetUserId()),
												baseLocalActivity,
												new AsyncTaskPostExe<Void>() {
													@Override
													protected void onPostExecute(
															Void t) {
														baseLocalActivity
														.gapiRunInForeground(new BaseRunnalble() {
															@Override
															public void doRun() {
																JSONObject imMoreMsgBody = baseLocalActivity
																		.gapiGetInitMessageBody();
																baseLocalActivity
																.gapiExeJsonFunc(
																		imMoreMsgBody,
																		"exitTopicCb",
																		null);
																baseLocalActivity
																.gapiProcClose();
															}
														});
													}
												});
							} else {
								// The current member uids are passed as both lists to the
								// selection page.
								List<Long> selectedUids = new ArrayList<Long>();

								for (GtalkUser gu : gtalkUsers) {
									selectedUids.add(gu.getUid());
								}

								ImUtil.goToPersonSelectPage(
										selectedUids,
										selectedUids,
										baseLocalActivity,
										new AsyncTaskPostExe<List<Card>>() {
											@Override
											protected void onPostExecute(
													List<Card> inviteCards) {
												List<Long> inviteUids = new ArrayList<Long>();
												if (inviteCards != null) {
													for (Card card : inviteCards) {
														inviteUids.add(card
																.getUserId());
													}
												}

												// The server is called only when at least one card
												// came back, so cancelling or picking nobody does
												// nothing.
												if (inviteCards != null && inviteCards.size() > 0) {
													ImModel.getInstance()
													.updateTopicByInvite(
															userPartTopic
															.getTopicId(),
															inviteUids,
															null,
															null,
															null,
															null,
															new HcAsyncTaskPostExe<UpdateTopicByInviteData>() {
																@Override
																public void ok(
																		UpdateTopicByInviteData data) {
																	if (data.getGtalkUsers() != null) {
																		for (GtalkUser toAdd : data
																				.getGtalkUsers()) {
																			// Members returned by the server are appended only
																			// if their uid is not already listed. For example, a
																			// reply of {1, 5} with 1 present adds only 5.
																			if (!isInGTalkUsers(toAdd
																					.getUid())) {
																				gtalkUsers
																				.add(toAdd);
																			}
																		}
																	}
																	notifyDataSetChanged();
																}
															});
												}
											}
										});
							}
						}
					}
				});
			}
			break;
			default:
				break;
			}
		}
		return convertView;
	}

	/**
	 * Returns on the first uid match. Each listed member must have a non-null uid.
	 */
	private boolean isInGTalkUsers(Long uid) {
		for (GtalkUser user : gtalkUsers) {
			if (user.getUid().equals(uid)) {
				return true;
			}
		}
		return false;
	}

}

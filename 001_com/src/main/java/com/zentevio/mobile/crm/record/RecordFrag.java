/*
 * Shows one CRM record's detail page: the linked client, contact, opportunity or deal, the creator
 * and assignee, the date, HTML content with inline images, the task deadline and done mark, the
 * address, image and file attachments, case boxes, and the comment thread. The host activity
 * supplies the record and its related objects through IRecord and IRecordProperties. onCreateView
 * binds the views and calls init, which fills them and asks RecordModel for the comments. The
 * results of that request and of later ones (add comment, delete comment, change task status)
 * return through onFetch, keyed by PostType, and business-level refusals return through ohterErr.
 * The comment input's tag holds the comment being replied to, and the reply action, the send and
 * the resets all share it.
 */
package com.zentevio.mobile.crm.record;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.BusinessLevelException;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.client.ClientActivity;
import com.zentevio.mobile.crm.contact.ContactActivity;
import com.zentevio.mobile.crm.deal.DealActivity;
import com.zentevio.mobile.crm.domain.CaseBox;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.Comment;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.domain.Record;
import com.zentevio.mobile.crm.domain.RecordAttachment;
import com.zentevio.mobile.crm.domain.UserInfo;
import com.zentevio.mobile.crm.opp.OppActivity;
import com.zentevio.mobile.library.component.URLImageParser;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.IGcontext.ProcParam;

import java.util.Date;

import junit.framework.Assert;

import org.apache.commons.lang.StringUtils;

/**
 * Acts as its own fetch listener for every RecordModel call it makes and as its own click listener
 * for the send button, the done mark, attachment views, comment rows and the assignee label.
 */
public class RecordFrag extends BaseFragment implements OnFetchListener, OnClickListener {

	/**
	 * Set in onCreateView so that anonymous listeners and init can pass this fragment as a click
	 * listener or fetch callback; it is null until the view is created.
	 */
	protected RecordFrag _this;

	private ScrollView scrollView;
	private ViewGroup submain;

	/**
	 * Kept from onCreateView so that onFetch can inflate comment rows when results arrive later.
	 */
	protected LayoutInflater inflater;
	// layout of this fragment
	protected ViewGroup layout;

	private ImageView manImg;
	private TextView creator;
	private TextView assigner;
	private TextView assignfor;
	private TextView time;
	private TextView content;
	private TextView loc;

	private TextView mFinish;
	private ImageView locIco;
	private ViewGroup nameWrap;
	private ViewGroup imgWrap;
	private ViewGroup attWrap;
	private TextView deadline;
	private TextView timeout;
	private TextView comment;
	private TextView mCaseboxTextView;
	private TextView mRelateTextView;
	private ViewGroup comments;
	private EditText discuss;
	private Button commit;

	/**
	 * Both fields hold the host activity, cast in onCreateView; a host that lacks either interface
	 * fails there with a ClassCastException.
	 */
	private IRecord mIrecord;
	private IRecordProperties mIRecordPro;
	
	/**
	 * Becomes true at the first LIST_COMMENT result, so the automatic scroll to the anchor happens
	 * at most once per fragment instance.
	 */
	private boolean anchored = false;

	/**
	 * The task status the last tap on the done mark replaced, put back when the server refuses the
	 * change.
	 */
	private Byte statusBeforeTap;

	/**
	 * Binds every view field before calling init, because init and later onFetch calls write into
	 * these fields.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_this = this;
		this.inflater = inflater;
		this.layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_record_detail, null);
		mIrecord = (IRecord) getBaseActivity();
		mIRecordPro = (IRecordProperties) getBaseActivity();
		scrollView = (ScrollView) layout.findViewById(R.id.main);
		submain = (ViewGroup) layout.findViewById(R.id.submain);
		mRelateTextView = (TextView) layout.findViewById(R.id.relate);
		manImg = (ImageView) layout.findViewById(R.id.manImg);
		creator = (TextView) layout.findViewById(R.id.creator);
		assigner = (TextView) layout.findViewById(R.id.assigner);
		assignfor = (TextView) layout.findViewById(R.id.assignfor);

		time = (TextView) layout.findViewById(R.id.time);
		content = (TextView) layout.findViewById(R.id.content);
		mFinish = (TextView) layout.findViewById(R.id.finish);
		loc = (TextView) layout.findViewById(R.id.loc);
		locIco = (ImageView) layout.findViewById(R.id.locIco);

		nameWrap = (ViewGroup) layout.findViewById(R.id.nameWrap);
		imgWrap = (ViewGroup) layout.findViewById(R.id.imgWrap);
		attWrap = (ViewGroup) layout.findViewById(R.id.attWrap);

		deadline = (TextView) layout.findViewById(R.id.deadline);
		timeout = (TextView) layout.findViewById(R.id.timeout);
		comment = (TextView) layout.findViewById(R.id.comment);
		mCaseboxTextView = (TextView) layout.findViewById(R.id.casebox);

		comments = (ViewGroup) layout.findViewById(R.id.comments);
		discuss = (EditText) layout.findViewById(R.id.discuss);

		commit = (Button) layout.findViewById(R.id.commit);
		commit.setOnClickListener(this);

		init();
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Drops focus and hides the keyboard so that returning to the page does not open the input
		// unasked.
		discuss.clearFocus();
		this.getBaseActivity().hideInputMethod(discuss);
	}

	/**
	 * Fills the views from the record returned by getRecord(null) and from the related objects,
	 * then requests the comments. It empties imgWrap before adding attachments, so calling it
	 * again on the same views does not duplicate attachment rows.
	 */
	protected void init() {
		Record record = this.mIrecord.getRecord(null);

		// The label stays hidden unless a linked object is found with an id. The first positive id
		// wins, in the order client, opportunity, deal; for example, a client id of 0 and an
		// opportunity id of 7 take the opportunity branch.
		mRelateTextView.setVisibility(View.GONE);

		if (record.getClientId() != null && record.getClientId() > 0) {
			final Client client = this.mIRecordPro.getClient();
			if (client != null && client.getId() != null) {
				// A client of type 0 is labelled as a contact and opens ContactActivity, and type
				// 1 is labelled as a client and opens ClientActivity; any other type leaves the
				// label hidden.
				if (client.getType().intValue() == 0) {
					mRelateTextView.setText(getString(R.string.contact) + getString(R.string.COLON) + client.getName());

					mRelateTextView.setVisibility(View.VISIBLE);

					mRelateTextView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent data = new Intent();
							// A failed putExtra is only logged, and the message is still sent
							// without that extra.
							try {
								data.putExtra("client", client);
							} catch (Exception e) {
								Log.e(getLogTag(), e.getMessage());
							}
							// Navigation goes through the activity's gapiSendMsgToProc, which
							// receives the target activity's class name and the intent.
							ProcParam p = new ProcParam(ContactActivity.class.getName(), data, null, null);
							getBaseActivity().gapiSendMsgToProc(p);
						}
					});

				} else if (client.getType().intValue() == 1) {
					mRelateTextView.setText(getString(R.string.CLIENT) + getString(R.string.COLON) + client.getName());

					mRelateTextView.setVisibility(View.VISIBLE);

					mRelateTextView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent data = new Intent();
							try {
								data.putExtra("client", client);
							} catch (Exception e) {
								Log.e(getLogTag(), e.getMessage());
							}
							ProcParam p = new ProcParam(ClientActivity.class.getName(), data, null, null);
							getBaseActivity().gapiSendMsgToProc(p);
						}
					});

				}
			}

		} else if (record.getOpportunityId() != null && record.getOpportunityId() > 0) {
			final Opportunity opp = this.mIRecordPro.getOpportunity();
			if (opp != null && opp.getId() != null) {
				mRelateTextView.setText(getString(R.string.OPPORTUNITY) + getString(R.string.COLON) + opp.getName());
				mRelateTextView.setVisibility(View.VISIBLE);

				mRelateTextView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						try {
							intent.putExtra("opp", opp);
						} catch (Exception e) {
							Log.e(getLogTag(), e.getMessage());
						}
						ProcParam p = new ProcParam(OppActivity.class.getName(), intent, null, null);
						getBaseActivity().gapiSendMsgToProc(p);
					}
				});
			}

		} else if (record.getDealId() != null && record.getDealId() > 0) {
			final Deal deal = this.mIRecordPro.getDeal();
			if (deal != null && deal.getId() != null) {
				mRelateTextView.setText(getString(R.string.deal) + getString(R.string.COLON) + deal.getName());
				mRelateTextView.setVisibility(View.VISIBLE);

				mRelateTextView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						try {
							intent.putExtra("deal", deal);
						} catch (Exception e) {
							Log.e(getLogTag(), e.getMessage());
						}
						ProcParam p = new ProcParam(DealActivity.class.getName(), intent, null, null);
						getBaseActivity().gapiSendMsgToProc(p);
					}
				});

			}

		}
		// The creator's contact supplies the avatar and the tap target that opens that contact,
		// and its name is read again below when the creator is not the current user.
		final UserInfo user = CrmModel.getInstance().getContact(record.getCreateUid());
		ThumbnailUtil.getInstance().loadImageByUrl(user.getAvatarSmall(), manImg);

		manImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				RecordFrag.this.getBaseActivity().openContact(user);
			}
		});

		// The uid objects are compared with equals, so the values are compared; the current user
		// is shown as ME.
		if (record.getCreateUid().equals(CrmModel.getInstance().getUid())) {
			creator.setText(getString(R.string.ME));
		} else {
			UserInfo cinfo = CrmModel.getInstance().getContact(record.getCreateUid());
			creator.setText(cinfo.getName());
		}

		// The assignee shows only when the uid is set and CrmModel knows that contact. Otherwise
		// the label and its joining text are hidden but keep their space. The contact goes into
		// the OBJECT tag, which the last branch of onClick reads to open it.
		if (record.getAssignerUid() != null && CrmModel.getInstance().getContact(record.getAssignerUid()) != null) {
			UserInfo ainfo = CrmModel.getInstance().getContact(record.getAssignerUid());
			if (record.getAssignerUid().equals(CrmModel.getInstance().getUid())) {
				assigner.setText(getString(R.string.ME));
			} else {
				assigner.setText(ainfo.getName());
			}
			assigner.setTag(R.integer.OBJECT, ainfo);
			assigner.setOnClickListener(_this);
		} else {
			assignfor.setVisibility(View.INVISIBLE);
			assigner.setVisibility(View.INVISIBLE);
		}
		// A record that has never been updated shows its creation date instead.
		Date updateDate = record.getUpdateDate();
		if (record.getUpdateDate() == null) {
			updateDate = record.getCreateDate();
		}
		time.setText(CrmConstants.formatDate(updateDate));

		if (!StringUtils.isEmpty(record.getContent())) {
			// parseSrc rewrites the HTML before it is rendered. URLImageParser loads inline images
			// in the background, and its callback invalidates the text view so each loaded image
			// gets drawn.
			String authedHtml = CrmConstants.parseSrc(record.getContent());
			URLImageParser urlImageParser = new URLImageParser(getBaseActivity(), new AsyncTaskPostExe<BitmapDrawable>() {
				@Override
				protected void onPostExecute(BitmapDrawable t) {
					content.invalidate();
				}
			});
			content.setText(Html.fromHtml(authedHtml, urlImageParser, null));
		}

		if (record.getDeadlineDate() != null) {
			deadline.setText(getString(R.string.deadline) + getString(R.string.COLON) + DateFormat.format("yyyy-MM-dd kk:mm", record.getDeadlineDate()));
			if (record.getTaskStatus().equals((byte) 2)) {
			}
		}
		// The listener is set for every record type, but the mark is visible only for tasks, and
		// onClick limits toggling to the assignee.
		mFinish.setOnClickListener(this);
		// type 1 is a task
		if (record.getType().equals((byte) 1)) {

			// Status 2 shows the timeout marker. Below, status 1 shows the done icon and any other
			// status shows the not-done icon.
			if (record.getTaskStatus().equals((byte) 2)) {
				timeout.setVisibility(View.VISIBLE);

			} else {
				timeout.setVisibility(View.INVISIBLE);
			}
			mFinish.setVisibility(View.VISIBLE);
			deadline.setVisibility(View.VISIBLE);
			if (this.mIrecord.getRecord(null).getTaskStatus().equals((byte) 1)) {
				Drawable finished = getBaseActivity().getResources().getDrawable(R.drawable.crm_ico_done_true);
				mFinish.setCompoundDrawablesWithIntrinsicBounds(finished, null, null, null);
			} else {
				Drawable finished = getBaseActivity().getResources().getDrawable(R.drawable.crm_ico_done_false);
				mFinish.setCompoundDrawablesWithIntrinsicBounds(finished, null, null, null);

			}

		} else {
			deadline.setVisibility(View.GONE);
			mFinish.setVisibility(View.INVISIBLE);
		}

		// The address text and its icon are shown or removed together, depending on whether the
		// address is empty.
		if (StringUtils.isNotEmpty(record.getRecordAddress())) {
			loc.setText(record.getRecordAddress());
			loc.setVisibility(View.VISIBLE);
			locIco.setVisibility(View.VISIBLE);
		} else {
			loc.setVisibility(View.GONE);
			locIco.setVisibility(View.GONE);
		}

		// group is the current image row. A new row is inflated when there is none yet or when the
		// current one already holds four; for example, six images give rows of 4 and 2.
		ViewGroup group = null;
		imgWrap.removeAllViews();
		if (this.mIRecordPro.getAttachments() != null) {
			// images, at most four per row
			for (RecordAttachment att : this.mIRecordPro.getAttachments()) {
				// Type 0 attachments are images shown as thumbnails. Each carries the attachment
				// in its default tag and IMAGE in its TYPE tag, and onClick uses both to open it
				// as an image.
				if (att.getType().intValue() == 0) {
					if (group == null) {
						group = (ViewGroup) inflater.inflate(R.layout.l_crmm_record_detail_images, imgWrap, false);
						imgWrap.addView(group);
					} else if (group.getChildCount() >= 4) {
						group = (ViewGroup) inflater.inflate(R.layout.l_crmm_record_detail_images, imgWrap, false);
						imgWrap.addView(group);
					}
					ImageView image = (ImageView) inflater.inflate(R.layout.l_crmm_record_detail_image, group, false);
					group.addView(image);
					String url = CrmConstants.genUrlForGcdThumbFile(att.getFileId());
					ThumbnailUtil.getInstance().loadImageByUrl(url, image);
					image.setOnClickListener(this);
					image.setTag(att);
					image.setTag(R.integer.TYPE, getString(R.string.IMAGE));
				}
			}

			// other attachments
			for (RecordAttachment att : this.mIRecordPro.getAttachments()) {
				// Each type 1 attachment becomes its own row, showing the name, the formatted size
				// and an icon chosen by file suffix. The rows are tagged ATT so onClick opens them
				// as files, and they are added to imgWrap after all the image rows.
				if (att.getType().intValue() == 1) {
					group = (ViewGroup) inflater.inflate(R.layout.l_crmm_record_detail_att, group, false);
					imgWrap.addView(group);
					ImageView image = (ImageView) group.findViewById(R.id.image);
					TextView name = (TextView) group.findViewById(R.id.name);
					TextView size = (TextView) group.findViewById(R.id.size);
					name.setText(att.getFileName());
					size.setText(CrmConstants.computeAttachmentSize(att.getFileSize().longValue()));
					image.setImageDrawable(getBaseActivity().getResources().getDrawable(CrmConstants.getImgIcon(att.getFileSuffix())));

					group.setOnClickListener(this);
					group.setTag(att);
					group.setTag(R.integer.TYPE, getString(R.string.ATT));
				}

			}
		}

		if (this.mIRecordPro.getCaseBoxes() != null) {
			// Joins the case box names into one line, with a fixed prefix before the first name
			// and " |" between names; for example, boxes A and B give the prefix followed by "A
			// |B". A null list leaves the label unchanged.
			StringBuilder boxsb = new StringBuilder();
			for (CaseBox box : this.mIRecordPro.getCaseBoxes()) {
				if (boxsb.length() == 0) {
					boxsb.append("\u5f52\u7eb3: ");
				} else {
					boxsb.append(" |");
				}
				boxsb.append(box.getName());
			}
			mCaseboxTextView.setText(boxsb.toString());
		}

		// The comment list is requested last, and the answer arrives in onFetch as LIST_COMMENT.
		RecordModel.getInstance().listCommentByRecordId(record.getId(), this);
	}

	// VIEW MODEL FETCH LISTENER
	@Override
	public void onFetch(final int posttypeOrdinal, final Object obj) {
		// Turns the ordinal back into a PostType and branches on it. Each branch casts obj to the
		// result type of its request, so a mismatched pair would fail with a ClassCastException.
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (posttype == PostType.LIST_COMMENT) {
			final ListComment listcomment = (ListComment) obj;

			// A null or empty list leaves both the count label and the rows unchanged. Otherwise
			// the count shows the size of the fetched list.
			if (listcomment.list != null && listcomment.list.size() > 0) {
				comment.setText(String.valueOf(listcomment.list.size()));

				for (Comment comment : listcomment.list) {
					// init runs again when the record is reloaded, so a comment already listed is skipped.
					boolean listed = false;
					for (int i = 0; i < comments.getChildCount(); i++) {
						// Compares ids with the Comment that each existing row holds in its
						// default tag; both paths that add rows set that tag.
						listed |= comment.getId().equals(((Comment) comments.getChildAt(i).getTag()).getId());
					}
					if (listed) {
						continue;
					}
					// Fetched comments are appended in list order, while a newly posted comment is
					// inserted at the top in the COMMENT branch.
					ViewGroup group = (ViewGroup) inflater.inflate(R.layout.l_crmm_comment, comments, false);
					group.setTag(R.integer.TYPE, getString(R.string.COMMENT));
					group.setTag(comment);
					TextView creator = (TextView) group.findViewById(R.id.creator);
					TextView assignfor = (TextView) group.findViewById(R.id.assignfor);
					TextView commentor = (TextView) group.findViewById(R.id.commentor);
					TextView time = (TextView) group.findViewById(R.id.time);
					final TextView comm = (TextView) group.findViewById(R.id.comment);
					ImageView man = (ImageView) group.findViewById(R.id.man);
					final UserInfo cuser = CrmModel.getInstance().getContact(comment.getCreatorUid());
					// A comment with a commentCreatorUid is a reply, so both names and the joining
					// text are shown. A uid with no known contact is shown as its raw number.
					if (comment.getCommentCreatorUid() != null) {
						final UserInfo muser = CrmModel.getInstance().getContact(comment.getCommentCreatorUid());
						assignfor.setVisibility(View.VISIBLE);
						creator.setVisibility(View.VISIBLE);
						commentor.setVisibility(View.VISIBLE);
						if (cuser != null) {
							creator.setText(cuser.getName());
						} else {
							creator.setText(String.valueOf(comment.getCreatorUid()));
						}
						if (muser != null) {
							commentor.setText(muser.getName());
						} else {
							commentor.setText(String.valueOf(comment.getCommentCreatorUid()));
						}
					} else {
						creator.setVisibility(View.VISIBLE);
						if (cuser != null) {
							creator.setText(cuser.getName());
						} else {
							creator.setText(String.valueOf(comment.getCreatorUid()));
						}
					}
					time.setText(CrmConstants.formatDate(comment.getCreateDate()));
					if (!StringUtils.isEmpty(comment.getContent())) {
						String authedHtml = CrmConstants.parseSrc(comment.getContent());
						URLImageParser urlImageParser = new URLImageParser(RecordFrag.this.getBaseActivity(), new AsyncTaskPostExe<BitmapDrawable>() {
							@Override
							protected void onPostExecute(BitmapDrawable t) {
								comm.invalidate();
							}
						});
						comm.setText(Html.fromHtml(authedHtml, urlImageParser, null));
					}
					if (cuser != null) {
						ThumbnailUtil.getInstance().loadImageByUrl(cuser.getAvatarSmall(), man);
						man.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								RecordFrag.this.getBaseActivity().openContact(cuser);
							}
						});
					}
					comments.addView(group);
					// A tap on the row reaches onClick through the COMMENT type tag and opens the
					// action sheet.
					group.setOnClickListener(_this);
				}
			}
			
			// scroll to the requested part once, after the comments are laid out
			if (!anchored) {
				// Set before the scroll is scheduled, so later LIST_COMMENT results do not scroll
				// again.
				anchored = true;
				int y = 0;
				// The host must be a RecordActivity. An empty anchor or "content" targets the log
				// view, "comment" targets log2, and "casebox" targets 100 pixels above log2. Any
				// other value leaves y at 0, the top of the page.
				String anchorComponent = ((RecordActivity) this.getBaseActivity()).mAnchorComponent;
				if (StringUtils.isEmpty(anchorComponent) || "content".equals(anchorComponent)) {
					y = submain.findViewById(R.id.log).getTop();
				} else if ("comment".equals(anchorComponent)) {
					y = submain.findViewById(R.id.log2).getTop();
				} else if ("casebox".equals(anchorComponent)) {
					y = submain.findViewById(R.id.log2).getTop() - 100;
				}

				final int sy = y; 
				// The target y is worked out now; only the scroll waits, sleeping one second on a
				// background thread and then scrolling on the main thread in onPostExecute.
				AsyncTask<Object, Object, Object> at = new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... obj) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ie) {
							Log.i(getTag(), ie.toString());
						}
						return null;
					}

					protected void onProgressUpdate(Object obj) {
					}

					@Override
					protected void onPostExecute(Object result) {
						scrollView.scrollTo(0, sy);
					}
				};
				at.execute(null, null, null);
			}
		} else if (posttype == PostType.COMMENT) {
			// A newly posted comment is inserted at index 0, and the count is then taken from the
			// number of rows now on the page rather than from a fetched list.
			Comment comment = ((AddComment) obj).comment;
			ViewGroup group = (ViewGroup) inflater.inflate(R.layout.l_crmm_comment, comments, false);
			group.setTag(R.integer.TYPE, getString(R.string.COMMENT));
			group.setTag(comment);
			TextView creator = (TextView) group.findViewById(R.id.creator);
			TextView assignfor = (TextView) group.findViewById(R.id.assignfor);
			TextView commentor = (TextView) group.findViewById(R.id.commentor);
			TextView time = (TextView) group.findViewById(R.id.time);
			final TextView comm = (TextView) group.findViewById(R.id.comment);
			ImageView man = (ImageView) group.findViewById(R.id.man);
			UserInfo cuser = CrmModel.getInstance().getContact(comment.getCreatorUid());
			if (comment.getCommentCreatorUid() != null) {
				UserInfo muser = CrmModel.getInstance().getContact(comment.getCommentCreatorUid());
				assignfor.setVisibility(View.VISIBLE);
				creator.setVisibility(View.VISIBLE);
				commentor.setVisibility(View.VISIBLE);
				if (cuser != null) {
					creator.setText(cuser.getName());
				} else {
					creator.setText(String.valueOf(comment.getCreatorUid()));
				}
				if (muser != null) {
					commentor.setText(muser.getName());
				} else {
					commentor.setText(String.valueOf(comment.getCommentCreatorUid()));
				}
			} else {
				creator.setVisibility(View.VISIBLE);
				if (cuser != null) {
					creator.setText(cuser.getName());
				} else {
					creator.setText(String.valueOf(comment.getCreatorUid()));
				}
			}

			time.setText(DateFormat.format("yyyy-MM-dd kk:mm", comment.getCreateDate()));
			if (!StringUtils.isEmpty(comment.getContent())) {

				String authedHtml = CrmConstants.parseSrc(comment.getContent());
				URLImageParser urlImageParser = new URLImageParser(RecordFrag.this.getBaseActivity(), new AsyncTaskPostExe<BitmapDrawable>() {
					@Override
					protected void onPostExecute(BitmapDrawable t) {
						comm.invalidate();
					}
				});
				comm.setText(Html.fromHtml(authedHtml, urlImageParser, null));
			}
			if (cuser != null) {
				ThumbnailUtil.getInstance().loadImageByUrl(cuser.getAvatarSmall(), man);
				final UserInfo cuser_man = cuser;
				man.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						RecordFrag.this.getBaseActivity().openContact(cuser_man);
					}
				});
			}
			comments.addView(group, 0);
			this.comment.setText(String.valueOf(comments.getChildCount()));

			group.setOnClickListener(_this);
		} else if (posttype == PostType.CHANGE_RECORD) {
			// The server's copy of the record decides the status. The local record takes that
			// value, the done icon is redrawn to match it, and a saved toast is shown.
			LoadRecord loadrecord = (LoadRecord) obj;
			Record back = loadrecord.task;
			this.mIrecord.getRecord(null).setTaskStatus(back.getTaskStatus());

			if (this.mIrecord.getRecord(null).getTaskStatus().equals((byte) 1)) {
				Drawable finished = getBaseActivity().getResources().getDrawable(R.drawable.crm_ico_done_true);
				mFinish.setCompoundDrawablesWithIntrinsicBounds(finished, null, null, null);
			} else {
				Drawable finished = getBaseActivity().getResources().getDrawable(R.drawable.crm_ico_done_false);
				mFinish.setCompoundDrawablesWithIntrinsicBounds(finished, null, null, null);
			}
			Toast.makeText(getBaseActivity(), getString(R.string.SAVED), Toast.LENGTH_LONG).show();
		} else if (posttype == PostType.DEL_COMMENT) {
			// Takes the deleted comment off the page and counts the comments left.
			Long id = ((AddComment) obj).comment.getId();
			// Stops at the first row whose Comment has the deleted id; if no row matches, nothing
			// changes.
			for (int i = 0; i < comments.getChildCount(); i++) {
				if (id.equals(((Comment) comments.getChildAt(i).getTag()).getId())) {
					comments.removeViewAt(i);
					comment.setText(String.valueOf(comments.getChildCount()));
					break;
				}
			}
		}
	}

	protected void construct() {

	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		// Only BusinessLevelException failures are handled, keyed by the request type they carry;
		// other exceptions are ignored here.
		if (e instanceof BusinessLevelException) {
			BusinessLevelException be = (BusinessLevelException) e;
			if (be.getPosttype() == PostType.CHANGE_RECORD) {
				// Restores the status saved when the done mark was tapped, undoing the optimistic
				// change made in onClick.
				this.mIrecord.getRecord(null).setTaskStatus(statusBeforeTap);
			} else if (be.getPosttype() == PostType.COMMENT) {
				// The unsent text goes back into the input, unless the user has typed anew since.
				if (StringUtils.isEmpty(discuss.getText().toString())) {
					this.discuss.setText(be.getMessage());
				}
			}
		}
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {

	}

	@Override
	public void onClick(final View view) {
		// Dispatches first by view id (send button, done mark), then by the TYPE tag (comment row,
		// file, image), and last by a UserInfo in the OBJECT tag (assignee label).
		if (view.getId() == R.id.commit) {
			if (!StringUtils.isEmpty(discuss.getText().toString())) {

				// A Comment in the input's tag means reply mode, set by the action sheet's reply
				// button. The reply call also passes that comment's id and creator uid.
				if (discuss.getTag() instanceof Comment) {
					Comment comment = (Comment) discuss.getTag();
					RecordModel.getInstance().addCommentd(this.mIrecord.getRecord(null).getId(), this.mIrecord.getRecord(null).getCreateUid(), comment.getId(),
							comment.getCreatorUid(), this.discuss.getText().toString(), this);
				} else {
					RecordModel.getInstance().addCommentd(this.mIrecord.getRecord(null).getId(), this.mIrecord.getRecord(null).getCreateUid(),
							this.discuss.getText().toString(), this);
				}

				// Resets the input to plain-comment mode, so the next send is not a reply. A send
				// that fails gives its text back to the input (ohterErr).
				this.discuss.setText("");
				this.discuss.clearFocus();
				this.discuss.setTag(null);
				this.discuss.setHint(getString(R.string.ADDDISCUSS));
				this.commit.setText(getString(R.string.DISCUSS));
				getBaseActivity().hideInputMethod(discuss);
			} else {
				// Empty input only shows a warning, but it also drops any reply target so that the
				// next send is a plain comment.
				Toast t = Toast.makeText(getBaseActivity(), getString(R.string.content_not_null), Toast.LENGTH_LONG);
				t.show();
				this.discuss.setTag(null);
				this.discuss.setHint(getString(R.string.ADDDISCUSS));
				this.commit.setText(getString(R.string.DISCUSS));
			}
		} else if (view.getId() == R.id.finish) {
			// only the assignee may toggle the task status
			if (mIrecord.getRecord(null).getAssignerUid() != null && mIrecord.getRecord(null).getAssignerUid().longValue() == CrmModel.getInstance().getUid().longValue()) {
				// Toggles between 1 and 0; any status other than 1, including 2, becomes 1. The
				// local record changes before the request, and CHANGE_RECORD applies the server's
				// value later; a failed request puts the old status back.
				statusBeforeTap = this.mIrecord.getRecord(null).getTaskStatus();
				if (this.mIrecord.getRecord(null).getTaskStatus().equals((byte) 1)) {
					mIrecord.getRecord(null).setTaskStatus((byte) 0);
					RecordModel.getInstance().changeTaskStatus(this.mIrecord.getRecord(null), this);
				} else {
					mIrecord.getRecord(null).setTaskStatus((byte) 1);
					RecordModel.getInstance().changeTaskStatus(this.mIrecord.getRecord(null), this);
				}

			}
		} else if (view.getTag(R.integer.TYPE) != null) {
			if (getString(R.string.COMMENT).equals(view.getTag(R.integer.TYPE))) {
				// JUnit's assertTrue throws AssertionFailedError if a view tagged COMMENT does not
				// carry a Comment.
				Assert.assertTrue(view.getTag() instanceof Comment);

				final Comment comment = (Comment) view.getTag();
				ViewGroup group = (ViewGroup) view;
				// Deletion is offered only to the comment's author: the creator for a plain
				// comment, or the commentCreatorUid for a reply.
				boolean delete = false;
				if (comment.getCommentCreatorUid() == null) {
					if (CrmModel.getInstance().getUid().equals(comment.getCreatorUid())) {
						delete = true;
					}
				} else {
					if (CrmModel.getInstance().getUid().equals(comment.getCommentCreatorUid())) {
						delete = true;
					}
				}
				// Builds a bottom action sheet as a transparent, full-width dialog with reply,
				// copy, delete and cancel actions; every action closes it except a copy with no
				// content.
				final Dialog dialog = new Dialog(RecordFrag.this.getBaseActivity());
				Window dialog_win = dialog.getWindow();
				dialog_win.setBackgroundDrawableResource(android.R.color.transparent);
				dialog_win.setGravity(Gravity.BOTTOM);
				dialog_win.setWindowAnimations(R.style.actionsheetAnimation);
				RelativeLayout actionsheet = (RelativeLayout) RecordFrag.this.getBaseActivity().getLayoutInflater().inflate(R.layout.l_crmm_comment_action, null);
				dialog.setContentView(actionsheet);
				dialog_win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

				View comm = actionsheet.findViewById(R.id.comment);
				comm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The reply addresses the creator, falling back to commentCreatorUid. If
						// that uid is not a known contact, the sheet closes without entering reply
						// mode.
						Long cid = comment.getCreatorUid();
						if (cid == null) {
							cid = comment.getCommentCreatorUid();
						}
						UserInfo info = CrmModel.getInstance().getContact(cid);
						if (info != null) {
							RecordFrag.this.discuss.setText("");
							RecordFrag.this.discuss.setHint(getString(R.string.COMMENTD) + info.getName() + getString(R.string.COLON));
							RecordFrag.this.discuss.setTag(comment);
							RecordFrag.this.discuss.requestFocus();
							getBaseActivity().showInputMethod(discuss);
							RecordFrag.this.commit.setText(getString(R.string.COMMENTD));
						}
						dialog.cancel();
					}
				});
				View copy = actionsheet.findViewById(R.id.copy);
				copy.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Copies the text rendered from the comment's HTML; with empty content the
						// tap does nothing and the sheet stays open.
						if (!StringUtils.isEmpty(comment.getContent())) {
							ClipboardManager clipboard = (ClipboardManager) (getBaseActivity()).getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setText(android.text.Html.fromHtml(comment.getContent()));
							Toast t = Toast.makeText(getBaseActivity(), getString(R.string.copied_to_clipboard), Toast.LENGTH_LONG);
							t.show();
							dialog.cancel();
						}
					}
				});
				View del = actionsheet.findViewById(R.id.del);
				del.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The result returns through onFetch as DEL_COMMENT, which removes the row
						// and updates the count.
						RecordModel.getInstance().deleteCommentd(comment.getId(), RecordFrag.this._this);
						dialog.cancel();
					}
				});
				if (delete) {
					del.setVisibility(View.VISIBLE);
				} else {
					del.setVisibility(View.GONE);
				}
				View cancel = actionsheet.findViewById(R.id.cancel);
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				dialog.show();
			} else if (getString(R.string.ATT).equals(view.getTag(R.integer.TYPE))) {
				if (view.getTag() instanceof RecordAttachment) {
					RecordAttachment attachment = (RecordAttachment) view.getTag();
					// The last argument tells openFile whether the attachment is an image: false
					// for file rows and true, below, for thumbnails.
					openFile(attachment.getFileName(), attachment.getFileSize(), attachment.getId(), false);
				}
			} else if (getString(R.string.IMAGE).equals(view.getTag(R.integer.TYPE))) {
				if (view.getTag() instanceof RecordAttachment) {
					RecordAttachment attachment = (RecordAttachment) view.getTag();
					openFile(attachment.getFileName(), attachment.getFileSize(), attachment.getId(), true);
				}
			}

		} else if (view.getTag(R.integer.OBJECT) instanceof UserInfo) {
			// Reached from the assignee label, whose OBJECT tag init set to the assignee's
			// contact.
			UserInfo info = (UserInfo) view.getTag(R.integer.OBJECT);
			this.getBaseActivity().openContact(info);
		}
	}

}

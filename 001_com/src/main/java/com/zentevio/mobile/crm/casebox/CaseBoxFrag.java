/*
 * Shows the detail of the host's case box: its summary text and two member grids. The uses grid
 * holds relations of type 0 and the reads grid holds relations of type 1. The summary is first
 * taken from the case box the activity holds; when the CaseBoxModel load answers in onFetch, the
 * summary is replaced and the grids are filled unless their all-use or all-read flag is 1. A null
 * case box from the load shows a toast and closes the screen, and so does a business status error
 * for LOAD_CASEBOX (without the toast). Members go into TableRows of at most four, and tapping a
 * member's avatar opens that contact.
 */
package com.zentevio.mobile.crm.casebox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.BusinessLevelException;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.UserCaseRelation;
import com.zentevio.mobile.crm.domain.UserInfo;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobile.util.image.ThumbnailUtil;

public class CaseBoxFrag extends BaseFragment implements OnFetchListener {

	private CaseBoxFrag _this;
	private ICaseBox icasebox;
	private TextView value;
	private ViewGroup reads;
	private ViewGroup uses;
	private ViewGroup layout;
	private LinearLayout list;
	/**
	 * Kept so that onFetch can inflate member items after onCreateView has returned.
	 */
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		_this = this;
		this.inflater = inflater;
		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_casebox_detail,
				null);

		list = (LinearLayout) layout.findViewById(R.id.list);
		uses = (ViewGroup) layout.findViewById(R.id.uses);
		reads = (ViewGroup) layout.findViewById(R.id.reads);
		value = (TextView) layout.findViewById(R.id.value);

		// The host must implement ICaseBox; each getCaseBox(null) call here returns the case box
		// held by the activity.
		icasebox = (ICaseBox) getBaseActivity();

		// With no summary, the R.string.no text is shown until the load replaces it.
		if (icasebox.getCaseBox(null).getSummary() == null) {
			value.setText(getString(R.string.no));
		} else {
			value.setText(icasebox.getCaseBox(null).getSummary());

		}

		CaseBoxModel.getInstance().loadCaseBoxAction(
				icasebox.getCaseBox(null).getId(), _this);

		return layout;
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (posttype == PostType.LOAD_CASEBOX) {
			LoadCaseBox loadCaseBox = (LoadCaseBox) obj;
			// A null case box in the load result shows the case_isnot_exist toast and then closes
			// the screen through gapiProcClose.
			if (loadCaseBox.caseBox == null) {
				Toast.makeText(getBaseActivity(),
						getString(R.string.case_isnot_exist), Toast.LENGTH_LONG)
						.show();
				getBaseActivity().gapiProcClose();
			} else {
				value.setText(loadCaseBox.caseBox.getSummary());

				TableRow row = null;
				// If the flag equals the Byte 1, the empty view is shown and no members are
				// listed; otherwise the grid is built from the relations of type 0.
				if (loadCaseBox.caseBox.getIsAllUse().equals((byte) 1)) {
					uses.findViewById(R.id.empty).setVisibility(View.VISIBLE);
				} else {
					uses.findViewById(R.id.empty).setVisibility(View.GONE);

					for (UserCaseRelation ucr : loadCaseBox.ucrList) {
						if (ucr.getType().equals((byte) 0)) {
							// The first row is created only when the first matching relation
							// arrives, so with no matches no row is added.
							if (row == null) {
								row = new TableRow(getBaseActivity());
								ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								row.setLayoutParams(lp);

								uses.addView(row);
							}
							// A full row of four starts a new one; for example, 6 members give
							// rows of 4 and 2.
							if (row.getChildCount() >= 4) {
								row = new TableRow(getBaseActivity());
								ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								row.setLayoutParams(lp);

								uses.addView(row);
							}

							// The row is passed as parent only for layout parameters, with
							// attachToRoot false, so the item is added by the explicit addView
							// below.
							final ViewGroup man = (ViewGroup) _this.inflater
									.inflate(R.layout.l_crmm_member_item, row,
											false);
							ImageView image = (ImageView) man
									.findViewById(R.id.image);
							TextView name = (TextView) man
									.findViewById(R.id.name);
							man.setTag(ucr);
							// The contact is looked up by the relation's uid and then
							// dereferenced, so every uid must resolve to a UserInfo.
							final UserInfo info = CrmModel.getInstance()
									.getContact(ucr.getUid());
							info.getCompanyId();

							ThumbnailUtil.getInstance().loadImageByUrl(
									info.getAvatarSmall(), image);
							// The tap handler captures the final info, so each avatar opens its
							// own contact.
							image.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									getBaseActivity().openContact(info);
								}
							});
							name.setText(info.getName());
							row.addView(man);

						}
					}
				}

				// Reset so that the reads grid starts its own first row instead of adding to the
				// last uses row.
				row = null;
				if (loadCaseBox.caseBox.getIsAllRead().equals((byte) 1)) {
					reads.findViewById(R.id.empty).setVisibility(View.VISIBLE);
				} else {
					reads.findViewById(R.id.empty).setVisibility(View.GONE);

					for (UserCaseRelation ucr : loadCaseBox.ucrList) {
						// Same layout as the uses grid, here for relations of type 1 under the
						// all-read flag.
						if (ucr.getType().equals((byte) 1)) {
							if (row == null) {
								row = new TableRow(getBaseActivity());
								ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								row.setLayoutParams(lp);

								reads.addView(row);
							}
							if (row.getChildCount() >= 4) {
								row = new TableRow(getBaseActivity());
								ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								row.setLayoutParams(lp);

								reads.addView(row);
							}

							final ViewGroup man = (ViewGroup) _this.inflater
									.inflate(R.layout.l_crmm_member_item, row,
											false);
							ImageView image = (ImageView) man
									.findViewById(R.id.image);
							TextView name = (TextView) man
									.findViewById(R.id.name);
							man.setTag(ucr);
							final UserInfo info = CrmModel.getInstance()
									.getContact(ucr.getUid());
							info.getCompanyId();

							ThumbnailUtil.getInstance().loadImageByUrl(
									info.getAvatarSmall(), image);
							image.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									getBaseActivity().openContact(info);
								}
							});
							name.setText(info.getName());
							row.addView(man);

						}
					}
				}
			}
		}
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {

	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		// Only a BusinessLevelException for LOAD_CASEBOX closes the screen; any other status error
		// is ignored.
		if (ret.getException() instanceof BusinessLevelException) {
			BusinessLevelException exception = (BusinessLevelException) ret
					.getException();
			switch (exception.getPosttype()) {
			case LOAD_CASEBOX:
				getBaseActivity().gapiProcClose();
				break;
			default:
				break;
			}
		}
	}

}

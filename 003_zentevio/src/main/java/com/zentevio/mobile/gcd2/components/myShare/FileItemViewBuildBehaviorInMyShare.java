/*
 * Fills in the sharing line of a file row in the my-share list. After the base text, and only at
 * the root where no folder is open, it fetches the file's co-owner IDs, resolves a few of them to
 * cached contacts and rewrites the holder's text, with both lookups chained asynchronously.
 */
package com.zentevio.mobile.gcd2.components.myShare;

import android.util.Log;
import android.view.View;

import com.zentevio.mobile.R;
import com.zentevio.mobile.contact.domain.Contact;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.gcd.util.GcdHcAsyncTaskPostExe;
import com.zentevio.mobile.gcd2.components.FileItemViewBuildBehavior;
import com.zentevio.mobile.gcd2.components.FileItemViewHolder;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd2.model.FileShareModel;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileItemViewBuildBehaviorInMyShare extends FileItemViewBuildBehavior {

	public FileItemViewBuildBehaviorInMyShare(View view, File file, int pos, int kind, GcdFileListFrag gcdFileListFrag, Map<String, Long> fileMessageCount) {
		super(view, file, pos, kind, gcdFileListFrag, fileMessageCount);
	}

	@Override
	protected void buildText() {
		super.buildText();

		if (gcdFileListFrag.getCurrentFolder() == null) {
			final Long ownerId = file.getOwnerId();
			// The holder is pinned in a final local so that late callbacks still target this row's
			// holder.
			final FileItemViewHolder tempHolder = holder;
			FileShareModel.getInstance().getFileCoownerIds(file.getId(), 0, new GcdHcAsyncTaskPostExe<LinkedTreeMap<String, List<Long>>>() {

				@Override
				public void success(LinkedTreeMap<String, List<Long>> data) {
					final List<Long> coownerIdList = data.get("coownerIds");
					List<Long> userIds = new ArrayList<Long>();
					// More than four co-owners need only one non-owner name for the summary form;
					// otherwise up to three non-owners are listed, and the owner is always
					// skipped.
					if (coownerIdList.size() > 4) {
						for (Long coownerId : coownerIdList) {
							if (!coownerId.equals(ownerId)) {
								userIds.add(coownerId);
								break;
							}
						}
					} else {
						int count = 0;
						for (Long coownerId : coownerIdList) {
							if (!coownerId.equals(ownerId)) {
								userIds.add(coownerId);
								if (++count == 3) {
									break;
								}
							}
						}
					}

					// An empty list, or one holding only the owner, leaves the base text in place.
					if (userIds.size() > 0) {
						ContactModel.getInstance().getContactsCache(null, userIds, null, new AsyncTaskPostExe<List<Contact>>() {
							@Override
							protected void onPostExecute(List<Contact> contacts) {
								// A token mismatch means the holder was rebound during the lookup,
								// so the result is dropped.
								if (token == tempHolder.token) {
									if (4 >= coownerIdList.size()) {
										String names = "";
										for (Contact c : contacts) {
											names += " " + c.getName();
										}
										tempHolder.text.setText(String.format(gcdFileListFrag.getString(R.string.gcd2_myShare_share_to_sb), names));
									} else {
										// Six co-owner IDs, for example, show the first contact's
										// name and 5, the list size minus one.
										tempHolder.text.setText(String.format(gcdFileListFrag.getString(R.string.gcd2_myShare_share_to_some), contacts.get(0).getName(), coownerIdList.size() - 1));
									}
								}
							}
						});
					}
				}

				@Override
				protected void statusCodeErr(ZentevioRestapiRes<LinkedTreeMap<String, List<Long>>> ret) {
					// Errors are only logged, and the row keeps the base text.
					Log.e("BuildBehaviorInMyShare", "buildText() | " + "error" + " | " + ret.getDescription());
				}
			});
		}
	}
}

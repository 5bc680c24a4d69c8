/*
 * Fills in the title, secondary text and long-press handling of one row in the company net disk
 * file list, on top of the shared row-building steps of FileItemViewBuildBehavior. Normal
 * directories get a vertically centred title, files show their formatted size, and sub-cabinets
 * show their leaders' names. Those names come from two chained async requests: first the cabinet's
 * auth list, then the contacts cache for the leader ids found there. Each callback writes to the
 * row only while holder.token is still the token the request was made with.
 */
package com.zentevio.mobile.gcd2.components.companyNetDisk;

import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.zentevio.mobile.R;
import com.zentevio.mobile.contact.domain.Contact;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.gcd2.components.FileItemViewBuildBehavior;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd2.domain.FileCabinetAuth;
import com.zentevio.mobile.gcd2.model.FileCabinetModel;
import com.zentevio.mobile.gcd2.model.rt.FileCabinetAuthRT;
import com.zentevio.mobile.gcd2.util.GcdConstants;
import com.zentevio.mobile.gcd2.util.SizeUtil;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileItemViewBuildBehaviorInCompanyNetDisk extends FileItemViewBuildBehavior {

	public FileItemViewBuildBehaviorInCompanyNetDisk(View itemView, File file, int pos, int kind, GcdFileListFrag gcdFileListFrag,
			 Map<String, Long> fileMessageCount){
		super(itemView, file, pos, kind, gcdFileListFrag, fileMessageCount);
	}

	@Override
	protected void buildTitle() {
		super.buildTitle();
		
		// The layout params stay with the view, so the non-directory branch must clear the rule
		// with 0. Otherwise a row reused for a file would keep the centring set for a directory;
		// -1 is RelativeLayout.TRUE.
		if(file.getType() != null && file.getType().byteValue() == File.NORMAL_DIRECTORY){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			holder.title.setLayoutParams(params);
		}
		else{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			holder.title.setLayoutParams(params);
		}
	}
	
	

	@Override
	protected void buildText() {
		// Cleared first so a reused row never shows the previous item's text. The text stays empty
		// for a null type, for types other than FILE and CABINET_SUB, and for a sub-cabinet with
		// no leader auths.
		holder.text.setText("");
		Byte type = file.getType();
		
		if(type == null){
			return;
		}
		
		switch(type){

			case File.FILE:{
				holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				holder.text.setText(SizeUtil.formatSize(file.getSize()));
				break;
			}
			case File.CABINET_SUB:{
				
				FileCabinetModel.getInstance().getCabinetAuthsAction(file.getId(), new HcAsyncTaskPostExe<FileCabinetAuthRT>(token) {
	
					@Override
					protected void ok(FileCabinetAuthRT data, Object token) {
						// Applies the result only if holder.token is still the token this request
						// carries, so a row rebound to another file in the meantime keeps its own
						// text.
						if(token == holder.token){
							List<FileCabinetAuth> fileCabinetAuths = data.fileCabinetAuths;
							if(fileCabinetAuths != null && fileCabinetAuths.size() != 0){
								List<Long> leaderIds = new ArrayList<Long>();
								for (FileCabinetAuth fileCabinetAuth : fileCabinetAuths) {
									if(fileCabinetAuth.getAuth().byteValue() == GcdConstants.CabinetAuthType.LEADER){
										leaderIds.add(fileCabinetAuth.getTargetId());
									}
								}
								if(leaderIds.size() > 0){
									ContactModel.getInstance().getContactsCache(null, leaderIds, null, new AsyncTaskPostExe<List<Contact>>(token){

										@Override
										protected void onPostExecute(List<Contact> contacts, Object token) {
											if(token == holder.token){
												// Each name gets a trailing space, so leaders "A"
												// and "B" give "A B " before the string is put into
												// the leader text.
												StringBuilder sb = new StringBuilder();
												for (Contact c : contacts) {
													sb.append(c.getName()+" ");
												}
												holder.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
												holder.text.setText(String.format(gcdFileListFrag.getString(R.string.gcd2_companyNetDisk_leader), sb.toString()));
											}
										}
										
									});
								}
							}
						}
					}
	
					@Override
					protected void statusCodeErr(ZentevioRestapiRes<FileCabinetAuthRT> ret, Object token) {
						
					}
	
					@Override
					protected void ohterErr(int httpCode, Exception e, Object token) {
						
					}
				});
				
				break;
			}
			default:break;
		}
	}
	

	@Override
	protected void buildOnLongClickListenerOnItemView() {
		// Long press selects this row and switches the container into edit mode; the listener is
		// not attached in edit mode or on sub-cabinet rows.
		if(!gcdFileListFrag.isInEditMode() && file.getType().byteValue() != File.CABINET_SUB){
			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					gcdFileListFrag.addSelected(file);
					gcdFileListFrag.getParentContainer().invokeEditMode();
					return true;
				}
			});
		}
	}
}

/*
 * Binds one File to a recycled list row and wires that row's click behaviour. The constructor
 * takes the FileItemViewHolder stored as the view's tag and stamps a fresh token on it. It then
 * runs every build step in a fixed order. Each step first resets one widget's text, icon,
 * visibility or listener, then sets it from the file and from the list fragment's mode: edit, file
 * selector (single or multiple) or normal. Click handlers change the fragment's selection with
 * addSelected/deleteSelected, push the new selection to the parent container and call
 * notifyDataSetChanged so every visible row is rebuilt. The message-count map, keyed by file id
 * string, decides which of the two message buttons a file shows.
 */
package com.zentevio.mobile.gcd2.components;

import android.view.View;
import android.widget.RelativeLayout;

import com.zentevio.mobile.R;
import com.zentevio.mobile.gcd2.activity.GcdFileRecordActivity;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd2.util.GcdConstants;
import com.zentevio.mobile.gcd2.util.ImageUtil;
import com.zentevio.mobile.gcd2.util.SizeUtil;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 逻辑处理类
 */
public class FileItemViewBuildBehavior {

	/**
	 * Row view being bound; its tag must already hold the holder built for it.
	 */
	public View itemView = null;
	public FileItemViewHolder holder = null;
	public File file = null;
	public int pos = -1;
	public int kind = -1;
	public GcdFileListFrag gcdFileListFrag = null;
	/**
	 * Message counts keyed by file id as a string; may be null, which hides the count button.
	 */
	public Map<String, Long> fileMessageCount = null;
	/**
	 * New object for each binding, also written to holder.token, so the holder records which
	 * binding last touched the recycled view.
	 */
	public Object token = null;

	/**
	 * Cap on the displayed count: any larger count is shown as this value.
	 */
	public static final int MAX_MESSAGE_COUNT = 99;
	
	public FileItemViewBuildBehavior(View itemView, File file, int position, int kind, GcdFileListFrag gcdFileListFrag, Map<String, Long> fileMessageCount){
		this.itemView = itemView;
		// Precondition: the tag must be a FileItemViewHolder, otherwise this cast throws.
		this.holder = (FileItemViewHolder)itemView.getTag();
		this.token = new Object();
		this.holder.token = this.token;
		this.file = file;
		this.pos = position;
		this.kind = kind;
		this.gcdFileListFrag = gcdFileListFrag;
		this.fileMessageCount = fileMessageCount;
		// Building runs inside the constructor, so every field above must be assigned before this
		// call.
		buildItem();
	}
	
	/**
	 * Every step resets its widget because the row is recycled and may still show another file's
	 * state.
	 */
	private void buildItem(){
		buildTitle();
		buildText();
		buildSubText();
		buildIconPreview();
		buildIconEast();
		buildAcceptBtn();
		buildRefuseBtn();
		buildCheckBox();
		buildRadioBtn();
		buildFileRecordBtn();
		buildFileMessageBtn();
		buildOnClickListenerOnItemView();
		buildOnLongClickListenerOnItemView();
	}

	/**
	 * 显示文件名
	 */
	protected void buildTitle(){
		holder.title.setText(file.getName());
	}

	/**
	 * 显示文件大小
	 */
	protected void buildText(){
		// Cleared first so a recycled row never keeps an earlier file's size; only plain files get
		// a size.
		holder.text.setText("");

		if(File.FILE == file.getType().byteValue()){
			//大小
			holder.text.setText(SizeUtil.formatSize(file.getSize()));
		}
	}

	protected void buildSubText(){
		holder.subText.setText("");
	}

	/**
	 * 显示文件缩略图
	 */
	protected void buildIconPreview(){
		// Preview URL is the download-preview base plus the file id; it is only used in the image
		// branch.
		String iconUrl = GcdConstants.URL.URL_GCD_DOWNLOAD_PREVIEW + file.getId();
		if(file.getType() != null && file.getType().byteValue() == File.NORMAL_DIRECTORY){
			holder.imagePreview.setImageDrawable(gcdFileListFrag.getResources().getDrawable(R.drawable.ico_folder));
		}else if(file.getType() != null && file.getType().byteValue() == File.CABINET_SUB){
			holder.imagePreview.setImageDrawable(gcdFileListFrag.getResources().getDrawable(R.drawable.ico_folder_yellow));
		}else if(file.getType() != null && file.getType().byteValue() == File.CABINET_ROOT){
			holder.imagePreview.setImageDrawable(gcdFileListFrag.getResources().getDrawable(R.drawable.ico_folder_yellow));
		}else if(ImageUtil.isImage(file.getExtension())){
			// Clears any background before the thumbnail is loaded into the view.
			holder.imagePreview.setBackgroundResource(0);
			// Auth parameters are added to the URL before the thumbnail request.
			iconUrl = HcFactory.getGlobalHc().addAuthParam2Url(iconUrl);
			ThumbnailUtil.getInstance().loadImageByUrl(iconUrl, holder.imagePreview);
		}else{
			holder.imagePreview.setImageDrawable(gcdFileListFrag.getResources().getDrawable(ImageUtil.getIcon(file.getExtension())));
		}
	}

	/**
	 * 显示箭头
	 */
	protected void buildIconEast(){

		//箭头
		holder.imageEast.setVisibility(View.GONE);
		// The arrow is visible only for raw type codes 2, 6 and 7; a null or any other type leaves
		// it hidden.
		Byte type = file.getType();
		if(null != type && (type.byteValue() == 2 || type.byteValue() == 6 || type.byteValue() == 7)){
			holder.imageEast.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏accept按钮
	 */
	protected void buildAcceptBtn(){
		holder.acceptBtn.setVisibility(View.GONE);
	}

	/**
	 * 隐藏refuse按钮
	 */
	protected void buildRefuseBtn(){
		holder.refuseBtn.setVisibility(View.GONE);
	}

	/**
	 * 如果在editMode，显示并初始化checkbox
	 */
	protected void buildCheckBox(){
		// Edit mode shows a checkbox for every row, whatever the file type.
		List<Long> selectedFileIdList = gcdFileListFrag.getSelectedFileIdList();
		if(gcdFileListFrag.isInEditMode()){
			holder.checkbox.setVisibility(View.VISIBLE);
			// Checked state comes from id membership: selected ids [5, 9] and file id 9 give a
			// checked box.
			holder.checkbox.setChecked(selectedFileIdList.contains(file.getId()));
			setOnClickListenerInEditMode(holder.checkbox);
		}else if (gcdFileListFrag.isInSelectorMode() && GcdFileListFrag.SelectorType.FILE.getType().equals(gcdFileListFrag.getSelectorType()) && File.FILE == file.getType().byteValue()){
			if(gcdFileListFrag.isInSelectSingleMode()){
				holder.checkbox.setVisibility(View.GONE);
			}else{
				holder.checkbox.setVisibility(View.VISIBLE);
				holder.checkbox.setChecked(selectedFileIdList.contains(file.getId()));
				setOnClickListenerInEditMode(holder.checkbox);
			}
		}else{
			holder.checkbox.setVisibility(View.GONE);
		}
	}

	/**
	 * 处理单选事件
	 */
	protected void buildRadioBtn(){
		if(gcdFileListFrag.isInSelectorMode() && GcdFileListFrag.SelectorType.FILE.getType().equals(gcdFileListFrag.getSelectorType()) && File.FILE == file.getType().byteValue()){
			if(gcdFileListFrag.isInSelectSingleMode()){
				List<Long> selectedFileIdList = gcdFileListFrag.getSelectedFileIdList();
				holder.radioBtn.setVisibility(View.VISIBLE);
				holder.radioBtn.setChecked(selectedFileIdList.contains(file.getId()));
				//避免覆盖了radioBtn
				((RelativeLayout.LayoutParams)holder.imagePreview.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF,R.id.gcd2ListItemRadio);
				holder.radioBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Single selection keeps at most one file: with {A} selected, tapping A
						// clears it, and tapping B removes A and adds B.
						Collection<File> selectedFiles = gcdFileListFrag.getSelectedFiles();
						if(selectedFiles.isEmpty()){
							gcdFileListFrag.addSelected(file);
						}else{
							Iterator<File> itr = selectedFiles.iterator();
							File selectedFile = itr.next();
							if(selectedFile.getId().equals(file.getId())){
								gcdFileListFrag.deleteSelected(file);
							}else{
								gcdFileListFrag.deleteSelected(selectedFile);
								gcdFileListFrag.addSelected(file);
							}
						}

    		        	// Parent is told the new selection first, then the adapter rebuilds all
    		        	// rows so the other radios uncheck.
    		        	gcdFileListFrag.getParentContainer().doSelectedRefresh(gcdFileListFrag.getSelectedFileIdList(), gcdFileListFrag.getSelectedFiles());
						gcdFileListFrag.getAdapter().notifyDataSetChanged();
					}
				});
			}else{
				holder.radioBtn.setVisibility(View.GONE);
			}
		}else{
			holder.radioBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 处理文件消息数按钮
	 */
    protected void buildFileRecordBtn(){
		holder.fileRecordBtn.setVisibility(View.GONE);

		// With no count map the button stays hidden and gets no listener.
		if(null == fileMessageCount) return;

		// Looked up by the id's string form, matching the map's key type.
		Long count = fileMessageCount.get(file.getId().toString());

		if(File.FILE == file.getType().byteValue()){
			// Click sends the file's id, pid and app name, under "options", to the
			// GcdFileRecordActivity process.
			holder.fileRecordBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject messageBody = new JSONObject();
					GcdFileRecordActivity.Options options = new GcdFileRecordActivity.Options();
					options.fid = file.getId();
					options.pid = file.getPid();
					options.appName = file.getAppName();
					try {
						messageBody.put("options", options.toJSONObject());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					gcdFileListFrag.getBaseActivity().gapiSendMsgToProc(
							new IGcontext.ProcParam(GcdFileRecordActivity.class.getName(), null, messageBody, null, null));
				}
			});

			// Only a positive count shows the button: 42 shows "42", 150 shows "99".
			if(null != count && count > 0){
				holder.fileRecordBtn.setVisibility(View.VISIBLE);
				
				if(count > MAX_MESSAGE_COUNT){
					holder.fileRecordBtn.setText(String.valueOf(MAX_MESSAGE_COUNT));
				}else{
					holder.fileRecordBtn.setText(count.toString());
				}
			}
		}
	}

	/**
	 * Complements the count button: for a plain file, a missing or non-positive count shows this
	 * button instead, so exactly one of the two is visible.
	 */
	protected void buildFileMessageBtn(){
		holder.fileMessageBtn.setVisibility(View.GONE);
		Long count = null;
		if(null != fileMessageCount){
			count = fileMessageCount.get(file.getId().toString());
		}
		if(File.FILE == file.getType().byteValue()){
			holder.fileMessageBtn.setOnClickListener(new ClickListener());
			if(null == count || count <= 0){
				holder.fileMessageBtn.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Sends the same GcdFileRecordActivity message as the count button's listener.
	 */
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			JSONObject messageBody = new JSONObject();
			GcdFileRecordActivity.Options options = new GcdFileRecordActivity.Options();
			options.fid = file.getId();
			options.pid = file.getPid();
			options.appName = file.getAppName();
			try {
				messageBody.put("options", options.toJSONObject());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			gcdFileListFrag.getBaseActivity().gapiSendMsgToProc(
					new IGcontext.ProcParam(GcdFileRecordActivity.class.getName(), null, messageBody, null, null));
		}
	}

	/**
	 * Edit mode takes priority. Selector handling applies only to plain files in the FILE selector
	 * type, so folders still open normally there.
	 */
	protected void buildOnClickListenerOnItemView(){
		if(gcdFileListFrag.isInEditMode()){
			buildOnClickListenerOnItemViewInEditMode();
		}else if(gcdFileListFrag.isInSelectorMode() && GcdFileListFrag.SelectorType.FILE.getType().equals(gcdFileListFrag.getSelectorType()) && File.FILE == file.getType().byteValue()){
			buildOnClickListenerOnItemViewInSelectorMode();
		}else{
			buildOnClickListenerOnItemViewInNormalMode();
		}
	}

	protected void buildOnClickListenerOnItemViewInEditMode(){
		setOnClickListenerInEditMode(itemView);
	}

	protected void buildOnClickListenerOnItemViewInSelectorMode() {
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Single mode mirrors the radio logic; other modes toggle membership by file id.
				if(gcdFileListFrag.isInSelectSingleMode()){
					Collection<File> selectedFiles = gcdFileListFrag.getSelectedFiles();
				if(selectedFiles.isEmpty()){
					//一个都没有选中，添加当前文件
					gcdFileListFrag.addSelected(file);
				}else{
					Iterator<File> itr = selectedFiles.iterator();
					File selectedFile = itr.next();
				if(selectedFile.getId().equals(file.getId())){
					//当前文件已经选中，取消选中
					gcdFileListFrag.deleteSelected(file);
				}else{
					//当前文件未被选中，删除原来已选中的，添加新选择的
					gcdFileListFrag.deleteSelected(selectedFile);
					gcdFileListFrag.addSelected(file);
				}

				}

				}else{
					//仍然按多选进行处理
					List<Long> selectedFileIdList = gcdFileListFrag.getSelectedFileIdList();
					if(selectedFileIdList.contains(file.getId())){
						gcdFileListFrag.deleteSelected(file);
					}else{
						gcdFileListFrag.addSelected(file);
					}
				}

		        // Refresh order matches the other handlers: parent container first, then the
		        // adapter.
		        gcdFileListFrag.getParentContainer().doSelectedRefresh(gcdFileListFrag.getSelectedFileIdList(), gcdFileListFrag.getSelectedFiles());
				gcdFileListFrag.getAdapter().notifyDataSetChanged();
			}
		});
	}

	protected void buildOnClickListenerOnItemViewInNormalMode(){
		itemView.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Opening or navigating is left to the parent container.
    			gcdFileListFrag.getParentContainer().onFileSelected(file);
    		}
    	});
	}

	protected void buildOnLongClickListenerOnItemView(){
		// A long click in normal mode selects the file and enters edit mode; returning true
		// consumes the event so no click follows.
		if(!gcdFileListFrag.isInEditMode() && !gcdFileListFrag.isInSelectorMode()){
			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					gcdFileListFrag.addSelected(file);
					gcdFileListFrag.getParentContainer().invokeEditMode();
					return true;
				}
			});
		}else{
			// Cleared in other modes because a recycled view may still hold an earlier long-click
			// listener.
			itemView.setOnLongClickListener(null);
		}
	}

	/**
	 * Toggles this file's selection by id, then refreshes the parent and rebuilds all rows.
	 */
	protected void setOnClickListenerInEditMode(View view){
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Long> selectedFileIdList = gcdFileListFrag.getSelectedFileIdList();
				if(selectedFileIdList.contains(file.getId())){
					gcdFileListFrag.deleteSelected(file);
    	    	}else{
    	    		gcdFileListFrag.addSelected(file);
    	    	}


		        gcdFileListFrag.getParentContainer().doSelectedRefresh(gcdFileListFrag.getSelectedFileIdList(), gcdFileListFrag.getSelectedFiles());
				gcdFileListFrag.getAdapter().notifyDataSetChanged();
			}
    	});
	}
}

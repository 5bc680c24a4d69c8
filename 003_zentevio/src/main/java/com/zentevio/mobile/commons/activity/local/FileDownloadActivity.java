/*
 * Shows one file's icon, name and size taken from the message's "file" object, and wires the
 * close, download, open and save buttons. doOnCreate sets the layout, refresh fills the shared
 * ViewHolder and its views, and refreshEvent then attaches the listeners. Save passes a callback
 * to the message's save2GcdCb function and reports the result in a toast.
 */
package com.zentevio.mobile.commons.activity.local;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.gcd2.util.ImageUtil;
import com.zentevio.mobile.gcd2.util.LocalOpenUtil;
import com.zentevio.mobile.platform.FileUtil;
import com.zentevio.mobileapp.framework.IGcontext;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class FileDownloadActivity extends BaseLocalActivity{
	

	/**
	 * Tag shared by the show and hide calls, so the save flow closes the same loading alert it
	 * opened.
	 */
	public static final String TAG_LOAD = "loading";
	
	private ViewHolder vh = new ViewHolder();
	
	@Override
    protected void doOnCreate(Bundle savedInstanceState,String eventId ,final  JSONObject messageBody) {
		// The layout must be set before refresh, which looks up every view by id inside it.
		this.setContentView(R.layout.l_common_file_download);
		refresh(messageBody);
    }
	
	
	
	class ViewHolder {
		ProgressBar progress;
		ImageView fileIco;
		Button dlBtn;
		Button toGcdBtn;
		Button openBtn;
		TextView fileName;
		TextView size;
		View closeBtn;
	}
	
	
	
	
	private void refresh(final JSONObject messageBody) {
		vh.progress = (ProgressBar)findViewById(R.id.commonProgressBar);
		vh.dlBtn = gapiFindButton(R.id.commonDlBtn, null);
		vh.openBtn = gapiFindButton(R.id.commonOpenBtn, null);
		vh.toGcdBtn = gapiFindButton(R.id.commonToGcdBtn, null);
		vh.fileName = gapiFindTextView(R.id.commonFileName, null);
		vh.size = gapiFindTextView(R.id.commonFileSize, null);
		vh.closeBtn = findViewById(R.id.compomentHeaderLeftBtn);
		vh.fileIco = gapiFindImageView(R.id.commonFileIco, null);
		
		
		vh.progress.setVisibility(View.GONE);
		vh.dlBtn.setVisibility(View.VISIBLE);
		vh.openBtn.setVisibility(View.VISIBLE);
		vh.toGcdBtn.setVisibility(View.VISIBLE);
		
		// messageBody must carry a "file" object; a missing name becomes an empty string after
		// trimming.
		String fileName = StringUtils.trimToEmpty(messageBody.optJSONObject("file").optString("name"));
		vh.fileIco.setImageResource(ImageUtil.getIcon(FileUtil.getExt(fileName)));
		vh.fileName.setText(fileName);
		String sizeInput = messageBody.optJSONObject("file").optString("size");
		// Digit-only sizes go through readablizeBytes, and others such as "12.5" are shown raw.
		// Twenty nines passes isNumeric but overflows parseLong, so it is also shown raw.
		if(StringUtils.isNumeric(sizeInput)) {
			try {
				vh.size.setText(FileUtil.readablizeBytes(Long.parseLong(sizeInput)));
			} catch (NumberFormatException e) {
				vh.size.setText(sizeInput);
			}
		}else {
			vh.size.setText(sizeInput);
		}
		// Overrides the VISIBLE set above: the save button stays only when gapiIsJsonFunc accepts
		// the save2GcdCb entry.
		if (this.gapiIsJsonFunc(messageBody, "save2GcdCb")) {
			vh.toGcdBtn.setVisibility(View.VISIBLE);  
		} else {
			vh.toGcdBtn.setVisibility(View.GONE); 
		}
		refreshEvent(messageBody);
	}
	
	/**
	 * Builds the key from the file size followed by its name, so size 2048 and name "a.pdf" give
	 * "2048a.pdf".
	 */
	private String urlToKey(final JSONObject messageBody,String url,String fileName) {
		return messageBody.optJSONObject("file").opt("size").toString()+
					messageBody.optJSONObject("file").opt("name").toString();
	}
	
	
	private void refreshEvent(final JSONObject messageBody) {
		
		// Both the download event and the URL open branch use the URL as returned by
		// gapiAddAuthParam2Url, not the raw file url.
		final String urlInput = gapiAddAuthParam2Url(messageBody.optJSONObject("file").optString("url"));
		final String fileName = StringUtils.trimToEmpty(messageBody.optJSONObject("file").optString("name"));
		
		
		vh.dlBtn.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				try {
					JSONObject msgBody = new JSONObject();
					msgBody.put("url", urlInput);
					FileDownloadActivity.this.gapiFireGlobalEvt("gcd_transfer_download", msgBody);
				}catch(Exception e) {
					Log.e(getLogTag(), "", e);
				}
            }
		});
		
		vh.closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				gapiProcClose();
            }
		});
		
		vh.openBtn.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				// optInt gives 0 when gcdFid is absent or not a number, which takes the URL
				// branch.
				int gcdFid = messageBody.optJSONObject("file").optInt("gcdFid"); 
				if (gcdFid > 0) {
					try {
						LocalOpenUtil.doLocalOpen(FileDownloadActivity.this, "wb", "", Long.valueOf(gcdFid));
					}catch(Exception e) {
						Log.e(getLogTag(), "", e);
					}
				} else {
					try {
						LocalOpenUtil.doLocalOpen(FileDownloadActivity.this, "wb",urlToKey(messageBody, urlInput, fileName), urlInput);
					}catch(Exception e) {
						Log.e(getLogTag(), "", e);
					}
				}
            }
		});
		
		
		
		vh.toGcdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				if (gapiIsJsonFunc(messageBody, "save2GcdCb") ) {
					// The alert is shown before the function runs, so its callback can hide it
					// even if it is invoked immediately.
					gapiShowLoadingAlert(FileDownloadActivity.TAG_LOAD);
					JSONObject msgBody = new JSONObject();
					gapiSetFuncToJson(msgBody, "cb", new IGcontext.JsonFunc() {
						public void exe(JSONObject o) {
							FileDownloadActivity.this.gapiHideLoadingAlert(FileDownloadActivity.TAG_LOAD);
							// A reply without fields counts as success; cancel defaults to false,
							// and a cancelled save shows no toast at all.
							boolean ok = o.optBoolean("ok", true);
							boolean cancel = o.optBoolean("cancel", false);
							if (!cancel) {
								if (ok) {
									Toast.makeText(FileDownloadActivity.this, "已保存至一盘", Toast.LENGTH_SHORT).show();
								}else {
									Toast.makeText(FileDownloadActivity.this, "保存至一盘失败", Toast.LENGTH_SHORT).show();
								}
							}
					
						}
					});
					// Hands msgBody, carrying the cb function, to the message's save2GcdCb entry;
					// the reply arrives through cb.
					FileDownloadActivity.this.gapiExeJsonFunc(messageBody, "save2GcdCb", msgBody);
				}
            }
		});
		
	}

	
	
}

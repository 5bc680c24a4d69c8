/*
 * Keeps references to the child views of one file-record list row. They are looked up once by id,
 * so the row can be filled again later without repeated findViewById calls.
 */
package com.zentevio.mobile.gcd2.components.fileRecord;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.R;

public class FileRecordItemViewHolder {

	public ImageView imageAvatar;
	public TextView  name;
	public TextView  message;
	public TextView  time;
	public TextView  subText;
	public TextView  openOrPreview;

	/**
	 * Any of these ids missing from the given row layout leaves that field null.
	 */
	public FileRecordItemViewHolder(View v) {
		imageAvatar 	= (ImageView)v.findViewById(R.id.fileRecordListItemAvatar);
		name        	= (TextView)v.findViewById(R.id.fileRecordListItemName);
		message     	= (TextView)v.findViewById(R.id.fileRecordListItemMessage);
		time        	= (TextView)v.findViewById(R.id.fileRecordListItemTime);
		subText     	= (TextView)v.findViewById(R.id.fileRecordListItemSubText);
		openOrPreview	= (TextView)v.findViewById(R.id.fileRecordListItemOpenOrPreview);
	}
}

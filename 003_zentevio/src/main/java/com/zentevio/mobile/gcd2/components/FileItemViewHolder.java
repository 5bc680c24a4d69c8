/*
 * Looks up each widget of a file list row once by id, so a recycled row can be rebound without
 * searching the view tree again. FileItemViewBuildBehavior reads it from the row's tag and sets
 * every field on each binding.
 */
package com.zentevio.mobile.gcd2.components;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentevio.mobile.R;

/**
 * 用于缓存item 视图中各个控件的类
 */
public class FileItemViewHolder{

	public TextView title;
	public TextView text;
	public TextView subText;

	public ImageView imagePreview;
	public ImageView imageEast;

	public CheckBox checkbox;  //编辑模式下多选用的复选框
	public RadioButton radioBtn;

	public Button acceptBtn;
	public Button refuseBtn;
	public Button fileRecordBtn;
	
	public ImageButton fileMessageBtn;

	/**
	 * Written by FileItemViewBuildBehavior on each binding to mark which binding last used this
	 * row.
	 */
	public Object token = null;

	/**
	 * Any id missing from the inflated layout leaves its field null.
	 */
	public FileItemViewHolder(View v){
		title = (TextView) v.findViewById(R.id.gcd2ListItemTitle);
		text = (TextView) v.findViewById(R.id.gcd2ListItemText);
		subText = (TextView) v.findViewById(R.id.gcd2ListItemSubText);

		imagePreview = (ImageView) v.findViewById(R.id.gcd2ListItemImgPreview);
		imageEast = (ImageView) v.findViewById(R.id.gcd2ListItemArrowEast);

		checkbox = (CheckBox) v.findViewById(R.id.gcd2ListItemCheckBox);
		radioBtn = (RadioButton) v.findViewById(R.id.gcd2ListItemRadio);
		acceptBtn = (Button) v.findViewById(R.id.gcd2ComponentItemBtnAccept);
		refuseBtn = (Button) v.findViewById(R.id.gcd2ComponentItemBtnRefuse);
		fileRecordBtn = (Button) v.findViewById(R.id.gcd2ListItemFileRecord);
		fileMessageBtn = (ImageButton) v.findViewById(R.id.gcd2ListItemFileRecordMessageBtn);
	}
}

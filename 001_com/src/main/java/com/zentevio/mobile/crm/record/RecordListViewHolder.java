/*
 * Holds direct references to the child views of one record list row, so code in the same package
 * can refill a row without searching its view tree each time. The constructor does every lookup
 * once, against the row view it is given. The fields are package-private and are written only by
 * that constructor.
 */
package com.zentevio.mobile.crm.record;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentevio.mobile.crm.R;

public class RecordListViewHolder {
	TextView relate;
	ImageView manImg;
	TextView creator;
	TextView assignfor;
	TextView assigner;
	ImageView settings;
	TextView time;
	TextView loc;
	ImageView locIco;
	TextView content;
	ViewGroup picImgWrap;
	TextView picNum;
	ImageView picImg;
	ViewGroup attImgWrap;
	TextView attNum;
	ImageView attImg;
	ViewGroup attWrap;
	TextView conclusion;
	TextView comment;
    /**
     * The deadline and source wrappers are cast to LinearLayout rather than ViewGroup, so those
     * ids must be LinearLayouts in the row layout.
     */
    LinearLayout deadlineWrap;
    TextView deadline;
    LinearLayout fromWrap;
    TextView fromType;
    TextView fromValue;
    
	/**
	 * convertView must be the inflated row root. Each findViewById searches only its subtree. An
	 * id absent from the layout leaves that field null, and a view of another class throws
	 * ClassCastException at its cast.
	 */
	RecordListViewHolder(View convertView) {
	    relate = (TextView) convertView.findViewById(R.id.relate);
	    manImg = (ImageView) convertView.findViewById(R.id.manImg);
	    creator = (TextView) convertView.findViewById(R.id.creator);
	    assignfor = (TextView) convertView.findViewById(R.id.assignfor);
	    assigner = (TextView) convertView.findViewById(R.id.assigner);
	    settings = (ImageView) convertView.findViewById(R.id.settings);
	    time = (TextView) convertView.findViewById(R.id.time);
	    loc = (TextView) convertView.findViewById(R.id.loc);
	    locIco = (ImageView) convertView.findViewById(R.id.locIco);
	    content = (TextView) convertView.findViewById(R.id.content);
	    picImgWrap = (ViewGroup) convertView.findViewById(R.id.picImgWrap);
	    picNum = (TextView) convertView.findViewById(R.id.picNum);
	    picImg = (ImageView) convertView.findViewById(R.id.picImg);
	    attImgWrap = (ViewGroup) convertView.findViewById(R.id.attImgWrap);
	    attNum = (TextView) convertView.findViewById(R.id.attNum);
	    attImg = (ImageView) convertView.findViewById(R.id.attImg);
	    attWrap = (ViewGroup) convertView.findViewById(R.id.attWrap);
	    conclusion = (TextView) convertView.findViewById(R.id.conclusion);
	    comment = (TextView) convertView.findViewById(R.id.comment);
		
		deadlineWrap = (LinearLayout) convertView.findViewById(R.id.deadlineWrap);
        deadline = (TextView)convertView.findViewById(R.id.deadline);
        fromWrap = (LinearLayout)convertView.findViewById(R.id.fromWrap);
        fromType = (TextView) convertView.findViewById(R.id.fromType);
        fromValue = (TextView)convertView.findViewById(R.id.fromValue);
	}
}

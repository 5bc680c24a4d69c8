/*
 * Lays out participant names as TextViews in horizontal rows inside root. A name starts a new row
 * when the row's measured width reaches root's width. Each add call rebuilds everything through
 * clear, and rows keeps the row views so the last one can be extended.
 */
package com.zentevio.mobile.epms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ParticipantLayout
{
	private ViewGroup root;
	private Context context;
	private List<LinearLayout> rows;

	public ParticipantLayout(Context context, ViewGroup root)
	{
		this.context = context;
		this.root = root;
		this.rows = new ArrayList<LinearLayout>();
	}

	/**
	 * clear first then add 
	 */
	public void add(String... participants)
	{
		// Clearing first makes repeated calls replace the names rather than append to them.
		clear();
		if (participants != null && participants.length > 0)
		{
			for (String p : participants)
			{
				LinearLayout linearLay;
				// The first name creates the first row, and later names try the last row.
				if (rows.size() < 1)
				{
					linearLay = (LinearLayout) LayoutInflater.from(context)
							.inflate(R.layout.l_epms_newtask_participantlayout,
									root, false);
					root.addView(linearLay);
					rows.add(linearLay);
				}
				else
				{
					linearLay = rows.get(rows.size() - 1);		 
				}
				
				TextView tv = (TextView) LayoutInflater.from(context).inflate(
						R.layout.l_epms_newtask_participant, linearLay, false);

				tv.setText(p);
				tv.setPadding(0, 0, 3, 0);
				// measure(0, 0) uses an unspecified spec, so getMeasuredWidth gives the text's
				// natural width for the sum below.
				tv.measure(0, 0);
				int width = 0;

				linearLay.addView(tv);
				for (int i = 0; i < linearLay.getChildCount(); i++)
				{
					View child = linearLay.getChildAt(i);
					ViewGroup.LayoutParams lp = child.getLayoutParams();
					if (lp instanceof LinearLayout.LayoutParams)
					{
						LinearLayout.LayoutParams ly = (LinearLayout.LayoutParams) lp;
						width += ly.leftMargin + ly.rightMargin+ child.getMeasuredWidth();
					}
				}
				// With root 300 wide and children of 120, 150 and the new 60, the total is 330, so
				// the new name moves to a fresh row. The childCount check keeps a single oversized
				// name in place. If root is unmeasured, its width is 0 and each name after a row's
				// first wraps.
				if (width >= root.getMeasuredWidth() && linearLay.getChildCount() > 1)
				{
					linearLay.removeViewAt(linearLay.getChildCount() - 1);
					linearLay = (LinearLayout) LayoutInflater.from(context)
							.inflate(R.layout.l_epms_newtask_participantlayout,
									root, false);
					root.addView(linearLay);
					rows.add(linearLay);
					tv = (TextView) LayoutInflater.from(context).inflate(
							R.layout.l_epms_newtask_participant, linearLay,
							false);
					tv.setText(p);
					tv.measure(0, 0);
					linearLay.addView(tv);
				}
				else
				{
					// When the name fits, the right padding used while measuring is removed and
					// the view is measured again.
					tv.setPadding(0, 0, 0, 0);
					tv.measure(0, 0);
				}
			}
		}
	}

	/**
	 * Empties each row and root, and forgets the rows so the next add starts a new first row.
	 */
	private void clear()
	{	
		for(LinearLayout lay : rows)
		{
			lay.removeAllViews();
		}
		rows.clear();
		root.removeAllViews();
	}

}

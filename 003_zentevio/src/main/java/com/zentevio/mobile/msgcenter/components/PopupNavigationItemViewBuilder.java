/*
 * Inflates the row view for one navigation entry and fills in its icon, label and click listener,
 * or returns null when the entry names an app that is not available.
 */
package com.zentevio.mobile.msgcenter.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.R;

import java.util.Set;

public class PopupNavigationItemViewBuilder {
	private static final int ITEM_LAYOUT_ID = R.layout.l_msg_center_popup_navigation_item;
	
	public static View build(Context context,ViewGroup container, PopupNavigationItem navigationItem,Set<String> avaAppNames) {
		// A null app name skips the check; otherwise avaAppNames must be non-null, and a null
		// return means no row for this entry.
		if(navigationItem.getRequest_appName()!=null){
			if(!avaAppNames.contains(navigationItem.getRequest_appName())){
				return null;
			}
		}
		
		View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ITEM_LAYOUT_ID, container, false);
		
		ImageView imageView = (ImageView)view.findViewById(R.id.l_msg_center_popup_navigation_item_img);
		TextView textView = (TextView)view.findViewById(R.id.l_msg_center_popup_navigation_item_text);

		imageView.setImageResource(navigationItem.getIconId());
		// A null label or listener leaves whatever the layout itself provides.
		if(navigationItem.getText() != null){
			textView.setText(navigationItem.getText());
		}
		if(navigationItem.getListener() != null){
			view.setOnClickListener(navigationItem.getListener());
		}
		
		return view;
	}
}

/*
 * Caches the six child views of one contact row, looked up once by id when the row is inflated, so
 * a recycled row can be rebound without searching its view hierarchy again.
 */
package com.zentevio.mobile.contact.componenets;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.R;

public class ContactItemViewHolder {
	public ImageView avatar;
	public TextView name;
	public TextView position;
	public TextView title;
	public TextView numOnline;
	public ImageView eastArrow;

	/**
	 * A lookup yields null when the given view has no child with that id.
	 */
	public ContactItemViewHolder(View itemView) {

		title = (TextView) itemView.findViewById(R.id.contact_list_item_title);
		eastArrow = (ImageView) itemView.findViewById(R.id.contact_list_east_arrow);
		numOnline = (TextView) itemView.findViewById(R.id.contact_list_num_online);
		avatar = (ImageView) itemView.findViewById(R.id.contact_list_avatar);
		name = (TextView) itemView.findViewById(R.id.contact_list_name);
		position = (TextView) itemView.findViewById(R.id.contact_list_position);

	}
}

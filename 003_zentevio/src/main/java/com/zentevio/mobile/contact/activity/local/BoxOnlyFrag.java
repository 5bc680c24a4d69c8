/*
 * Shows the boxes a card can belong to, lets the user create a new box, and sends the card's box
 * membership changes. gapiOnCreateView reads the card id and calls loadData. Replies come back
 * through onFetch, keyed by post type, and each one sets a flag in dataready. When the box list
 * and the box map have both arrived, a BoxAdapter is built: two fixed filter rows first, then the
 * sorted boxes, with the card's current boxes as initial values. On confirm, the adapter's
 * checkboxes are compared with those initial values and the added and removed ids go to
 * copyToBoxes. Item clicks become filters that are passed to the activity.
 */
package com.zentevio.mobile.contact.activity.local;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.contact.domain.Box;
import com.zentevio.mobile.contact.domain.gson.Boxes;
import com.zentevio.mobile.contact.domain.gson.BoxesMap;
import com.zentevio.mobile.contact.domain.gson.Cards;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.library.component.alphalist.AlphaUtil;
import com.zentevio.util.ConvertUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("rawtypes")
public class BoxOnlyFrag extends ContactListFragMain implements View.OnClickListener,
		DialogInput.TextInput, AdapterView.OnItemClickListener {
	public final static String TAG = BoxOnlyFrag.class.getSimpleName();
	/**
	 * Stays null until both the box list and the box map have arrived; the click handlers check
	 * dataready before they use it.
	 */
	BoxAdapter<Box> adapter;
	Fragment oThis = this;

	/**
	 * Stays 0 when the cardId argument is missing or does not parse.
	 */
	long cardid;
	/**
	 * Key 1 means the card info list has arrived, 2 the box list, 3 the box map. A missing key
	 * means not yet, which is why each check tests for null as well as true.
	 */
	private Map<Integer, Boolean> dataready;

	private List<Box> allboxes;
	/**
	 * The full box list from the box map; getFilter uses it to replace an adapter box with the
	 * mapped box that has the same id.
	 */
	private List<Box> boxesmap;
	/**
	 * The boxes that cardid is already in; after BOXES_MAP arrives it is never null.
	 */
	private List<Box> initboxes;

	@Override
	public View gapiOnCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.gapiOnCreateView(inflater, container, savedInstanceState);

		// Reset on every view creation, so a recreated view waits for fresh replies before it
		// builds the list.
		dataready = new HashMap<Integer, Boolean>();

		Bundle args = getArguments();
		if (args != null) {
			Object cdid = args.get("cardId");
			if (cdid != null) {
				try {
					// Reading the value through toString accepts cardId stored as a string or as a
					// number: "42" gives 42L, while "abc" is only logged and cardid keeps its old
					// value.
					cardid = Long.parseLong(cdid.toString());
				} catch (NumberFormatException nfe) {
					Log.i(TAG, nfe.toString());
				}
			}
		}

		loadData();

		return v;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnnew) {

			if (dataready.get(2) != null && dataready.get(2) == true
					&& dataready.get(3) != null && dataready.get(3) == true) {
				getInput(this);
			}

		}
		else if (view.getId() == R.id.btncfm) {

			// Confirm also waits for key 1, the card info list, unlike the new-box button.
			if (dataready.get(2) != null && dataready.get(2) == true
					&& dataready.get(3) != null && dataready.get(3) == true
					&& dataready.get(1) != null && dataready.get(1) == true) {

				// Only rows currently drawn are compared, since boxVals is filled in getView.
				List<Long> addedids = adapter.getAddedBox();
				List<Long> deletedids= adapter.getDeletedBox();
				ContactModel.getInstance().copyToBoxes(addedids,deletedids, cardid, this, "card");
			}

		}
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 and 1 give the fixed filters, and any later box position gives a BoxFilter.
		CardFilter filter = this.adapter.getFilter(position);
		if (getActivity() instanceof CardFilter.FireFilter) {
			CardFilter.FireFilter activity = (CardFilter.FireFilter) getActivity();
			activity.fireFilter(filter);

		}
	}

	@Override
	protected int getContentView() {
		return R.layout.l_contact_box;
	}

	@Override
	protected boolean needAlpha() {
		return false;
	}

	@Override
	protected boolean needInitData() {
		return false;
	}

	/**
	 * The two requests are answered through onFetch in either order, so both reply branches check
	 * both flags.
	 */
	protected void loadData() {
		ContactModel.getInstance().loadUserInfoList(this, getLocalActivity().gapiGetLoginCtx());
		ContactModel.getInstance().loadBoxInfoList(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onFetch(int posttype, Object obj) {
		// the list is built once both the box list (2) and the box map (3) have arrived
		if (posttype == ContactModel.CARD_INFO_LIST) {
			dataready.put(1, true);
		}
		else if (posttype == ContactModel.BOX_INFO_LIST) {

			Boxes boxes = (Boxes) obj;
			allboxes = boxes.getBoxes();
			dataready.put(2, true);

			if (dataready.get(2) != null && dataready.get(2) == true
					&& dataready.get(3) != null && dataready.get(3) == true) {				
				// Whichever of the two replies arrives second builds the adapter. By then
				// initboxes is set, because flag 3 is only set after it is assigned.
				adapter = new BoxAdapter(allboxes);
				for (Box box : initboxes) {
					adapter.initVals.add(box.getId());
				}
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);

			}
		}
		else if (posttype == ContactModel.BOXES_MAP) {	
			boxesmap = ((BoxesMap) obj).getBoxes();
			initboxes = ((BoxesMap)obj).getBoxes(cardid);
			// Gives the seeding loop an empty list when the card is in no box.
			if (initboxes == null) initboxes = new ArrayList<Box>();
			dataready.put(3, true);
			
			if (dataready.get(2) != null && dataready.get(2) == true
					&& dataready.get(3) != null && dataready.get(3) == true) {

				adapter = new BoxAdapter(allboxes);
				for (Box box : initboxes) {
					adapter.initVals.add(box.getId());
				}	
				
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
			}								
		}

		else if (posttype == ContactModel.SAVE_BOX) { // save new box

			// The reply is a field map that is copied into a new Box. Alpha is set before the list
			// is sorted again, as the adapter constructor also does.
			Map<String, Object> boxMap = (Map) obj;

			Box box = new Box();
			ConvertUtil.convert2Bean(boxMap, box);
			adapter.boxes.add(box);
			box.setAlpha(AlphaUtil.formatAlpha(box.getName()));
			Collections.sort(adapter.boxes);
			adapter.notifyDataSetChanged();
			// Passes null rather than this fragment as the receiver, so the model's box list is
			// reloaded without a reply to this fragment.
			ContactModel.getInstance().loadBoxInfoList(null);

		} 
		else if (posttype == ContactModel.COPYTO_BOX) {
			Cards cards = (Cards) obj;
			// Updates the model's card list and this card's box map, then closes the screen.
			ContactModel.getInstance().fixUserInfoList(cards.getCards());
			ContactModel.getInstance().fixBoxesMap(this, cardid);
			this.getLocalActivity().gapiProcClose();
			
		}
	}

	/**
	 * Caches one row's views. id is the box id the row is showing now, and it is used to unlink
	 * the row's checkbox from boxVals when the row is reused.
	 */
	private final class ViewHolder {
		CheckBox checkbox;
		TextView title;
		long id;

		public ViewHolder(View v) {
			checkbox = (CheckBox) v.findViewById(R.id.checkbox);
			title = (TextView) v.findViewById(R.id.ItemTitle);
		}
	}

	protected class BoxAdapter<T> extends ListAdapter<T> {

		
		/**
		 * Maps a box id to the checkbox of the row currently showing it, so only drawn rows are
		 * compared on confirm.
		 */
		Map<Long, CheckBox> boxVals = new HashMap<Long,CheckBox>();
		Set<Long> initVals = new HashSet<Long>();
		List<Box> boxes = new ArrayList<Box>();

		@SuppressWarnings("unchecked")
		public BoxAdapter(List<Box> boxes) {
			super();
			{
				// Both fixed entries use the id Long.MAX_VALUE, so they share a single key in
				// boxVals.
				Box boxsg = new Box();
				boxsg.setId(Long.MAX_VALUE);
				boxsg.setName(getResources().getString(
						R.string.contact_staffsFriend));
				this.boxes.add(boxsg);
			}
			{
				Box boxall = new Box();
				boxall.setId(Long.MAX_VALUE);
				boxall.setName(getResources().getString(
						R.string.contact_allCards));
				this.boxes.add(boxall);
			}
						
			// Removing through the iterator changes the caller's list, so allboxes itself loses
			// the type 3 boxes.
			for (Iterator<Box> iterator = boxes.iterator(); iterator.hasNext(); ) {
			    Box box = iterator.next();
			    if ( box.getType().equals(new Byte((byte) 3)) ) { // boxes of type 3 are left out
					    iterator.remove();
				}
				else {
					box.setAlpha(AlphaUtil.formatAlpha(box.getName()));
				}
			}			
			
			Collections.sort(boxes);
			// Appending after the two fixed entries keeps them at positions 0 and 1.
			this.boxes.addAll(boxes);
		}

		@Override
		public int getCount() {

			return this.boxes.size();
		}

		@Override
		public Object getItem(int position) {
			return position < boxes.size() ? boxes.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return (long) position;
		}

		public CardFilter getFilter(int position) {
			// Position 2 is the first sorted real box. If boxesmap has no box with the same id,
			// the adapter's own box is used.
			if (position > 1 && position < boxes.size()) {
				
				Box box = boxes.get(position);
				for(Box b : boxesmap) {					
					if ( b.getId().equals(box.getId())) {
						box = b;
						break;
					}
				}				
				return new BoxFilter(box);
			}

			else if (position == 0) {

				return new StaffFriendFilter(
						getLocalActivity().gapiGetLoginCtx());
			} else if (position == 1) {
				return new CardAllFilter();
			}
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < boxes.size()) {
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.l_contact_box_list_item, null);

					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				Box box = boxes.get(position);
				// Reference equality: the old id is unlinked only while it still points at this
				// reused checkbox, and is left alone if another row has taken it.
				if (boxVals.get(holder.id) == holder.checkbox) {
					boxVals.remove(holder.id);
				}
				holder.id = boxes.get(position).getId();
				
				// The checked state is rebuilt from initVals on every bind, not kept from an
				// earlier bind.
				if (this.initVals.contains(holder.id)) {
					holder.checkbox.setChecked(true);
					
				}
				else {
					holder.checkbox.setChecked(false);
				}
				holder.checkbox.setVisibility(View.GONE);
				boxVals.put(holder.id, holder.checkbox);
								
				holder.title.setText(box.getName());
								
			}
			else {
				// Used for positions at or past the box count; the row's button is wired to this
				// fragment's onClick.
				convertView = inflater
						.inflate(R.layout.l_contact_box_btnnew, null);
				TextView btnnew = (TextView) convertView
						.findViewById(R.id.btnnew);
				btnnew.setOnClickListener(BoxOnlyFrag.this);

			}
			return convertView;
		}
		
		/**
		 * Added means checked but not in initVals; deleted means unchecked but in initVals. With
		 * initVals {5,7} and rows 5 checked, 7 unchecked, 9 checked, this gives added [9] and
		 * deleted [7].
		 */
		public List<Long> getAddedBox() {
			List<Long> ids = new ArrayList<Long>();
			for(Long id : boxVals.keySet()) {
				CheckBox chkbx = boxVals.get(id);				
				if (chkbx.isChecked() && !initVals.contains(id)) {
					ids.add(id);
				}
			}			
			return ids;
		}
		
		public List<Long> getDeletedBox() {
			List<Long> ids = new ArrayList<Long>();
			for(Long id : boxVals.keySet()) {
				CheckBox chkbx = boxVals.get(id);				
				if (!chkbx.isChecked() && initVals.contains(id)) {
					ids.add(id);
				}
			}			
			return ids;
		}

	}

	/**
	 * The confirm button passes the typed name to txtinlsn. onClick passes this fragment, so the
	 * name goes to textInput.
	 */
	public void getInput(DialogInput.TextInput txtinlsn) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final View textEntryView = LayoutInflater.from(getActivity()).inflate(
				R.layout.l_contact_box_new, null);
		final DialogInput.TextInput txtin = txtinlsn;
		AlertDialog dialog = builder
				.setTitle(
						getResources().getString(R.string.contact_newCardBox))
				.setView(textEntryView)
				.setPositiveButton(R.string.common_btns_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

								EditText et = (EditText) textEntryView
										.findViewById(R.id.ItemTitle);
								// The text is passed on as typed, with no check for an empty name.
								txtin.textInput(et.getText().toString());
							}
						})
				.setNegativeButton(R.string.common_btns_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	@Override
	public void textInput(String name) {
		// The save reply comes back to onFetch as SAVE_BOX, which adds the new box to the list.
		ContactModel.getInstance().saveBox(name, this);
	}

	
}

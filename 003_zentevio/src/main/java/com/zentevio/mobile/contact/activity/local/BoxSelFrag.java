/*
 * Shows a checklist of boxes for one card or user, lets the user tick boxes or create a new one,
 * and sends the changes back through ContactModel. Loading starts in gapiOnCreateView. Each result
 * arrives in onFetch, which sets a flag in dataready, and the list is built only after both the
 * box list and the card's box map have arrived, in either order. Tick state lives in the adapter's
 * checkedVals and initVals and is turned into added and deleted ids on confirm. After the copy,
 * the box map is refreshed, the count is reported to the page, a global event is fired and the
 * screen closes.
 */
package com.zentevio.mobile.contact.activity.local;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.GlobalEvtConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.contact.domain.Box;
import com.zentevio.mobile.contact.domain.Card;
import com.zentevio.mobile.contact.domain.gson.Boxes;
import com.zentevio.mobile.contact.domain.gson.BoxesMap;
import com.zentevio.mobile.contact.domain.gson.Cards;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.library.component.alphalist.AlphaUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobileapp.framework.BaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxSelFrag extends ContactListFragMain implements View.OnClickListener,
		DialogInput.TextInput, CompoundButton.OnCheckedChangeListener {

	public static final String TAG = BoxSelFrag.class.getSimpleName();

	Fragment oThis = this;

	BoxAdapter<Box> adapter;

	/**
	 * Full box list from the last box-list reply; BoxAdapter's constructor removes type 3 boxes
	 * from this same list and sorts it in place.
	 */
	private List<Box> allboxes;
	/**
	 * Boxes the card already belongs to, taken from the box map; never null once set, and the
	 * basis for getDeletedBox.
	 */
	private List<Box> initboxes;
	/**
	 * Ids of boxes created here with saveBox; they join initVals so they show ticked, and they
	 * still count as added on confirm.
	 */
	private Set<Long> newAddedBox;
	/**
	 * Load flags keyed 1 for the card list, 2 for the box list and 3 for the box map; a missing
	 * key means not loaded yet, so every check tests for null first.
	 */
	private Map<Integer, Boolean> dataready;

	/**
	 * Both stay 0 when the argument is absent or not a number; onClick uses a positive cardid
	 * first and falls back to userid.
	 */
	long cardid;
	long userid;

	String identifier;

	Button btncfm;

	@Override
	public View gapiOnCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.gapiOnCreateView(inflater, container, savedInstanceState);
		// The confirm button lives in the host activity's layout, not in this fragment's view.
		btncfm = (Button) getActivity().findViewById(R.id.btncfm);
		btncfm.setOnClickListener(this);
		dataready = new HashMap<Integer, Boolean>();

		Bundle bd = this.getArguments();
		if (bd != null) {
			Object cdid = bd.get("cardId");
			Object uid = bd.get("userId");
			if (cdid != null) {
				try {
					// Parsing toString accepts the argument as either a number or a string; on
					// failure the id stays 0.
					cardid = Long.parseLong(cdid.toString());
				} catch (NumberFormatException nfe) {
					Log.i(TAG, nfe.toString());
				}
			}
			if (uid != null) {
				try {
					userid = Long.parseLong(uid.toString());
				} catch (NumberFormatException nfe) {
					Log.i(TAG, nfe.toString());
				}
			}
		}
		// This set and dataready must exist before loadData, because its replies read and write
		// both.
		newAddedBox = new HashSet<Long>();
		this.loadData();
		return v;
	}

	@Override
	public void onClick(View v) {

		// Creating a box is offered only once the box list and map are loaded (flags 2 and 3),
		// because the box-list branch of onFetch rebuilds the list from both.
		if (v.getId() == R.id.l_contact_box_btnnew) {

			if (dataready.get(2) != null
					&& dataready.get(2)
					&& dataready.get(3) != null
					&& dataready.get(3)) {

				this.getInput(this);

			}

		} else if (v.getId() == R.id.btncfm) {
			// Confirm also waits for the card list (flag 1). If nothing was ticked, unticked or
			// created, it shows a hint and sends nothing.
			if (dataready.get(2) != null
					&& dataready.get(2)
					&& dataready.get(3) != null
					&& dataready.get(3)
					&& dataready.get(1) != null
					&& dataready.get(1)) {

				List<Long> addedids = adapter.getAddedBox();
				List<Long> deletedids = adapter.getDeletedBox();
				if(addedids.size()==0&&deletedids.size()==0&& newAddedBox.size()==0){
					Toast t = Toast.makeText(BaseApplication.getApp(), R.string.contact_pleaSelCardBox, Toast.LENGTH_SHORT);
					t.show();
					return ;
				}
				this.getLocalActivity().gapiShowLoadingAlert(TAG);
				// A positive card id takes precedence; otherwise the user id is sent with the kind
				// "user".
				if (cardid > 0) {
					ContactModel.getInstance().copyToBoxes(addedids,
							deletedids, cardid, this, "card");
				} else if (userid > 0) {
					ContactModel.getInstance().copyToBoxes(addedids,
							deletedids, userid, this, "user");
				}

			}

		} else if (v.getId() == R.id.l_contact_box_list_item) {

			// Tapping anywhere on a row toggles its checkbox through performClick, and the button
			// label is then recomputed from the new state.
			CheckBox chkbox = (CheckBox) v.findViewById(R.id.checkbox);
			if (chkbox != null) {
				chkbox.performClick();
				onCheckedChanged(chkbox, chkbox.isChecked());
			}

		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// The checkbox tag holds the box id set in getView. Example: with boxes 4 and 7 ticked,
		// size is 2 and the template gets "2"; with none ticked the plain confirm text is used.
		adapter.checkedVals.put((Long) buttonView.getTag(), isChecked);
		String format = getResources().getString(
				R.string.contact_confirmSelectedBoxTmpl);
		// getSelectedBox counts only rows that have been bound, and as a side effect drops
		// unticked ids from newAddedBox.
		int size = adapter.getSelectedBox().size();

		if (size == 0) {
			format = getResources().getString(R.string.common_btns_confirm);

		}
		btncfm.setText(String.format(format, String.valueOf(size)));

	}

	/**
	 * Runs right after the adapter is set, before any rows are bound. So the count comes from
	 * initVals and the ticks kept from the previous list, not from checkbox states.
	 */
	public void initText() {

		String format = getResources().getString(
				R.string.contact_confirmSelectedBoxTmpl);
		// Example: initVals {5,7} and checkedVals {7=false, 9=true} give {5,9}, so the label shows
		// 2.
		Set<Long> selected = new HashSet<Long>(adapter.initVals);
		for (Long id : adapter.checkedVals.keySet()) {
			if (adapter.checkedVals.get(id)) {
				selected.add(id);
			} else {
				selected.remove(id);
			}
		}
		int size = selected.size();

		if (size == 0) {
			format = getResources().getString(R.string.common_btns_confirm);

		}
		btncfm.setText(String.format(format, String.valueOf(size)));

	}

	/**
	 * Checks the box map's original boxes, not initVals, so a box created here is never reported
	 * as deleted.
	 */
	private boolean inInitBoxes(long id) {
		for (Box box : initboxes) {
			if (box.getId().longValue() == id) {
				return true;
			}
		}
		return false;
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

	protected void loadData() {
		// Three requests go out together and their replies may come back in any order, which is
		// why onFetch checks dataready before building the list.
		this.getLocalActivity().gapiShowLoadingAlert(TAG);
		ContactModel.getInstance().loadUserInfoList(this, this.getLocalActivity().gapiGetLoginCtx());
		ContactModel.getInstance().loadBoxInfoList(this);
		ContactModel.getInstance().loadBoxesMap(this);
	}

	@Override
	public void onFetch(int posttype, Object obj) {

		if (posttype == ContactModel.CARD_INFO_LIST) {
			// This branch only sets flag 1, which confirm waits for.
			dataready.put(1, true);
			for (Card card : cards) {
				if (card.getId() == cardid) {
					break;
				}
			}

		} else if (posttype == ContactModel.BOX_INFO_LIST) {
			Boxes boxes = (Boxes) obj;
			// A box-list reply comes at first load and again after a new box is saved.
			allboxes = boxes.getBoxes();
			dataready.put(2, true);

			if (dataready.get(2) != null
					&& dataready.get(2)
					&& dataready.get(3) != null
					&& dataready.get(3)) {
				// When rebuilding after a refresh, ticks made in the old adapter are carried over
				// so creating a box does not clear them.
				BoxAdapter<Box> oldadapter = adapter;
				adapter = new BoxAdapter<Box>(allboxes);
				if (oldadapter != null) {
					adapter.checkedVals.putAll(oldadapter.checkedVals);
				}

				for (Box box : initboxes) {
					adapter.initVals.add(box.getId());
				}

				// Boxes created here join initVals so they show ticked. Example: initboxes {5} and
				// new box 9 give initVals {5,9}.
				if (newAddedBox.size() > 0) {
					adapter.initVals.addAll(newAddedBox);
				}

				getLocalActivity().gapiHideLoadingAlert(TAG);
				listView.setAdapter(adapter);
				this.initText();
			}

		} else if (posttype == ContactModel.BOXES_MAP) {

			BoxesMap boxesmap = (BoxesMap) obj;
			// Null means the card is in no box yet; an empty list keeps the loops and inInitBoxes
			// working.
			initboxes = boxesmap.getBoxes(cardid);
			if (initboxes == null) {
				initboxes = new ArrayList<Box>();
			}

			// The host activity is told the starting boxes if it implements BoxSelFragNotify.
			if (this.getLocalActivity() instanceof BoxSelFragNotify) {
				((BoxSelFragNotify) this.getLocalActivity()).onBoxesInit(initboxes);
			}

			dataready.put(3, true);

			if (dataready.get(2) != null
					&& dataready.get(2)
					&& dataready.get(3) != null
					&& dataready.get(3)) {
				// Unlike the box-list branch, this build starts with no earlier ticks and no newly
				// created boxes.
				adapter = new BoxAdapter<Box>(allboxes);

				for (Box box : initboxes) {
					adapter.initVals.add(box.getId());

				}
				getLocalActivity().gapiHideLoadingAlert(TAG);
				listView.setAdapter(adapter);
				this.initText();

			}

		} else if (posttype == ContactModel.SAVE_BOX) {

			@SuppressWarnings("unchecked")
			Map<String, Object> rsp = (Map<String, Object>) obj;

			Box box = (Box) rsp.get("box");
			// Records the new id, then asks for the box list again so the new box can appear.
			newAddedBox.add(box.getId());
			ContactModel.getInstance().refreshBoxInfoList(this);
		} else if (posttype == ContactModel.COPYTO_BOX) {

			Cards cards = (Cards) obj;
			ContactModel.getInstance().fixUserInfoList(cards.getCards());

			// The first returned card's id replaces cardid, which matters when cardid was 0 and
			// the copy was made by user id; the box map is then refreshed for that card.
			if (cards.getCards().size() > 0) {
				cardid = cards.getCards().get(0).getId();
			}
			ContactModel.getInstance().fixBoxesMap(this, cardid);

		} else if (posttype == ContactModel.FIX_BOXES_MAP) {

			getLocalActivity().gapiHideLoadingAlert(TAG);
			// The page gets boxcount, the number of ticked rows, plus lastBoxNameFinal only when
			// exactly one box is ticked.
			JSONObject orgstr = new JSONObject();
			try {
				orgstr.put("boxcount", adapter.getSelectedBox().size());
				orgstr.put("cardId", cardid);
				if (adapter.getSelectedBox().size() == 1) {
					orgstr.put("lastBoxNameFinal", adapter.getSelectedName());
				}
			} catch (JSONException je) {
				Log.e(TAG, je.toString());
			}
			getLocalActivity().gapiExeJsonFunc(
					getLocalActivity().gapiGetInitMessageBody(), "boxcount",
					orgstr);

			// The event body is empty; it only signals that the box map changed, after which this
			// screen closes.
			JSONObject ob = new JSONObject();
			getLocalActivity().gapiFireGlobalEvt(
					GlobalEvtConstants.ContactMain.BOXES_MAP_UPDATE, ob);
			getLocalActivity().gapiProcClose();
		}

	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		// Only hides the loading alert; no flag is set and nothing is retried, so the screen keeps
		// waiting for that data.
		getLocalActivity().gapiHideLoadingAlert(TAG);
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {

		// Same as ohterErr: only the loading alert is hidden.
		getLocalActivity().gapiHideLoadingAlert(TAG);
	}

	/**
	 * Adapter over the filtered, sorted boxes plus one trailing row for creating a box. boxVals
	 * maps ids to the last checkbox bound for them, initVals holds ids that start ticked, and
	 * checkedVals holds the current tick for each bound id.
	 */
	protected class BoxAdapter<T> extends ContactListFragMain.ListAdapter<T> {

		List<Box> boxes;

		Map<Long, CheckBox> boxVals = new HashMap<Long, CheckBox>();
		Set<Long> initVals = new HashSet<Long>();
		Map<Long, Boolean> checkedVals = new HashMap<Long, Boolean>();

		public BoxAdapter(List<Box> boxes) {
			this.boxes = boxes;
			// Removing through the iterator changes the caller's list too, so allboxes loses its
			// type 3 boxes.
			for (Iterator<Box> iter = this.boxes.iterator(); iter.hasNext();) {
				Box box = iter.next();
				// boxes of type 3 are not offered for selection
				if (box.getType().equals(Byte.valueOf((byte) 3))) {
					iter.remove();
				} else {
					// The alpha value is set before sorting; Box's own ordering decides the order.
					box.setAlpha(AlphaUtil.formatAlpha(box.getName()));
				}

			}
			Collections.sort(this.boxes);

		}

		@Override
		public int getCount() {
			// One extra row for the new-box button; getItem returns null for it.
			return boxes.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return (position < boxes.size()) ? boxes.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (inflater == null) {
				inflater = LayoutInflater.from(getLocalActivity());
			}
			if (position < boxes.size()) {

				ViewHolder holder = null;
				// The button row has no tag, so a recycled button view is never reused as a box
				// row.
				if (convertView == null || convertView.getTag() == null) {

					convertView = inflater.inflate(
							R.layout.l_contact_box_list_item, null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				Box box = boxes.get(position);

				holder.id = boxes.get(position).getId();
				// The first bind of a box takes its initial tick from initVals; later binds keep
				// what the user chose.
				if (!checkedVals.containsKey(holder.id)) {
					checkedVals.put(holder.id, initVals.contains(holder.id));
				}
				// The listener is cleared while the state is set, so binding a row is not treated
				// as a user change and does not rewrite the button label.
				holder.checkbox.setOnCheckedChangeListener(null);
				holder.checkbox.setTag(holder.id);
				holder.checkbox.setChecked(checkedVals.get(holder.id));
				holder.checkbox.setOnCheckedChangeListener(BoxSelFrag.this);
				// checkedVals only gains an entry when a row is bound. The added, deleted and selected
				// lists therefore cover only boxes that have been shown.
				this.boxVals.put(holder.id, holder.checkbox);

				CharSequence title = box.getName();

				holder.title.setText(title);
				convertView.setOnClickListener(BoxSelFrag.this);
			} else {
				convertView = inflater.inflate(
						R.layout.l_contact_box_btnnew, null);
				convertView.setOnClickListener(BoxSelFrag.this);
			}

			return convertView;
		}

		/**
		 * Ticked ids that did not start ticked, plus ticked ids created here even though they are
		 * in initVals. Example: initVals {5,9} with 9 newly created and ticked, and 7 ticked,
		 * returns 7 and 9.
		 */
		public List<Long> getAddedBox() {
			List<Long> ids = new ArrayList<Long>();
			for (Iterator<Long> iter = this.checkedVals.keySet().iterator(); iter
					.hasNext();) {
				long id = iter.next();
				if (checkedVals.get(id)) {
					if (!this.initVals.contains(id)
							|| newAddedBox.contains(id)) {
						ids.add(id);
					}
				}
			}
			return ids;
		}

		/**
		 * Returns every ticked bound id; unticked ids are removed from newAddedBox, so a created
		 * box the user unticks is no longer sent as added.
		 */
		public List<Long> getSelectedBox() {
			List<Long> ids = new ArrayList<Long>();
			for (Iterator<Long> iter = this.checkedVals.keySet().iterator(); iter
					.hasNext();) {
				long id = iter.next();
				if (checkedVals.get(id)) {
					ids.add(id);
				} else {
					newAddedBox.remove(id);
				}
			}
			return ids;
		}

		/**
		 * Name of the only ticked box, or an empty string when none or several are ticked.
		 */
		public String getSelectedName() {
			List<Long> ids = this.getSelectedBox();
			if (ids.size() == 1) {
				for (Box box : boxes) {
					if (box.getId().equals(ids.get(0))) {
						return box.getName();
					}
				}
			}
			return "";
		}

		/**
		 * Unticked bound ids that were in the card's original box map. Example: initboxes {5} with
		 * 5 unticked gives [5]; an unticked new box 9 is left out.
		 */
		public List<Long> getDeletedBox() {
			List<Long> ids = new ArrayList<Long>();
			for (Iterator<Long> iter = this.checkedVals.keySet().iterator(); iter
					.hasNext();) {
				long id = iter.next();
				if (!checkedVals.get(id)) {
					if (inInitBoxes(id)) {
						ids.add(id);
					}
				}
			}
			return ids;
		}

	}

	/**
	 * Caches a row's views and the box id it currently shows; stored as the row view's tag.
	 */
	private final class ViewHolder {
		TextView title;
		CheckBox checkbox;
		long id;

		public ViewHolder(View v) {
			checkbox = (CheckBox) v.findViewById(R.id.checkbox);
			title = (TextView) v.findViewById(R.id.ItemTitle);

		}
	}

	/**
	 * Implemented by a host activity that wants the card's starting boxes once the box map
	 * arrives.
	 */
	public static interface BoxSelFragNotify {
		public void onBoxesInit(List<Box> initboxes);
	}

	/**
	 * Shows a dialog for a new box name and passes the text to txtinlsn on confirm; cancel only
	 * dismisses and hides the keyboard.
	 */
	public void getInput(final DialogInput.TextInput txtinlsn) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final View textEntryView = LayoutInflater.from(getActivity()).inflate(
				R.layout.l_contact_box_new, null);

		AlertDialog dialog = builder
				.setTitle(R.string.contact_newCardBox)
				.setView(textEntryView)
				.setPositiveButton(R.string.common_btns_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

								EditText et = (EditText) textEntryView
										.findViewById(R.id.ItemTitle);
								txtinlsn.textInput(et.getText().toString());

								getLocalActivity().hideInputMethod(et);
							}
						})
				.setNegativeButton(R.string.common_btns_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

								dialog.dismiss();
								getLocalActivity().hideInputMethod(
										textEntryView.findViewById(R.id.ItemTitle));
							}
						}).create();
		dialog.show();
		// show the soft keyboard shortly after the dialog appears
		AsyncTask<Object, Object, Object> at = new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... obj) {
				try {
					// The wait runs on a background thread; onPostExecute then runs on the main
					// thread, where the keyboard can be shown.
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					Log.i(TAG, ie.toString());
				}
				return null;
			}

			protected void onProgressUpdate(Object obj) {

			}

			@Override
			protected void onPostExecute(Object result) {
				getLocalActivity().showInputMethod(
						textEntryView.findViewById(R.id.ItemTitle));
			}

		};
		at.execute((Object) null, (Object) null, (Object) null);
	}

	@Override
	public void textInput(String text) {
		// Null or empty names are refused with a toast; otherwise the loading alert shows while
		// the box is saved.
		if (text != null && !"".equals(text)) {
			getLocalActivity().gapiShowLoadingAlert(TAG);
			ContactModel.getInstance().saveBox(text, this);
		} else {
			Toast t = Toast.makeText(BaseApplication.getApp(),
					R.string.contact_boxNameCantBeNull, Toast.LENGTH_SHORT);
			t.show();
		}

	}

}

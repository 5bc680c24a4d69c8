/*
 * Shows a titled option picker whose chosen text sits in a TextView and whose list opens in an
 * AlertDialog when the row is tapped. A plain box takes the component's newline-separated options
 * and puts a "none" entry at index 0. An associating box (fatherOptIdx above zero) instead parses
 * "parent|child" lines into a map and gets its items later through changeItems. Each pick, whether
 * from the dialog or from setValue, is passed to an AssociatedParentSubjectorHelper that holds the
 * boxes registered through setObservation. Collected values are read from the shown text, with the
 * none and placeholder texts turned into "".
 */
package com.zentevio.mobile.bpm.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.domain.Component;
import com.zentevio.mobile.bpm.util.AssociatedParentSubjectorHelper;
import com.zentevio.mobile.bpm.util.DebugUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BpmComComboBox extends LinearLayout implements BpmCom, View.OnClickListener  {
	
	protected Context context = null;
	
	protected TextView title = null;
	
	protected TextView text = null;
	
	protected Component component = null;
	
	protected String[] items = null;
	
	protected int selectedIndex = 0;
	
	protected boolean enable = true;

	private AssociatedParentSubjectorHelper subjectorHelper = null;
	
	/**
	 * Fixed in the constructor; it decides whether items come from the options string or from
	 * optionsMap through changeItems.
	 */
	private boolean associating = false;
	
	/**
	 * Maps each parent option to its child options in line order; it stays null for a plain box.
	 */
	private Map<String, List<String>> optionsMap = null;
	
	public BpmComComboBox(Context context) {
		super(context);
		this.context = context;
	}
	
	public BpmComComboBox(Context context, Component component) {
		super(context);
		this.context = context;
		this.component = component;
		
		// A fatherOptIdx of zero or below makes a plain box.
		associating = component.getFatherOptIdx() > 0 ? true : false;
		
		// 不是关联下拉框
		String optionsStr = component.getOptions();
		if(!associating) {
			optionsStr = optionsStr == null ? "" : optionsStr;
			String[] options = optionsStr.length() == 0 ? new String[0] : optionsStr.split("\\n");
			// items[0] is always the "none" entry, so index 0 means nothing is chosen. For
			// example, options "A\nB" gives [none, A, B]. Null or empty options give [none].
			items = new String[options.length + 1];
			items[0] = context.getString(R.string.none);
			for(int i = 0, len = options.length; i < len; i++) {
				items[i + 1] = options[i];
			}
		}
		// 关联下拉框
		else {
			optionsMap = new HashMap<String,List<String>>();
			// With no options, the placeholder text is parsed; it has no "|" part, so the map
			// stays empty.
			optionsStr = optionsStr == null ? context.getString(R.string.noParentOptionSelected) : optionsStr;
			String[] options = optionsStr.split("\\n");

			for(String line : options) {
				// For example, "Fruit|Apple" gives key Fruit and child Apple. A line like "Fruit|"
				// splits to one element because trailing empty strings are dropped, so it is
				// skipped, as are lines with no "|". Fields after the second are ignored.
				String[] elements = line.split("\\|");
				if(elements.length >= 2) {
					String parentOpt = elements[0], childOpt = elements[1];
					if(!optionsMap.containsKey(parentOpt)) {
						List<String> childList = new ArrayList<String>();
						optionsMap.put(parentOpt, childList);
					}
					// Duplicate children are kept, and children keep the order of their lines.
					optionsMap.get(parentOpt).add(childOpt);
				}
			}
			
			// Until a parent pick calls changeItems, the associating box shows one blank item,
			// which isEmpty counts as empty.
			items = new String[1];
			items[0] = "";
		}
		
		LayoutInflater inflater = LayoutInflater.from(context);

	    LinearLayout parentLayout = (LinearLayout) inflater.inflate(R.layout.l_bpm_tmpl_com_combo_box, this, false);
	    
	    title = (TextView)parentLayout.findViewById(R.id.bpmComboBoxTitle);
	    
	    text = (TextView)parentLayout.findViewById(R.id.bpmComboBoxText);
	    
	    title.setText(component.getName());
	    text.setText(items[0]);
	    selectedIndex = 0;
	    
	    // The click listener sits on the inflated row, not on this outer layout.
	    parentLayout.setOnClickListener(this);
	    setTag(component.getIdx());
	    
	    addView(parentLayout);
	}
	
	public void tagSelfDefault(Object tag) {
		setTag(tag);
	}
	
	public void tagSelf(View who, Object tag) {
		who.setTag(tag);
	}
	
	public void tagSelf(View who, int key, Object tag) {
		who.setTag(key, tag);
	}
	
	public void setName(String name) {
		title.setText(name == null ? "" : name);
	}
	
	/**
	 * Null or empty values are ignored. A value that matches no item leaves text and index as they
	 * were, but observers are still notified with it.
	 */
	public void setValue(String value) {
		if(!TextUtils.isEmpty(value)) {
			this.setSelectedByValue(value);
			if(subjectorHelper != null) {
				subjectorHelper.notifyParentOptChange(value);
			}
		}
	}
	
	public String collectValue() {
		return getSelectedValue();
	}
	
	/**
	 * A plain box is empty at index 0. An associating box is empty when it shows blank text or one
	 * of the two placeholder messages.
	 */
	public boolean isEmpty() {
		boolean isEmptyFlag = true;
		if(!associating) {
			isEmptyFlag = (selectedIndex == 0);
		} 
		else {
			isEmptyFlag = (TextUtils.isEmpty(text.getText())
					              || context.getString(R.string.noParentOptionSelected).equals(text.getText())
					              || context.getString(R.string.noAssociatedOptions).equals(text.getText()));
		}
		
		return isEmptyFlag;
	}

	@Override
	public void onClick(View v) {
		// The dialog opens only while the enable flag is set and there is at least one item.
		if(enable && items != null && items.length != 0) {
			new AlertDialog.Builder(context)
		      .setItems(items, new DialogInterface.OnClickListener() {
		    	  public void onClick(DialogInterface dialog, int which) {
		    	    text.setText(items[which]);
		    	    selectedIndex = which;
		    	    
		    	    if(subjectorHelper != null) {
		    	    	// Observers get the picked text, not its index.
		    	    	subjectorHelper.notifyParentOptChange(items[which]);
		    	    }
		    	    
		    	    DebugUtil.logDebug("BpmComComboBox", "index: " + which + " | value: " + items[which]);
		    	  }
		    	})
		    .create().show();
		}
	}
	
	/**
	 * The View.setEnabled override does not call super, so only the enable flag, which onClick and
	 * changeItems check, changes, and the text loses any compound drawables.
	 */
	public void setEnabled(boolean enable) {
		this.enable = enable;
		text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}
	
	
	@Override
	public void changeSelf(boolean isInPublish, boolean isEditable, boolean isCompulsory) {
		// A non-editable box is disabled. An editable one gets the focus-clearing touch listener
		// and, if compulsory, a blue title.
		if(!isEditable) {
			setEnabled(false);
		}
		else {
			setComboBoxTouch();
			if(isCompulsory) {
				setToRequired(true);
			}
		}
	}

	@Override
	public Component getComponent() {
		return component;
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	/**
	 * Reads the shown text instead of items[selectedIndex], so a value set through setValue that
	 * matched no item still reads as the old text.
	 */
	public String getSelectedValue() {
		String result = "";
		if(!context.getString(R.string.none).equals(text.getText())
				&& !context.getString(R.string.noAssociatedOptions).equals(text.getText())
				&& !context.getString(R.string.noParentOptionSelected).equals(text.getText())) {
			result = text.getText().toString();
		}
		return result;
	}
	
	
	public void setSelectedIndex(int index) {
		// An index outside 0 to items.length - 1 throws IllegalStateException.
		if(index < 0 || index >= items.length) {
			throw new IllegalStateException("index is wrong");
		}
		
		if(items != null) {
			String value = items[index];
			text.setText(value);
			selectedIndex = index;
		}
	}
	
	public void setSelectedByValue(String value) {
		if(value != null) {
			int index = 0;
			// Every item is scanned, so with duplicate items the last match sets selectedIndex.
			for(String str : items) {
				if(value.equals(str)) {
					text.setText(value);
					selectedIndex = index;
				}
				index += 1;
			}
		}
	}
	
	public void setToRequired(boolean required) {
		if(title != null) {
			if(required) {
				title.setTextColor(this.getResources().getColor(R.color.blue));
			}
			else {
				title.setTextColor(this.getResources().getColor(R.color.grey));
			}
		}
	}
	
	private View.OnTouchListener comboBoxTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// getContext must be an Activity or this cast throws.
			View currentFocusedView = ((Activity)getContext()).getCurrentFocus();
			// Takes focus away from any other EditText, ending its editing when this box is
			// touched.
			if(currentFocusedView != null && currentFocusedView instanceof EditText && currentFocusedView != v) {
				currentFocusedView.clearFocus();
			}
			// Returning false lets the touch go on to normal handling, so the row's click still
			// opens the dialog.
			return false;
		}
	};
	
	public void setComboBoxTouch() {
		text.setOnTouchListener(comboBoxTouchListener);
	}
	
	public void setObservation(BpmComComboBox observer) {
		// The helper is created on the first registered observer, so a box with no observers
		// notifies no one.
		if(subjectorHelper == null) {
			subjectorHelper = new AssociatedParentSubjectorHelper();
		}
		
		subjectorHelper.addObserver(observer);
	}
	
	public void changeItems(String parentOpt) {
		// An empty parent option or a disabled box leaves the items unchanged.
		if(!TextUtils.isEmpty(parentOpt) && enable) {
			if(!optionsMap.containsKey(parentOpt)) {
				items = new String[1];
				items[0] = context.getString(R.string.noAssociatedOptions);
			} else {
				// With a map {Fruit: [Apple, Pear]}, changeItems("Fruit") sets items to [Apple,
				// Pear], and Apple is then shown at index 0. Associating boxes have no "none"
				// entry.
				items = optionsMap.get(parentOpt).toArray(new String[0]);
			}
			
			// Selecting the first item through setValue also notifies this box's own observers, so
			// a chain of associated boxes updates in turn.
			setValue(items[0]);
		}
	}
	
	public boolean isAssociating() {
		return this.associating;
	}
}

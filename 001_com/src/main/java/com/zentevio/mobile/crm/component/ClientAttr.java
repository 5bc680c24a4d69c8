/*
 * Form field that holds a client (belonging company) name and its id, and checks a typed name
 * against the server. Setting the tag or calling a construct overload binds the child views and
 * listeners, and this must happen before setEditable or any text handling. Each edit restarts a
 * background task that waits 2.5 s and, if no newer edit came in, calls check, which searches
 * clients by name and either stores the id of an exact match or shows the tip view. gather then
 * writes the id (and for a Client, the name) into the form entity, while the arrow opens a client
 * picker screen.
 */
package com.zentevio.mobile.crm.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.client.ClientModel;
import com.zentevio.mobile.crm.contact.ContactModel;
import com.zentevio.mobile.crm.contact.SearchClient;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldInfo;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.domain.UserInfo;
import com.zentevio.mobile.crm.index.CrmDataIdx;
import com.zentevio.mobile.crm.list.SrhClientActivity;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Client (belonging company) field component.
 */
public class ClientAttr extends TableLayout implements Component,View.OnClickListener,View.OnFocusChangeListener,TextWatcher {

    protected Context mContext;
    /**
     * Read from the Crm styleable in the attribute constructor; left null when the view is built
     * from code alone.
     */
    protected ModeType mode;

    protected CustomField field;

	protected ViewGroup tipWrap;
	protected ImageView arrow;

	protected TextView name;
	protected EditText mEditText;

	protected AsyncTask<Object,Object,Object> checkTask;
	protected boolean first = true;
	/**
	 * Id of the matched client; null means the text matches no known client, and gather passes
	 * that null on.
	 */
	protected Long mBelongCompanyId = null;
	protected boolean editable = false;
	protected boolean constructed = false;
	/**
	 * Random per instance; sent to the picker screen and returned by uuid().
	 */
	protected String uuid = UUID.randomUUID().toString();
	
	/**
	 * Time of the last edit, read by the delayed task to decide whether a newer edit came in.
	 */
	protected long lastModifiedTime = System.currentTimeMillis();
	/**
	 * Last text sent to the search; starting empty means the first non-empty text always triggers
	 * one.
	 */
	protected String mContent = "";
	/**
	 * Registered as the focus listener in construct; subclasses set it to themselves.
	 */
	protected ClientAttr _this = this;

	public ClientAttr(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ClientAttr(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

        // Index 1 of the Crm styleable must hold a ModeType constant name; valueOf throws on any
        // other string and on null.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.Crm);
        mode = ModeType.valueOf(mTypedArray.getString(1));
        mTypedArray.recycle();

		init();
	}

	/**
	 * Binds the views first, then expects the tag to be a CustomField (any other type throws
	 * ClassCastException) and shows its name with a star icon when the required byte is 1 and a
	 * placeholder icon otherwise.
	 */
	@Override
	public void setTag(Object tag) {
		construct();
		super.setTag(tag);

        field = (CustomField)getTag();
        name.setText(field.getName());
        Drawable compulsory = null;
        if(field.getIsRequseted().equals((byte) 1)){
	        compulsory = ((Activity)mContext).getResources().getDrawable(R.drawable.crm_ico_star);
	        compulsory.setBounds(compulsory.getBounds());
        }else{
        	compulsory = ((Activity)mContext).getResources().getDrawable(R.drawable.crm_ico_star_holder);
        	compulsory.setBounds(compulsory.getBounds());
        }
        name.setCompoundDrawablesWithIntrinsicBounds(compulsory, null, null, null);
	}

	/**
	 * mEditText and arrow are null until construct has run, so this must follow setTag or a
	 * construct call. A non-editable field cannot take focus and hides the picker arrow but keeps
	 * its space, since INVISIBLE is used.
	 */
	@Override
	public void setEditable(boolean canEdit) {
		editable = canEdit;
		mEditText.setFocusable(editable);
		if(editable) {
			arrow.setVisibility(View.VISIBLE);
		} else {
			arrow.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Shows the text in blue and, when a finger lifts over the text and an id is known, builds a
	 * Client from the id and shown name and opens its detail via ClientModel; returning false
	 * leaves the touch to the EditText's own handling.
	 */
	public void setClientClickable(boolean cancelClick){
		mEditText.setTextColor(getResources().getColor(R.color.blue));
		mEditText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mBelongCompanyId!=null&&v.getId() == mEditText.getId()&&event.getAction()==MotionEvent.ACTION_UP) {
					Client client = new Client();
					client.setId(mBelongCompanyId);
					client.setName(mEditText.getText().toString());
					ClientModel.getInstance().checkAndGoDetail(client,(GActivity)mContext);
				}
				return false;
			}
		});
	}

    /**
     * Looks up the inflated children by id once; the constructed flag keeps listeners from being
     * added twice when setTag and the construct overloads both run. The tip starts hidden until a
     * search fails to match.
     */
    protected void construct() {
        if(!constructed) {
            name = (TextView)findViewById(R.id.name);
            mEditText = (EditText)findViewById(R.id.value);
            tipWrap = (ViewGroup)findViewById(R.id.tipWrap);

            arrow = (ImageView)findViewById(R.id.style_arrow);
            arrow.setOnClickListener(this);

            mEditText.setOnFocusChangeListener(_this);
            mEditText.addTextChangedListener(this);
			tipWrap.setVisibility(View.GONE);
            constructed = true;
        }
    }

    /**
     * The text is set before the id; while editable is still false the text watcher returns at
     * once, so no search starts.
     */
    public void construct(Long belongCompanyId,String belongCompanyName){
        construct();
    	mEditText.setText(belongCompanyName);
    	mBelongCompanyId = belongCompanyId;
    }
    public void construct(Client client){
    	 construct();
     	mEditText.setText(client.getBelongCompanyName());
     	mBelongCompanyId = client.getBelongCompanyId();
    }

	/**
	 * Creates a task that is never started, so the cancel calls in the listeners have an object to
	 * act on.
	 */
	protected void init() {
		checkTask = createCheckTask();
	}

	// Runs check() only if the text has not changed for 2.5 seconds
	protected AsyncTask<Object,Object,Object> createCheckTask() {
		return new AsyncTask<Object,Object,Object>() {
			// cancel(true) interrupts the sleep, so a superseded task logs the interruption and
			// skips check. Example: an edit at t=1000 ms gives a task that wakes near t=3500;
			// check runs only if the clock then reads past 3500 and no later edit moved
			// lastModifiedTime.
			@Override
			protected Object doInBackground(Object... obj) {
				try {
					Thread.sleep(2500);
					long time = System.currentTimeMillis();
					if(time > (lastModifiedTime+2500)) {
						check();
					}
				} catch(InterruptedException ie) {
					Log.i(getClass().getName(), ie.toString());
				}
				return null;
			}
			protected void onProgressUpdate(Object obj) {};
			protected void onPostExecute(Object result) {};
		};
	}

	/**
	 * Runs from the delayed task. Only an editable field whose non-empty text differs from
	 * mContent starts a search, scoped to the company of the current user; the result arrives
	 * through the listener.
	 */
	protected void check() {
		if(editable) {
			String val = mEditText.getText().toString();
			if(!mContent.equals(val) && val.length() > 0) {
				mContent = val;
                UserInfo info = CrmModel.getInstance().getContact(CrmModel.getInstance().getUid());
				ContactModel.getInstance().searchClientByName(mContent, info.getCompanyId(), new OnFetchListener() {
					@Override
					public void onFetch(int posttypeOrdinal, Object obj) {
						PostType posttype = PostType.valueOf(posttypeOrdinal);
						switch(posttype) {
						case SEARCH_CLIENT:
							SearchClient search = (SearchClient)obj;
			    			// Cleared before scanning, so a result with no match leaves no stale
			    			// id.
			    			mBelongCompanyId = null ;
		    				for(CrmDataIdx idx : search.list) {
		    					// The first entry with case-limit byte 3 and exactly the same name
		    					// wins; setting its name again fires afterTextChanged, but the
		    					// later check finds mContent unchanged and sends no new search.
		    					if(idx.getIsCaseLimit().equals(Byte.valueOf((byte) 3)) && idx.getName().equals(mContent)) {
		    						tipWrap.setVisibility(View.GONE);
		    						mEditText.setText(idx.getName());
		    						mBelongCompanyId = idx.getItemId();
		    						if(editable && mContext instanceof ISave){
					    				ISave isave = (ISave)mContext;
					    				isave.beforeSave();
		    						}
		    						return ;
		    					}
		    				}
		    				// With no match the host is still told through beforeSave, and the tip
		    				// is shown.
		    				if(editable && mContext instanceof ISave){
			    				ISave isave = (ISave)mContext;
			    				isave.beforeSave();
		    				}
		    				tipWrap.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
					}

					// On either error the id is dropped and mContent emptied, so the same text is
					// searched again on the next check.
					@Override
					public void statusCodeErr(ZentevioRestapiRes ret) {
						mBelongCompanyId = null;
						mContent = "";
					}

					@Override
					public void ohterErr(int httpCode, Exception exp) {
						mBelongCompanyId = null;
						mContent = "";
					}
				});
			}
		}
	}

	/**
	 * A Client gets both the id and the typed name; an Opportunity gets only the id; other form
	 * types are left untouched.
	 */
	public void gather(Object form,CustomFieldInfo info) {
		if(form instanceof Client) {
			Client client = (Client)form;
			client.setBelongCompanyId(mBelongCompanyId);
			client.setBelongCompanyName(mEditText.getText().toString());
		} else if(form instanceof Opportunity) {
            Opportunity opp = (Opportunity)form;
            opp.setClientId(mBelongCompanyId);
		}
	}

	@Override
	public boolean isValid() {
		return mEditText.getText().toString().length() > 0;
	}

	@Override
	public boolean isExtra() {
		return false;
	}

	@Override
	public List<ClientExtraInfo> contents() {
		return Collections.emptyList();
	}

	@Override
	public List<Long> deleteExIds() {
		return Collections.emptyList();
	}

	/**
	 * The arrow opens SrhClientActivity in RADIO mode through the hosting BaseActivity (mContext
	 * must be one), with MenuType.COMPONENT's ordinal as request code and this instance's uuid.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.style_arrow:
			Intent data = new Intent();
			data.putExtra("mode", String.valueOf(ModeType.RADIO));
			data.putExtra("uuid", uuid);
            IGcontext.ProcParam p = new IGcontext.ProcParam(SrhClientActivity.class.getName(), data, null, null);
            p.requestCode = MenuType.COMPONENT.ordinal();
            ((BaseActivity)mContext).gapiSendMsgToProcFall(p);
			break;
		default:
			break;
		}
	}

	/**
	 * Leaving the field restarts the delayed task without updating lastModifiedTime, so when the
	 * last edit is older than 2.5 s the check runs about 2.5 s after focus is lost.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch(v.getId()) {
		case R.id.value:
			if(!hasFocus) {
				if(editable) {
					if(!checkTask.isCancelled()) {
						checkTask.cancel(true);
					}
					checkTask = createCheckTask();
					checkTask.execute(null, null, null);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each edit stamps the time and replaces the pending task, so only the task started by the
	 * last edit can reach check.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if(!editable) {return;}
		lastModifiedTime = System.currentTimeMillis();
		if(!checkTask.isCancelled()) {
			checkTask.cancel(true);
		}
		checkTask = createCheckTask();
		checkTask.execute(null, null, null);
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	public String uuid() {return uuid;};
}

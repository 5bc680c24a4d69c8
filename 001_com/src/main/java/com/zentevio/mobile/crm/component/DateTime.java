/*
 * Shows one labelled date-time field in a table layout and turns the user's pick back into a Date
 * on a domain object. setTag binds a CustomField and sets the label and its left icon.
 * construct(Date) finds the value box and arrow, seeds a Calendar and opens a scroller dialog on
 * click or focus; the dialog's callback rewrites the text. gather and isValid later parse that
 * text with myDateFormater, so the display pattern and the parser must agree. construct must run
 * before setEditable, which uses the arrow it looks up, and setTag must run before isValid, which
 * reads the bound field.
 */
package com.zentevio.mobile.crm.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldInfo;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.DealPayment;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.library.component.DateTimeScroller;
import com.zentevio.mobile.library.component.DateTimeScrollerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("rawtypes")
public class DateTime extends TableLayout implements Component{

    protected boolean first = true;
    protected Context mContext;
    protected ModeType mode;
    protected TextView name;
    protected EditText startVal;
    protected ImageView arrow;
    protected String nameId;
    protected boolean editable;
    protected CustomField field;
    
    /**
     * One pattern serves both sides: DateFormat.format uses it for display, and gatherDate parses
     * through myDateFormater built from it. setTimeFormat replaces both together.
     */
    protected String myTimeFormat = "yyyy-MM-dd kk:mm";
    protected SimpleDateFormat myDateFormater = new SimpleDateFormat(
            myTimeFormat);
    protected DateTime _this = this;

    
    public DateTime(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public DateTime(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        TypedArray mTypedArray = context.obtainStyledAttributes(
                attrs, R.styleable.Crm);
        // Index 1 of the Crm styleable must hold the name of a ModeType constant, because
        // Enum.valueOf throws on a null or unknown name.
        mode = ModeType.valueOf(mTypedArray.getString(1));
        mTypedArray.recycle();
        init();
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // The tag must be a CustomField, and the layout must already contain a child with id name,
        // or the cast or setText fails.
        field = (CustomField) getTag();
        name = (TextView) findViewById(R.id.name);
        name.setText(field.getName());
        nameId = field.getNameId();
        
        Drawable compulsory;
        // A required flag equal to 1 gets the star drawable and anything else gets the holder
        // drawable, so the label carries a left icon in both cases.
        if(field.getIsRequseted().equals((byte) 1)){
            compulsory = ((Activity)mContext).getResources().getDrawable(R.drawable.crm_ico_star);
            compulsory.setBounds(compulsory.getBounds()); 
        }else{
            compulsory = ((Activity)mContext).getResources().getDrawable(R.drawable.crm_ico_star_holder);
            compulsory.setBounds(compulsory.getBounds());  
        }
        name.setCompoundDrawablesWithIntrinsicBounds(compulsory, null, null, null); 
    }
    
    public void setTimeFormat(String format){
    	// Call this before construct. The initial text there is formatted with the pattern current
    	// at that moment, while gatherDate parses with whatever formatter exists when it runs.
    	this.myTimeFormat = format;
    	myDateFormater = new SimpleDateFormat(myTimeFormat);
    }
    
    @Override
    public void setEditable(boolean editing){
        editable = editing;
        // arrow is assigned only in construct, so it is null before that call.
        if(editable){
            arrow.setVisibility(View.VISIBLE);
        }else{
            arrow.setVisibility(View.INVISIBLE);
        }
        
    }
    
    public void construct(Date startTime) {

        startVal = (EditText) findViewById(R.id.value);
        startVal.setVisibility(VISIBLE);
        startVal.setFocusable(false);
        arrow = (ImageView) findViewById(R.id.style_arrow);

        // Holds the chosen moment between dialog openings. With a null startTime it keeps the
        // current time, so the picker opens on now while the box stays empty.
        final Calendar stCalendar = Calendar.getInstance(Locale.CHINA);
        

        if (startTime != null) {
            stCalendar.setTime(startTime);
            startVal.setText(DateFormat.format(myTimeFormat,
                    stCalendar));
        }

        // 为起始时间设置日期选择器
        final DateTimeScrollerDialog.OnDateTimeSetListener stDateSetLsn = new DateTimeScrollerDialog.OnDateTimeSetListener() {

            // The month arrives 0-based, which matches the Calendar.MONTH value passed when the
            // dialog opens; for example, March is 2 both ways. After the text is updated, a host
            // context that implements ISave is notified through beforeSave, but only while
            // editable.
            @Override
            public void onDateTimeSet(DateTimeScroller view, int year,
                    int monthOfYear, int dayOfMonth, int hour, int minute) {
                stCalendar.set(Calendar.YEAR, year);
                stCalendar.set(Calendar.MONTH, monthOfYear);
                stCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                stCalendar.set(Calendar.HOUR_OF_DAY,hour);
                stCalendar.set(Calendar.MINUTE, minute);
                startVal.setText(DateFormat.format(myTimeFormat,
                        stCalendar));
                if(editable && mContext instanceof ISave){
                    ISave isave = (ISave) mContext;
                    isave.beforeSave();
                }
            }

        };
        
        // The focus and click handlers each build a new dialog seeded from stCalendar, so a
        // reopened picker starts at the last chosen value. Neither handler does anything while the
        // field is not editable.
        startVal.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (editable && hasFocus) {
                    AlertDialog datePicker = new DateTimeScrollerDialog(
                            mContext, stDateSetLsn,
                            stCalendar.get(Calendar.YEAR),
                            stCalendar.get(Calendar.MONTH),
                            stCalendar.get(Calendar.DATE),
                            stCalendar.get(Calendar.HOUR_OF_DAY),
                            stCalendar.get(Calendar.MINUTE));
                    datePicker.show();
                }
            }
        });

        startVal.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editable) {
                    AlertDialog datePicker = new DateTimeScrollerDialog(
                            mContext, stDateSetLsn,
                            stCalendar.get(Calendar.YEAR),
                            stCalendar.get(Calendar.MONTH),
                            stCalendar.get(Calendar.DATE),
                            stCalendar.get(Calendar.HOUR_OF_DAY),
                            stCalendar.get(Calendar.MINUTE));
                    datePicker.show();
                }
            }
        });
        
        
    }
    
    
    public void construct(CustomFieldInfo customFieldInfo) {
        // customFieldInfo must be non-null; only its start time is shown.
        this.construct(customFieldInfo.getStartTime());
    }
    

    /**
     * Hook called at the end of both constructors. An override runs before the subclass's own
     * field initializers have executed.
     */
    protected void init(){};
    


    @Override
    public void onClick(View v) {
        
    }
    
    
    /**
     * Routes the parsed date by target type and nameId; for example, a Deal with nameId
     * d_end_date_wrap gets setEndDate. A matched type with an unmatched nameId writes nothing.
     * customFieldInfo is used only for other object types, and a null there is skipped.
     */
    @Override
    public void gather(Object obj,CustomFieldInfo customFieldInfo){
        Date val = gatherDate();  
        
        if(obj instanceof Opportunity){
            if("o_deal_date_wrap".equals(nameId)){
                Opportunity opp =(Opportunity) obj;
                opp.setDealDate(val);
            }
        }else if(obj instanceof Deal){
            if("d_sign_date_wrap".equals(nameId)){
                Deal deal =(Deal) obj;
                deal.setSignDate(val);
            }else if("d_start_date_wrap".equals(nameId)){
                Deal deal =(Deal) obj;
                deal.setStartDate(val);
            }else if("d_end_date_wrap".equals(nameId)){
                Deal deal =(Deal) obj;
                deal.setEndDate(val);
            }
            
        }else if(obj instanceof DealPayment){
            if("p_date_wrap".equals(nameId)){
                DealPayment payment =(DealPayment) obj;
                payment.setPayDate(val);
            }
        }else{
            if(customFieldInfo!=null){
                customFieldInfo.setStartTime(val);
            }
        }
        
    }
    
    /**
     * Empty text yields null without calling the parser. Otherwise the result is whatever
     * CrmConstants.parseDate returns for the current formatter.
     */
    protected Date gatherDate(){
        Date date=null;
        if(startVal.getText().toString().length()>0){
            String val = startVal.getText().toString();
            date = CrmConstants.parseDate(val, myDateFormater);
        }
        return date;
    }
    
    /**
	 * @Description: 判断客户自定义字段是否有效
     */
	@Override
	public boolean isValid() {
		// Only required fields are checked, and they pass when the text parses to a non-null date.
		if(field.getIsRequseted().equals((byte) 1)){
		    Date val = gatherDate();  
		    return val != null;
		}
		return true;
	}

	/**
	 * This field holds no extra-info rows, so contents and deleteExIds both return immutable empty
	 * lists.
	 */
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
    
	    
        

}

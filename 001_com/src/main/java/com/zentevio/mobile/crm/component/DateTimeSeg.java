/*
 * Shows a start and end date-time pair for one custom field and writes both back to a
 * CustomFieldInfo. setTag binds the CustomField, titles the title row and reads the required and
 * time-segment flags. construct then inflates two attribute rows into this layout, one for the
 * start and one for the end, and gives each row its own Calendar and picker dialog. gather and
 * isValid parse the two text boxes with the shared formatter. The required order is setTag, then
 * construct, then setEditable, because construct reads field and setEditable uses the arrows that
 * construct creates.
 */
package com.zentevio.mobile.crm.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldInfo;
import com.zentevio.mobile.library.component.DateTimeScroller;
import com.zentevio.mobile.library.component.DateTimeScrollerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("rawtypes")
public class DateTimeSeg extends TableLayout implements Component{

    protected boolean first = true;
    protected Context mContext;
    protected ModeType mode;
    protected TextView startName;
    protected EditText startVal;
    private ImageView startArrow;
    protected TextView endName;
    protected EditText endVal;
    private ImageView endArrow;
    protected boolean editable;
    private boolean isTimeSeg;
    private CustomField field;
    
    /**
     * One pattern serves both display and parsing: DateFormat.format uses it for the boxes, and
     * gatherStart and gatherEnd parse through myDateFormater built from it.
     */
    protected String myTimeFormat = "yyyy-MM-dd kk:mm";
    protected SimpleDateFormat myDateFormater = new SimpleDateFormat(
            myTimeFormat);
    protected DateTimeSeg _this = this;

    
    public DateTimeSeg(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public DateTimeSeg(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.Crm);
        // Index 1 of the Crm styleable must name a ModeType constant, because valueOf throws on a
        // null or unknown name.
        mode = ModeType.valueOf(mTypedArray.getString(1));
        mTypedArray.recycle();
        init();
    }
    
    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // The tag must be a CustomField, and the layout must already contain a TableRow with id
        // title that holds a name view.
        field = (CustomField) getTag();
        
        TableRow titleRow = (TableRow) findViewById(R.id.title);
        TextView name = (TextView) titleRow.findViewById(R.id.name);
        name.setText(field.getName());
        
        Drawable compulsory;
        // A required flag equal to 1 selects the star; any other value selects the holder
        // drawable.
        if(field.getIsRequseted().equals((byte) 1)){
            compulsory = ((Activity)mContext).getResources().getDrawable(R.drawable.crm_ico_star);
            compulsory.setBounds(compulsory.getBounds()); 
        }else{
            compulsory = ((Activity)mContext).getResources().getDrawable(R.drawable.crm_ico_star_holder);
            compulsory.setBounds(compulsory.getBounds());  
        }
        name.setCompoundDrawablesWithIntrinsicBounds(compulsory, null, null, null); 
        // isTimeSeg is true only when the flag boxes to exactly 1.
        isTimeSeg = field.getIsTimeSeg().equals(new Byte((byte) 1)); 
    }
    
    public void setTimeFormat(String format){
    	this.myTimeFormat = format;
    	// Call this before construct, so the initial text and the parser use the same pattern.
    	myDateFormater = new SimpleDateFormat(myTimeFormat);
    }
    
    @Override
    public void setEditable(boolean editing){
        this.editable = editing;
        // Both arrows are created in construct, so this must follow that call. The same flag also
        // gates every picker handler.
        if(editable){
            startArrow.setVisibility(View.VISIBLE);
            endArrow.setVisibility(View.VISIBLE);
        }else{
            startArrow.setVisibility(View.INVISIBLE);
            endArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Depends on setTag having set field, and customFieldInfo must be non-null. Each call inflates
     * and appends two more rows to this layout.
     */
    public void construct(final CustomFieldInfo customFieldInfo) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewGroup startWrap, endWrap;
        
        Drawable compulsory;
        // One Drawable instance is chosen here and set on both the start and end labels.
        if(field.getIsRequseted().equals((byte) 1)){
            compulsory = ((Activity)mContext).getResources().getDrawable(R.drawable.crm_ico_star);
            compulsory.setBounds(compulsory.getBounds()); 
        }else{
            compulsory = ((Activity)mContext).getResources().getDrawable(R.drawable.crm_ico_star_holder);
            compulsory.setBounds(compulsory.getBounds());  
        }

        // Inflating with attachToRoot false gives the row this layout's params without adding it;
        // addView below attaches it.
        startWrap = (ViewGroup) inflater.inflate(R.layout.l_crmm_attr_item,
                this, false);
        startName = (TextView) startWrap.findViewById(R.id.name);
        startName.setText("起始时间");
        startName.setCompoundDrawablesWithIntrinsicBounds(compulsory, null, null, null);
        
        startVal = (EditText) startWrap.findViewById(R.id.value);
        startVal.setVisibility(VISIBLE);
        startVal.setFocusable(false);
        startArrow = (ImageView) startWrap.findViewById(R.id.style_arrow);
        addView(startWrap);

        // Start-row state. A null start time leaves the current time in place, so the picker opens
        // on now while the box stays empty.
        final Calendar stCalendar = Calendar.getInstance(Locale.CHINA);

        if (customFieldInfo.getStartTime() != null) {
            stCalendar.setTime(customFieldInfo.getStartTime());
            startVal.setText(DateFormat.format(myTimeFormat,
                    stCalendar));
        }

        // 为起始时间设置日期选择器
        final DateTimeScrollerDialog.OnDateTimeSetListener stDateSetLsn = new DateTimeScrollerDialog.OnDateTimeSetListener() {

            // The 0-based month matches Calendar.MONTH, as in March = 2 both ways. The ISave host
            // is notified only while editable.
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
        
        // Focus and click each open a new dialog seeded from stCalendar, so reopening starts at
        // the last pick.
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
        
        // The end row repeats the start row's build with its own views, Calendar and listener. The
        // two rows never read each other's values, so an end time earlier than the start is not
        // rejected here.
        endWrap = (ViewGroup) inflater.inflate(R.layout.l_crmm_attr_item,
                this, false);
        endName = (TextView) endWrap.findViewById(R.id.name);
        endName.setText("终止时间");
        endName.setCompoundDrawablesWithIntrinsicBounds(compulsory, null, null, null);
        
        endVal = (EditText) endWrap.findViewById(R.id.value);
        endVal.setVisibility(VISIBLE);
        endVal.setFocusable(false);
        endArrow = (ImageView) endWrap.findViewById(R.id.style_arrow);
        addView(endWrap);

        // Independent of stCalendar; a null end time defaults to the current time.
        final Calendar endCalendar = Calendar.getInstance(Locale.CHINA);

        if (customFieldInfo.getEndTime() != null) {
            endCalendar.setTime(customFieldInfo.getEndTime());
            endVal.setText(DateFormat.format(myTimeFormat,endCalendar));
        }

        // 为终止日期设置日期选择器
        final DateTimeScrollerDialog.OnDateTimeSetListener endDateSetLsn = new DateTimeScrollerDialog.OnDateTimeSetListener() {

            // Updates only the end row and its Calendar, then notifies the ISave host the same way
            // the start row does.
            @Override
            public void onDateTimeSet(DateTimeScroller view, int year,
                    int monthOfYear, int dayOfMonth, int hour, int minute) {
                endCalendar.set(Calendar.YEAR, year);
                endCalendar.set(Calendar.MONTH, monthOfYear);
                endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                endCalendar.set(Calendar.HOUR_OF_DAY, hour);
                endCalendar.set(Calendar.MINUTE, minute);
                endVal.setText(DateFormat.format(myTimeFormat,
                        endCalendar));
                if(editable && mContext instanceof ISave){
                    ISave isave = (ISave) mContext;
                    isave.beforeSave();
                }
            }

        };
        // Seeded from endCalendar, so the end picker reopens at the last chosen end value.
        endVal.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && editable) {
                    AlertDialog datePicker = new DateTimeScrollerDialog(
                            mContext, endDateSetLsn,
                            endCalendar.get(Calendar.YEAR),
                            endCalendar.get(Calendar.MONTH),
                            endCalendar.get(Calendar.DATE),
                            endCalendar.get(Calendar.HOUR_OF_DAY),
                            endCalendar.get(Calendar.MINUTE));
                    datePicker.show();
                }
            }
        });

        endVal.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editable) {
                    AlertDialog datePicker = new DateTimeScrollerDialog(
                            mContext, endDateSetLsn,
                            endCalendar.get(Calendar.YEAR),
                            endCalendar.get(Calendar.MONTH),
                            endCalendar.get(Calendar.DATE),
                            endCalendar.get(Calendar.HOUR_OF_DAY),
                            endCalendar.get(Calendar.MINUTE));
                    datePicker.show();
                }
            }
        });
    }

    protected void init(){};
    


    @Override
    public void onClick(View v) {
        
    }
    
    /**
     * obj is ignored. Both values always go to customFieldInfo, which must be non-null, and a
     * blank box overwrites the stored time with null.
     */
    @Override
    public void gather(Object obj,CustomFieldInfo customFieldInfo){
        Date sval = gatherStart();
        Date eval = gatherEnd();
        customFieldInfo.setStartTime(sval);
        customFieldInfo.setEndTime(eval);
    }
    
    /**
     * Empty text gives null without calling the parser; otherwise the result comes from
     * CrmConstants.parseDate with the current formatter.
     */
    private Date gatherStart(){
        Date date=null;
        if(startVal.getText().toString().length()>0){
            String val = startVal.getText().toString();
            date = CrmConstants.parseDate(val, myDateFormater);
        }
        return date;
    }
    
    /**
     * Mirrors gatherStart, but reads the end box.
     */
    private Date gatherEnd(){
        Date date=null;
        if(endVal.getText().toString().length()>0){
            String val = endVal.getText().toString();
            date = CrmConstants.parseDate(val, myDateFormater);
        }
        return date;
    }
    
    /**
	 * @Description: 判断客户自定义字段是否有效
     */
	@Override
	public boolean isValid() {
		// A required field passes only when both boxes parse to non-null dates; an optional field
		// always passes.
		if(field.getIsRequseted().equals((byte) 1)){
	        Date sval = gatherStart();
	        Date eval = gatherEnd();
	        return (sval != null && eval != null);
		}
		return true;
	}

	/**
	 * This field holds no extra-info rows, so both lists returned below are immutable and empty.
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

/*
 * Binds a price attribute to the price of an Opportunity, Deal or DealPayment, but only when the
 * field's name id ends with _price_wrap. For any other field, every method leaves the object and
 * the text alone, and isValid returns false. construct(Object) shows the stored price, gather
 * parses the text back into the object, and getPrice returns the parsed text or 0.
 */
package com.zentevio.mobile.crm.component;

import android.content.Context;
import android.util.AttributeSet;

import com.zentevio.mobile.crm.domain.CustomFieldInfo;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.DealPayment;
import com.zentevio.mobile.crm.domain.Opportunity;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.commons.lang.StringUtils;

public class Price extends Attribute {

	public Price(Context context) {
		super(context);
	}
	
	public Price(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public double getPrice() {
		// Falls back to 0 for empty, unparseable or non-price fields, so the parse below cannot
		// fail. For example, 12.5 gives 12.5 and blank text gives 0.
		if (!isValid()) {
			return 0;
		} else {
			return Double.valueOf(value.getText().toString()).doubleValue();
		}
	}

	@Override
	public void construct(Object obj) {
		construct();
		
		// The pattern drops grouping and trailing zeros and keeps at most four decimals, using
		// DecimalFormat's default half-even rounding. For example, 3.0 shows as 3 and 1234.56789
		// shows as 1234.5679.
		NumberFormat nf = new DecimalFormat("########0.####");
		if (field!=null && field.getNameId()!=null && field.getNameId().endsWith("_price_wrap")) {
			if (obj instanceof Opportunity) {
				Opportunity opp = (Opportunity) obj;
				if (opp.getPrice() != null) {
					value.setText(nf.format(opp.getPrice()));
				}
			} else if (obj instanceof Deal) {
				Deal deal = (Deal) obj;
				if (deal.getPrice() != null) {
					value.setText(nf.format(deal.getPrice()));
				}
			} else if (obj instanceof DealPayment) {
				DealPayment payment = (DealPayment) obj;
				if (payment.getPrice() != null) {
					value.setText(nf.format(payment.getPrice()));
				}
			}
		}
	}
	
	@Override
	public void gather(Object obj, CustomFieldInfo fieldInfo) {
		if (field!=null && field.getNameId()!=null && field.getNameId().endsWith("_price_wrap")) {
			// Blank text clears the price to null, not 0.
			if (StringUtils.isEmpty(value.getText().toString())) {
				if (obj instanceof Opportunity) {
					Opportunity opp = (Opportunity) obj;
					opp.setPrice(null);
				} else if (obj instanceof Deal) {
					Deal deal = (Deal) obj;
					deal.setPrice(null);
				} else if (obj instanceof DealPayment) {
					DealPayment payment = (DealPayment) obj;
					payment.setPrice(null);
				}
			} else {
				if (obj instanceof Opportunity) {
					Opportunity opp = (Opportunity) obj;
					// Text that fails to parse also clears the price to null.
					try {
						opp.setPrice(Double.valueOf(value.getText().toString()));
					} catch (Exception e) {
						opp.setPrice(null);
					}
				} else if (obj instanceof Deal) {
					Deal deal = (Deal) obj;
					try {
						deal.setPrice(Double.valueOf(value.getText().toString()));
					} catch (Exception e) {
						deal.setPrice(null);
					}
				} else if (obj instanceof DealPayment) {
					DealPayment payment = (DealPayment) obj;
					try {
						payment.setPrice(Double.valueOf(value.getText().toString()));
					} catch (Exception e) {
						payment.setPrice(null);
					}
				}
			}
		}
	}
	
	@Override
	public boolean isValid() {
		// Starts false, so a non-price field or blank text is invalid; only text that
		// Double.valueOf accepts makes it true.
		boolean valid=false;
		if (field!=null && field.getNameId()!=null && field.getNameId().endsWith("_price_wrap") ) {
			if (!StringUtils.isEmpty(value.getText().toString())) {
				try {
					Double.valueOf(value.getText().toString());
					valid = true;
				} catch (NumberFormatException e) {
					valid = false;
				}
			}
		}
		return valid;
	}

}

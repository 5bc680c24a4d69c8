/*
 * Edits one produce relation, either a new one or the one passed in under the "produceRelation"
 * extra, and submits it through ProduceModel. The produce is chosen on a separate selection screen
 * whose result arrives in onActivityResult. Quantity and total price are typed in, and text
 * watchers copy each edit into mProduceRelation and recompute the total as quantity times unit
 * price. The save button is enabled only while beforeSave sees all three fields filled. After a
 * save, the button stays disabled until either onFetch confirms, fires ET_PRODUCELIST_REFRESH and
 * leaves the screen, or an error callback re-enables it.
 */
package com.zentevio.mobile.crm.produce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.Produce;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ProduceAddActivity extends BaseActivity implements View.OnClickListener, ISave, OnFetchListener {

	/**
	 * The relation being edited. The watchers and onActivityResult write into it, and save submits
	 * it as it stands.
	 */
	private ProduceRelation					mProduceRelation;

	private Button							mSaveBtn;

	protected EditText						mQuantityEditText;

	protected EditText						mTotalPriceEditText;

	private TextView						mNameView;

	private TextView						mUnitPriceView, mUnitView;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		setContentView(R.layout.l_crmm_produce_add);
		// A missing extra starts from an empty relation, as when adding.
		mProduceRelation = (ProduceRelation) this.getIntent().getSerializableExtra("produceRelation");
		if (mProduceRelation == null) {
			mProduceRelation = new ProduceRelation();
		}
		Button headerLeftBtn = (Button) findViewById(R.id.headerLeftBtn);
		mSaveBtn = (Button) findViewById(R.id.headerRightBtn);

		headerLeftBtn.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);

		mUnitView = (TextView) findViewById(R.id.unit);
		mUnitPriceView = (TextView) findViewById(R.id.unitPrice);
		
		TableRow nameRow = (TableRow) findViewById(R.id.produceName);
		TextView nameLabel = (TextView) nameRow.findViewById(R.id.name);
		mNameView = (TextView) nameRow.findViewById(R.id.value);
		nameLabel.setText(getString(R.string.produce_name));
		mNameView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				IGcontext.ProcParam p = new IGcontext.ProcParam(ProduceSelectListActivity.class.getName(), data, null, null);
				// This request code is checked in onActivityResult to recognise the selected
				// produce.
				p.requestCode = MenuType.PRODUCE_LIST.ordinal();
				gapiSendMsgToProcFall(p);
			}

		});

		TableRow numRow = (TableRow) findViewById(R.id.produceNum);
		TextView numLabel = (TextView) numRow.findViewById(R.id.name);
		ImageView arrow = (ImageView) numRow.findViewById(R.id.style_arrow);
		mQuantityEditText = (EditText) numRow.findViewById(R.id.value);
		numLabel.setText(getString(R.string.quantity));
		arrow.setVisibility(View.INVISIBLE);
		// Only signed whole numbers are accepted, which Long.parseLong below relies on; a lone
		// minus sign still fails to parse and is caught.
		mQuantityEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		mQuantityEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// recompute the total price from quantity and unit price
				if (StringUtils.isNotBlank(s.toString())) {
					try {
						Long num = Long.parseLong(s.toString());
						mProduceRelation.setQuantity(num);
						// With no produce chosen yet, only the quantity is stored and the total is
						// left as typed.
						if (StringUtils.isNotBlank(mUnitPriceView.getText().toString())) {
							Double price = Double.parseDouble(mUnitPriceView.getText().toString());
							// Example: quantity "3" with unit price "2.5" gives 7.5, written to
							// the total field and the relation. Writing the field also fires the
							// total watcher, which stores the same 7.5 again.
							mTotalPriceEditText.setText(""+(num*price));
							mProduceRelation.setTotalPrice(num*price);
						}
					} catch (NumberFormatException e) {
						// an incomplete number such as a lone sign is ignored until more is typed
					}
				}
				setSaveBtnState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		TableRow totalPriceRow = (TableRow) findViewById(R.id.producePrice);
		TextView priceLabel = (TextView) totalPriceRow.findViewById(R.id.name);
		mTotalPriceEditText = (EditText) totalPriceRow.findViewById(R.id.value);
		ImageView _arrow = (ImageView) totalPriceRow.findViewById(R.id.style_arrow);
		_arrow.setVisibility(View.GONE);
		priceLabel.setText(getString(R.string.total_price));
		// Signed decimals are allowed, so a total can be typed directly, replacing the computed
		// one.
		mTotalPriceEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		mTotalPriceEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button state is updated before parsing, so it depends on the text alone.
				setSaveBtnState();
				if (StringUtils.isNotBlank(s.toString())) {
					try {
						mProduceRelation.setTotalPrice(Double.parseDouble(s.toString()));
					} catch (NumberFormatException e) {
						// an incomplete number such as a lone sign is ignored until more is typed
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		// Prefill runs after both watchers are attached, so setting the quantity recomputes the
		// total. The stored total is set afterwards and replaces that computed value.
		if (mProduceRelation.getProduceName() != null) {
			mNameView.setText(mProduceRelation.getProduceName());
		}
		if (mProduceRelation.getUnit() != null) {
			mUnitView.setText(mProduceRelation.getUnit());
		}
		if (mProduceRelation.getPrice() != null) {
			mUnitPriceView.setText(mProduceRelation.getPrice() + "");
		}
		if (mProduceRelation.getQuantity() != null) {
			mQuantityEditText.setText(mProduceRelation.getQuantity() + "");
		}
		if (mProduceRelation.getTotalPrice() != null) {
			mTotalPriceEditText.setText(mProduceRelation.getTotalPrice() + "");
		}
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object result) {
		// On success the screen broadcasts the refresh event that ProduceListFrag listens for,
		// then closes.
		if (posttypeOrdinal == PostType.ADDORUPDATE_PRODUCE.ordinal()) {
			gapiFireGlobalEvt("ET_PRODUCELIST_REFRESH", null);
			Toast.makeText(this, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
			this.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed selection is applied. The total is not recomputed here and stays as it
		// was until the quantity changes again.
		if (requestCode == MenuType.PRODUCE_LIST.ordinal() && resultCode == Activity.RESULT_OK) {
			Produce produce = (Produce) data.getSerializableExtra("produce");
			if (produce != null) {
				mNameView.setText(produce.getName());
				mUnitView.setText(produce.getUnit());
				mUnitPriceView.setText(produce.getPrice().toString());
				mProduceRelation.setProduceName(produce.getName());
				mProduceRelation.setProduceId(produce.getId());
				mProduceRelation.setPrice(produce.getPrice());
				mProduceRelation.setUnit(produce.getUnit());
				setSaveBtnState();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.headerRightBtn) {
			save();

		} else if (v.getId() == R.id.headerLeftBtn) {
			gapiProcClose();
		}
	}

	private void setSaveBtnState() {
		if (beforeSave()) {
			mSaveBtn.setEnabled(true);
		} else {
			mSaveBtn.setEnabled(false);
		}
	}

	@Override
	public boolean beforeSave() {
		String name = mNameView.getText().toString();
		String numS = mQuantityEditText.getText().toString();
		String totalPriceS = mTotalPriceEditText.getText().toString();
		if (StringUtils.isBlank(name) || StringUtils.isBlank(numS) || StringUtils.isBlank(totalPriceS)) {
			return false;
		}
		return true;
	}

	@Override
	public void save() {
		if (beforeSave()) {
			ProduceModel.getInstance().addOrUpdateProduce(mProduceRelation, this);
			// The button stays disabled with the saving label until onFetch leaves the screen or
			// an error callback below restores it, so the form cannot be submitted twice
			// meanwhile.
			mSaveBtn.setText(getString(R.string.SAVING));
			this.mSaveBtn.setEnabled(false);
		}
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		mSaveBtn.setText(getString(R.string.SAVE));
		this.mSaveBtn.setEnabled(true);
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		mSaveBtn.setText(getString(R.string.SAVE));
		this.mSaveBtn.setEnabled(true);
	}

}

/*
 * Lets the user pick a seal for a workflow component and start stamping with it. On create it
 * shows a fixed header, then asks BpmModel for the available seals and fills a list once that call
 * succeeds. Clicking a seal branches on its password kind. An independent-password seal opens an
 * input dialog, applies the seal directly and fires a global success event. A cell-phone seal
 * checks the user's secure settings, requests an SMS and hands off to BpmSealVcodeActivity. Both
 * branches read the component and work carried in the Options extra, and both close this process
 * on success.
 */
package com.zentevio.mobile.bpm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.custom.BpmComSeal;
import com.zentevio.mobile.bpm.domain.Component;
import com.zentevio.mobile.bpm.domain.SealDocument;
import com.zentevio.mobile.bpm.domain.Work;
import com.zentevio.mobile.bpm.fragment.BpmHeaderFragment;
import com.zentevio.mobile.bpm.model.BpmModel;
import com.zentevio.mobile.library.component.EditConfirmDlg;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BpmSelectSealActivity extends BaseActivity {

    /**
     * Holds the list view; it is set in init and used afterwards by configEvt and as the inflate
     * parent in SealListAdapter.getView.
     */
    ViewHolder vh = new ViewHolder();
    /**
     * Caller-supplied Options read from the "options" intent extra; its component index and work
     * random value go with both the apply and the SMS seal requests.
     */
    Options options;

    @Override
    protected void doOnCreate(final Bundle savedInstanceState, final String eventId, final JSONObject messageBody) {
        this.setContentView(R.layout.l_bpm_select_seal);
        // The extra must be an Options instance, or this cast throws.
        this.options = (Options) getIntent().getSerializableExtra("options");
        // preinit 
        preInit();
        // async init
        BpmModel.getInstance().glimpseSeal(new HcAsyncTaskPostExe<BpmModel.GlimpseSealRt>() {
            @Override
            protected void ok(final BpmModel.GlimpseSealRt data) {
                init(data);
            }
        });
    }

    /**
     * Installs the header right away so it is on screen before the seal list loads; the flags hide
     * its add, cancel, original-form and arrow controls and turn off title clicks.
     */
    private void preInit() {
        {
            // header frag
            Fragment headerFrag = new BpmHeaderFragment();
            Bundle param = new Bundle();
            param.putBoolean("hideAddBtn", true);
            param.putBoolean("cancelTitleClick", true);
            param.putBoolean("hideBrowseOriginalFormBtn", true);
            param.putBoolean("hideCancelBtn", true);
            param.putBoolean("hideArrow", true);
            param.putString("title", this.getResources().getString(R.string.titleOfSelectSeal));
            headerFrag.setArguments(param);
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            // replace swaps out whatever fragment already sits in the header container, so only
            // this header is shown there.
            ft.replace(R.id.bpmComponentHeaderFrag, headerFrag, "BpmHeaderFragment");
            ft.commit();
        }
    }

    /**
     * Called from the glimpseSeal callback, and it must run before configEvt because the click
     * listener is attached to the list found here.
     */
    private void init(final BpmModel.GlimpseSealRt glimpseSealRt) {
        vh.lv = (ListView) findViewById(R.id.bpmSelSealList);
        {
            SealListAdapter adapter;
            // A null seal list becomes an empty one, so the adapter's getCount and getItem never
            // dereference null.
            if (glimpseSealRt.seals != null) {
                adapter = new SealListAdapter(glimpseSealRt.seals);
            } else {
                adapter = new SealListAdapter(new ArrayList<SealDocument>());
            }
            vh.lv.setAdapter(adapter);
        }
        configEvt();
    }

    /**
     * Wires the item click that drives stamping. A seal that is neither an independent-password
     * seal nor a cell-phone seal matches neither branch, and its click does nothing.
     */
    private void configEvt() {
        vh.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                SealListAdapter adapter = (SealListAdapter) parent.getAdapter();
                // getItem returns the SealDocument at that position, so this cast holds for this
                // adapter.
                final SealDocument seal = (SealDocument) adapter.getItem(position);
                if (seal.isPassIndependent()) {
                    // show independent pass dialog
                    final EditConfirmDlg dlg = EditConfirmDlg.create(BpmSelectSealActivity.this);
                    dlg.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                        }
                    }).setCancelText(BpmSelectSealActivity.this.getString(R.string.cancel)).setContent("").setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String input = dlg.getInputText();
                            // Empty input keeps the dialog open and shows a tip instead of sending
                            // a request.
                            if (StringUtils.isEmpty(input)) {
                                Toast.makeText(BpmSelectSealActivity.this, R.string.bpmSealTipCantBeEmpty, Toast.LENGTH_SHORT).show();
                            } else {
                                // apply stamp
                                dlg.dismiss();
                                // Sends the seal id, component index, work random value and the
                                // typed password. The dialog is already dismissed, so a wrong
                                // password needs a fresh click on the seal to retry.
                                BpmModel.getInstance().applySeal(seal.getSealId(), options.component.getIdx(), options.work.getRandom(), input,
                                        new HcAsyncTaskPostExe<BpmModel.ApplySealRt>() {
                                            @Override
                                            protected void ok(BpmModel.ApplySealRt data) {
                                                // send apply-seal success event
                                                JSONObject evtBody = new JSONObject();
                                                // A JSONException is ignored, so the success event
                                                // still fires, just without applyId.
                                                try {
                                                    evtBody.put("applyId", data.applyId);
                                                } catch (JSONException e) {
                                                    // do nothing
                                                }
                                                // The event name is generated from the component
                                                // index, so listeners keyed to this component get
                                                // the applyId. This process is closed right after.
                                                gapiFireGlobalEvt(BpmComSeal.genEventApplySealSucCb(options.component.getIdx()), evtBody);
                                                // close this process
                                                gapiProcClose();
                                            }

                                            @Override
                                            protected void statusCodeErr(ZentevioRestapiRes<BpmModel.ApplySealRt> ret) {
                                                // Status 660 shows the bpmSealTipPassWrong toast;
                                                // every other status code goes to the default
                                                // handler.
                                                if (ret.getStatus() == 660) {
                                                    Toast.makeText(BpmSelectSealActivity.this, R.string.bpmSealTipPassWrong, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    super.statusCodeErr(ret);
                                                }
                                            }
                                        });
                            }
                        }
                    }).setOkText(BpmSelectSealActivity.this.getString(R.string.confirm)).setTitle(BpmSelectSealActivity.this.getString(R.string.bpmSealTitleSealIndependentPass)).show();
                } else if (seal.isPassCell()) {
                    // The loading alert is keyed "PassCell". Every exit below hides it with the
                    // same key: an unbound phone, success, and both error kinds of either request.
                    gapiShowLoadingAlert("PassCell");
                    // check is enable secure settings, if not then jump out
                    BpmModel.getInstance().securePre(BaseApplication.getApp().getLoginUserInfo().getUserAccount(),
                            new HcAsyncTaskPostExe<Map<String, BpmModel.SecureSetting>>() {
                                @Override
                                protected void ok(Map<String, BpmModel.SecureSetting> map) {
                                    // Secure settings come back as a map and only its "setting"
                                    // entry is read. A missing entry is treated like an unbound
                                    // phone.
                                    final BpmModel.SecureSetting setting = map.get("setting");
                                    if (setting != null && setting.mobileBinded) {
                                        // Unlike applySeal, no password is sent here; the work and
                                        // component names go along with the ids.
                                        BpmModel.getInstance().smsSeal(seal.getSealId(),
                                                options.component.getIdx(),
                                                options.work.getRandom(),
                                                options.work.getName(),
                                                options.component.getName(),
                                                new HcAsyncTaskPostExe<JsonObject>() {
                                                    @Override
                                                    protected void ok(JsonObject data) {
                                                        // send sms ok, then open a new "BpmSealVcodeActivity" for user input random num
                                                        BpmSealVcodeActivity.Options options = new BpmSealVcodeActivity.Options();
                                                        options.component = BpmSelectSealActivity.this.options.component;
                                                        options.seal = seal;
                                                        options.secureSetting = setting;
                                                        options.work = BpmSelectSealActivity.this.options.work;
                                                        Intent intent = new Intent();
                                                        intent.putExtra("options", options);
                                                        // The next screen is opened through the process
                                                        // message API with the options as an intent extra.
                                                        // This process is then closed before the loading
                                                        // alert is hidden.
                                                        BpmSelectSealActivity.this.gapiSendMsgToProc(new IGcontext.ProcParam(BpmSealVcodeActivity.class.getName(),
                                                                intent, null, null));
                                                        BpmSelectSealActivity.this.gapiProcClose();
                                                        gapiHideLoadingAlert("PassCell");
                                                    }
                                                    @Override
                                                    protected void ohterErr(int httpCode, Exception e) {
                                                        super.ohterErr(httpCode, e);
                                                        gapiHideLoadingAlert("PassCell");
                                                    }
                                                    @Override
                                                    protected void statusCodeErr(ZentevioRestapiRes<JsonObject> res) {
                                                        super.statusCodeErr(res);
                                                        gapiHideLoadingAlert("PassCell");
                                                    }
                                                });
                                    } else {
                                        gapiHideLoadingAlert("PassCell");
                                        // mobile not binded, can't send sms to user cell phone
                                        Toast.makeText(BpmSelectSealActivity.this, R.string.bpmSealTipEnableCellPhoneProtect, Toast.LENGTH_SHORT).show();
                                    }
                                }
                                
                                @Override
                                protected void statusCodeErr(ZentevioRestapiRes<Map<String, BpmModel.SecureSetting>> ret) {
                                    super.statusCodeErr(ret);
                                    gapiHideLoadingAlert("PassCell");
                                }
                                
                                @Override
                                protected void ohterErr(int httpCode, Exception e) {
                                    super.ohterErr(httpCode, e);
                                    gapiHideLoadingAlert("PassCell");
                                }
                            });
                }
            }
        });
    }
    
    /**
     * Serializable so it can travel as an intent extra. Both fields are dereferenced without null
     * checks in the click handlers, so callers must fill them.
     */
    public static class Options implements Serializable {
        /**
         * A fixed serialVersionUID keeps the serialized form compatible when the class is
         * recompiled.
         */
        private static final long serialVersionUID = 3299481778744557868L;
        public Component component;
        public Work work;
    }

    /**
     * A non-static inner class because getView uses the activity as the inflater context and reads
     * vh.lv. There is one view type, and item ids equal positions.
     */
    public class SealListAdapter extends BaseAdapter {
        public SealListAdapter(final List<SealDocument> seals) {
            this.seals = seals;
        }
        private List<SealDocument> seals;
        public List<SealDocument> getSeals() {
            return seals;
        }
        @Override
        public int getCount() {
            return seals.size();
        }
        @Override
        public Object getItem(int position) {
            return seals.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public int getViewTypeCount() {
            return 1;
        }
        @Override
        public int getItemViewType(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SealDocument seal = seals.get(position);
            // A row is rebound only when it is new or its tag is a different SealDocument. The tag
            // check compares references, so a recycled row already showing this exact seal is
            // returned unchanged.
            if (convertView == null || seal != convertView.getTag()) {
                if (convertView == null) {
                    // Inflated against the list with attachToRoot false, so layout params come
                    // from the ListView while the ListView attaches the row itself.
                    convertView = LayoutInflater.from(BpmSelectSealActivity.this).inflate(R.layout.l_bpm_select_seal_item, vh.lv, false);
                }
                convertView.setTag(seal);

                {// findview and fill data
                    TextView name = gapiFindTextView(R.id.bpmSealName, convertView);
                    TextView serial = gapiFindTextView(R.id.bpmSealSerial, convertView);
                    name.setText(seal.getName());
                    serial.setText(seal.getSerial());
                }
            }
            return convertView;
        }
    }

    /**
     * Holds the activity's single list reference.
     */
    static class ViewHolder {
        ListView lv;
    }
}

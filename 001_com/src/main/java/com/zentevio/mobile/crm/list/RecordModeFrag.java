/*
 * Record screen with a header, a publish button and two radio tabs. The tabs switch between two
 * RecordListFrag children, looked up by id in the fragment manager; the "from" list is shown
 * first. A global event listener, registered under the id "ET_RECORDLIST_REFRESH:", refreshes both
 * lists when that event arrives. Clicks start RecordModActivity or ClientAddActivity through
 * gapiSendMsgToProcFall, using MenuType ordinals as request codes. onActivityResult branches on
 * those same codes. The host activity must implement IOption.
 */
package com.zentevio.mobile.crm.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.client.ClientAddActivity;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.crm.record.RecordListFrag;
import com.zentevio.mobile.crm.record.RecordModActivity;
import com.zentevio.mobileapp.framework.IGcontext;

import org.json.JSONObject;

public class RecordModeFrag extends BaseFragment implements View.OnClickListener{
    private RecordModeFrag _this;
    private ViewGroup layout;
    private ImageButton headerLeftBtn;
    private TextView title;
    private IOption ioption;
    private LayoutInflater inflater;
    private Button publish;
    
    private RadioButton fRadio;
    private RadioButton sRadio;
    
    private ImageView fRadioFrag;
    private ImageView sRadioFrag;
    
    private RecordListFrag fromFrag;
    private RecordListFrag toFrag;
    
    /**
     * Held in a field so the same instance registered with the activity in onCreateView remains
     * reachable from this fragment.
     */
    IGcontext.GlobalEvtListener refreshlEvtListener;
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        _this = this;
        this.inflater=inflater;
        ioption=(IOption)getBaseActivity();
        // Inflated with a null parent, so the root's layout_ attributes are not applied against a
        // container here.
        layout=(ViewGroup)inflater.inflate(R.layout.l_crmm_record_mode, null);
        title=(TextView)layout.findViewById(R.id.headerTitle);
        
        headerLeftBtn=(ImageButton)layout.findViewById(R.id.headerLeftBtn);
        headerLeftBtn.setOnClickListener(this);
        
        publish = (Button)layout.findViewById(R.id.publish);
        publish.setOnClickListener(this);
        
        // fRadio selects the "from" list and sRadio the "to" list. Each tab has an arrow image
        // below it (fRadioFrag, sRadioFrag) that is visible only for the active tab.
        fRadio = (RadioButton)layout.findViewById(R.id.recordRadio);
        sRadio = (RadioButton)layout.findViewById(R.id.sRadio);
        fRadio.setOnClickListener(this);
        sRadio.setOnClickListener(this);
        
        
        fRadioFrag = (ImageView)layout.findViewById(R.id.recordRadioArrow);
        sRadioFrag = (ImageView)layout.findViewById(R.id.produceRadioArrow);
        
        
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        
        
        // Both children are found by id in this fragment's manager rather than created here. show
        // and hide are then queued on one transaction, so the switch is applied in a single
        // commit.
        fromFrag = (RecordListFrag)getFragmentManager().findFragmentById(R.id.fromRecordListFrag);
        toFrag = (RecordListFrag)getFragmentManager().findFragmentById(R.id.toRecordListFrag);   
        
        ft.show(fromFrag);
        ft.hide(toFrag);
        
        // commitAllowingStateLoss commits even after the activity has saved its state, accepting
        // that this visibility change may not survive a restore.
        ft.commitAllowingStateLoss();
        
        refreshlEvtListener = new IGcontext.GlobalEvtListener() {
            
            @Override
            public void exe(String eventId, JSONObject messageBody) {
                // The id is compared exactly, trailing colon included, and must stay identical to
                // the id used when registering below.
                if (eventId.equals("ET_RECORDLIST_REFRESH:")) {
                    // Both lists are refreshed, not just the visible one, so the hidden list is
                    // already current when the user switches tabs.
                    fromFrag.refresh();
                    toFrag.refresh();
                }
                
            }
        };
        
        getBaseActivity().gapiAddGlobalEvtListener("ET_RECORDLIST_REFRESH:", refreshlEvtListener);
        return layout;
    }
    
    @Override
    public void onClick(View view) {
        // The title, title-arrow and publish branches all start RecordModActivity with request
        // code CONTACT.ordinal(), which onActivityResult matches on. Of the ids tested here,
        // onCreateView wires only headerLeftBtn, publish, recordRadio and sRadio to this listener.
        if(view.getId()==R.id.headerTitle||view.getId()==R.id.headerTitleArrow){
            Intent intent = new Intent();
            IGcontext.ProcParam p = new IGcontext.ProcParam(RecordModActivity.class.getName(),
                    intent, null, null);
            // The request code is an enum ordinal, so reordering MenuType changes the number.
            // Because the sending side and onActivityResult use the same ordinal, they still match
            // each other.
            p.requestCode = MenuType.CONTACT.ordinal();
            getBaseActivity().gapiSendMsgToProcFall(p);
        }else if(view.getId()==R.id.headerRightWrap) {
            ioption.option(OptionType.OPTION);
        }else if(view.getId()==R.id.headerLeftBtn) {
            // Closing is delegated to the host's gapiProcClose.
            getBaseActivity().gapiProcClose();
        }else if(view.getId()==R.id.publish) {
            Intent intent = new Intent();
            IGcontext.ProcParam p = new IGcontext.ProcParam(RecordModActivity.class.getName(),
                    intent, null, null);
            p.requestCode = MenuType.CONTACT.ordinal();
            getBaseActivity().gapiSendMsgToProcFall(p);
        }else if(view.getId()==R.id.contact_add) {
            Intent intent = new Intent();
            IGcontext.ProcParam p = new IGcontext.ProcParam(ClientAddActivity.class.getName(),
                    intent, null, null);
            p.requestCode = MenuType.CONTACT_ADD.ordinal();
            getBaseActivity().gapiSendMsgToProcFall(p);
        }else if(view.getId()==R.id.recordRadio){
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // The fragment fields are re-read from the manager on every tab switch rather than
            // reused from onCreateView.
            fromFrag = (RecordListFrag)getFragmentManager().findFragmentById(R.id.fromRecordListFrag);
            toFrag = (RecordListFrag)getFragmentManager().findFragmentById(R.id.toRecordListFrag);   
            
            ft.show(fromFrag);
            ft.hide(toFrag);
            
            // The active tab gets blue text, its pressed icon and a visible arrow. The other tab
            // gets c333 text, its normal icon and an INVISIBLE arrow; INVISIBLE keeps the arrow's
            // space in the layout, so the tab row does not shift.
            fRadio.setTextColor(getResources().getColor(R.color.blue));
            Drawable ficon = getResources().getDrawable(R.drawable.crm_ico_task_pressed);
            ficon.setBounds(ficon.getBounds());
            fRadio.setCompoundDrawablesWithIntrinsicBounds(ficon, null, null, null);
            fRadioFrag.setVisibility(View.VISIBLE);
            
            sRadio.setTextColor(getResources().getColor(R.color.c333));
            Drawable sicon = getResources().getDrawable(R.drawable.crm_ico_taskfor_normal);
            sicon.setBounds(sicon.getBounds());
            sRadio.setCompoundDrawablesWithIntrinsicBounds(sicon, null, null, null);
            sRadioFrag.setVisibility(View.INVISIBLE);
            
            // The fragment swap is committed only after both tabs are restyled, so the visibility
            // change and the tab styling happen on the same click.
            ft.commitAllowingStateLoss();
        }else if(view.getId()==R.id.sRadio){
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            fromFrag = (RecordListFrag)getFragmentManager().findFragmentById(R.id.fromRecordListFrag);
            toFrag = (RecordListFrag)getFragmentManager().findFragmentById(R.id.toRecordListFrag);   
            
            ft.show(toFrag);
            ft.hide(fromFrag);
            
            sRadio.setTextColor(getResources().getColor(R.color.blue));
            Drawable sicon = getResources().getDrawable(R.drawable.crm_ico_taskfor_pressed);
            sicon.setBounds(sicon.getBounds());
            sRadio.setCompoundDrawablesWithIntrinsicBounds(sicon, null, null, null);
            sRadioFrag.setVisibility(View.VISIBLE);
                        
            fRadio.setTextColor(getResources().getColor(R.color.c333));
            Drawable ficon = getResources().getDrawable(R.drawable.crm_ico_task_normal);
            ficon.setBounds(ficon.getBounds());
            fRadio.setCompoundDrawablesWithIntrinsicBounds(ficon, null, null, null);
            fRadioFrag.setVisibility(View.INVISIBLE);
            
            ft.commitAllowingStateLoss();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MenuType.CONTACT.ordinal()) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing "menu" extra defaults to 0, which equals the ordinal of MenuType's
                // first constant.
                int menu = data.getIntExtra("menu", 0);
                if (menu == MenuType.ALL_CONTACT.ordinal()) {
                    
                } else if (menu == MenuType.LAST_CONTACT.ordinal()) {

                }
            }
        } else if (requestCode == MenuType.CONTACT_ADD.ordinal()) {
            if (resultCode == Activity.RESULT_OK) {
                
            }
        }
    }
}

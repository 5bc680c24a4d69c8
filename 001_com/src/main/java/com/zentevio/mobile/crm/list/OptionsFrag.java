/*
 * Builds a menu of seven option rows and highlights the row that matches the host activity's
 * current option. When a row is clicked, it moves the highlight to that row and reports the
 * matching OptionType back to the host through IOption. The host activity must implement IOption,
 * because onCreateView casts it to that interface. While the view exists, the fragment is also
 * registered with the MsgModel singleton, which pushes message counts into the msgNum badge
 * through onmsg. It unregisters in onDestroyView.
 */
package com.zentevio.mobile.crm.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.msg.MsgModel;
import com.zentevio.mobile.crm.msg.OnMsgListener;

import java.util.Map;

public class OptionsFrag extends BaseFragment implements View.OnClickListener, OnMsgListener{
    
    private ViewGroup layout;
    /**
     * Host activity seen as IOption: init reads the current option from it, and onClick reports
     * new choices to it. The cast in onCreateView throws ClassCastException if the host does not
     * implement the interface.
     */
    private IOption ioption;
    private LayoutInflater inflater;
    private TextView mMsgNumView;
    private ImageView closemenu;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;
        // Inflated with a null parent, so the root's layout_ attributes are not resolved against
        // any container here.
        layout=(ViewGroup)inflater.inflate(R.layout.l_crmm_options, null);
        ioption=(IOption)getBaseActivity();
        // init must run after both layout and ioption are assigned, because it reads from both.
        init();
        mMsgNumView = (TextView)layout.findViewById(R.id.msgNum);
        // mMsgNumView is assigned before registering, so an onmsg call always has a badge view to
        // write to. This registration is paired with the unregister call in onDestroyView.
        MsgModel.getInstance().registerMsgListener(this);
        
        return layout;
    }


    public void init(){
        // The root is also wired to onClick, but a click there acts only if its id matches one of
        // the seven row ids tested in onClick.
        layout.setOnClickListener(this);
        TextView msg=(TextView)layout.findViewById(R.id.msg);
        TextView contact=(TextView)layout.findViewById(R.id.contact);
        TextView client=(TextView)layout.findViewById(R.id.client);
        TextView opp=(TextView)layout.findViewById(R.id.opp);
        TextView deal = (TextView)layout.findViewById(R.id.deal);
        TextView record = (TextView)layout.findViewById(R.id.record);
        TextView casebox = (TextView)layout.findViewById(R.id.casebox);
        msg.setOnClickListener(this);
        contact.setOnClickListener(this);
        client.setOnClickListener(this);
        opp.setOnClickListener(this);
        deal.setOnClickListener(this);
        record.setOnClickListener(this);
        casebox.setOnClickListener(this);
        
        // All three client variants (CLIENT, CLIENT_ALL, CLIENT_LAST) highlight the same client
        // row. An option outside these branches, such as OPTION, leaves every row unhighlighted.
        if(ioption.getOption()==OptionType.MSG){
            msg.setBackgroundColor(getResources().getColor(R.color.msgfocus));
        }else if(ioption.getOption()==OptionType.CONTACT){
            contact.setBackgroundColor(getResources().getColor(R.color.msgfocus));
        }else if(ioption.getOption()==OptionType.CLIENT||ioption.getOption()==OptionType.CLIENT_ALL||ioption.getOption()==OptionType.CLIENT_LAST){
            client.setBackgroundColor(getResources().getColor(R.color.msgfocus));
        }else if(ioption.getOption()==OptionType.OPP){
            opp.setBackgroundColor(getResources().getColor(R.color.msgfocus));
        }else if(ioption.getOption()==OptionType.DEAL){
            deal.setBackgroundColor(getResources().getColor(R.color.msgfocus));
        }else if(ioption.getOption()==OptionType.RECORD){
            record.setBackgroundColor(getResources().getColor(R.color.msgfocus));
        }else if(ioption.getOption()==OptionType.CASEBOX){
            casebox.setBackgroundColor(getResources().getColor(R.color.msgfocus));
        }
    }

    @Override
    public void onClick(View view) {
        
        // Each branch highlights the row first and then notifies the host, so the highlight is
        // already in place when the host reacts. The client row always reports plain CLIENT, never
        // CLIENT_ALL or CLIENT_LAST. A view id that matches none of the seven rows does nothing.
        if(view.getId()==R.id.msg){            
            activate((TextView)view);            
            ioption.option(OptionType.MSG);
        }else if(view.getId()==R.id.contact){
            activate((TextView)view);
            ioption.option(OptionType.CONTACT);
        }else if(view.getId()==R.id.client){     
            activate((TextView)view);
            ioption.option(OptionType.CLIENT);
        }else if(view.getId()==R.id.opp){
            activate((TextView)view);
            ioption.option(OptionType.OPP);
        }else if(view.getId()==R.id.deal){
            activate((TextView)view);
            ioption.option(OptionType.DEAL);
        }else if(view.getId()==R.id.record){
            activate((TextView)view);
            ioption.option(OptionType.RECORD);
        }else if(view.getId() == R.id.casebox){
            activate((TextView)view);
            ioption.option(OptionType.CASEBOX);            
        }
        
    }
    
    /**
     * Looks the seven rows up by id again on every call rather than keeping them in fields, and
     * resets all of them to transparent.
     */
    void clearState(){
        
        TextView msg=(TextView)layout.findViewById(R.id.msg);
        TextView contact=(TextView)layout.findViewById(R.id.contact);
        TextView client=(TextView)layout.findViewById(R.id.client);
        TextView opp=(TextView)layout.findViewById(R.id.opp);
        TextView deal = (TextView)layout.findViewById(R.id.deal);
        TextView record = (TextView)layout.findViewById(R.id.record);
        TextView casebox = (TextView)layout.findViewById(R.id.casebox);
        
        msg.setBackgroundColor(getResources().getColor(R.color.transparent));
        contact.setBackgroundColor(getResources().getColor(R.color.transparent));
        client.setBackgroundColor(getResources().getColor(R.color.transparent));
        opp.setBackgroundColor(getResources().getColor(R.color.transparent));
        deal.setBackgroundColor(getResources().getColor(R.color.transparent));
        record.setBackgroundColor(getResources().getColor(R.color.transparent));
        casebox.setBackgroundColor(getResources().getColor(R.color.transparent));
    }


    public void activate(int type) {
    }
    
    /**
     * Clearing everything before setting the focus colour keeps exactly one row highlighted at a
     * time.
     */
    void activate(TextView text){
        clearState();
        text.setBackgroundColor(getResources().getColor(R.color.msgfocus));
    }


    @Override
    public void onmsg(Map<Integer, Integer> count) {
        // The count map from MsgModel is handed unchanged, together with the badge view, to
        // CrmConstants.genCount.
        CrmConstants.genCount(count, mMsgNumView);
        
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super tears the view down, so the model stops calling onmsg against a
        // badge whose view is being destroyed.
        MsgModel.getInstance().unregisterMsgListener(this);
        super.onDestroyView();
    }

    
}

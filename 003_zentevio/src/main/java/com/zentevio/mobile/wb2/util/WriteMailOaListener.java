/*
 * Click listener that shows a compose chooser once the activity accepts the click through
 * gapiLockAndChkBtn. It is like WbUtil.wbWriteClick, but its buttons run in reverse order (mail,
 * task, activity, vote, approval), it targets the editor classes from the wb.activity package, and
 * it opens them with gapiSendMsgToProc. The activity given to the constructor is the dialog owner,
 * toast context and message sender. Mail again waits on the cached config and shows a toast when
 * the user has no Zentevio email.
 */
package com.zentevio.mobile.wb2.util;

import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

import com.zentevio.mobile.ZentevioApplication;
import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.library.component.OperateDlg;
import com.zentevio.mobile.wb.activity.OaActivityEditActivity;
import com.zentevio.mobile.wb.activity.OaApprovalEditActivity;
import com.zentevio.mobile.wb.activity.OaTaskEditActivity;
import com.zentevio.mobile.wb.activity.OaVoteEditActivity;
import com.zentevio.mobile.wb.activity.WriteMailActivity;
import com.zentevio.mobile.wb2.domain.WbUser;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.zentevio.mobile.wb2.model.WbMailHcAsyncTaskPostExe;
import com.zentevio.mobileapp.framework.IGcontext;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class WriteMailOaListener implements View.OnClickListener{

    /**
     * Set once in the constructor and used by every button listener below.
     */
    private BaseLocalActivity localActivity;

    public WriteMailOaListener(BaseLocalActivity localActivity) {
        this.localActivity = localActivity;
    }

    /**
     * Same application-level lookup as in WbUtil, so button labels don't depend on the activity's
     * own resources.
     */
    private Resources getResources() {
        return ZentevioApplication.getApp().getResources();
    }

    @Override
    public void onClick(View v) {
        // The chooser is built only when the activity accepts this view; otherwise the click does
        // nothing here.
        if (localActivity.gapiLockAndChkBtn(v)) {
            final OperateDlg dlg = OperateDlg.create(localActivity);
            // Each button dismisses the dialog before acting, so the chooser is gone when the
            // editor or the toast appears.
            dlg.addBtn(getResources().getString(R.string.wb_btns_sendMail), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    WbDataModel.getInstance().cfgsGetCache(new WbMailHcAsyncTaskPostExe<WbDataModel.CfgsGetRet>() {
                        @Override
                        protected void ok2(WbDataModel.CfgsGetRet data) {
                            WbUser u = data.getWbUser();
                            // Mail needs a Zentevio email in the cached config. Without one, only a
                            // toast is shown.
                            if (StringUtils.isBlank(u.getZentevioEmail())) {
                                Toast.makeText(localActivity, R.string.wb_noMailServiceTip, Toast.LENGTH_SHORT).show();
                            } else {
                                JSONObject messageBody = new JSONObject();
                                BaseLocalActivity.gapiSetAuth2MessageBody(messageBody);
                                localActivity.gapiSendMsgToProc(new IGcontext.ProcParam(WriteMailActivity.class.getName(), null, null, null, null));
                            }
                        }
                    });
                }
            });
            dlg.addBtn(getResources().getString(R.string.wb_btns_sendTask), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    localActivity.gapiSendMsgToProc(new IGcontext.ProcParam(OaTaskEditActivity.class.getName(), null, null, null, null));
                }
            });
            dlg.addBtn(getResources().getString(R.string.wb_btns_sendActivity), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    localActivity.gapiSendMsgToProc(new IGcontext.ProcParam(OaActivityEditActivity.class.getName(), null, null, null, null));
                }
            });
            dlg.addBtn(getResources().getString(R.string.wb_btns_sendVote), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    localActivity.gapiSendMsgToProc(new IGcontext.ProcParam(OaVoteEditActivity.class.getName(), null, null, null, null));
                }
            });
            // show() is chained onto the last addBtn, so all five buttons exist before the dialog
            // is displayed.
            dlg.addBtn(getResources().getString(R.string.wb_btns_sendApproval), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    localActivity.gapiSendMsgToProc(new IGcontext.ProcParam(OaApprovalEditActivity.class.getName(), null, null, null, null));
                }
            }).show();
        }
    }
}

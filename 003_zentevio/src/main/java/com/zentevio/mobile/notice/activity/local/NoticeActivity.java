/*
 * Shows one notice in a local activity screen. It reads a notice id from the incoming message,
 * fetches that notice through NoticeModel, and renders its HTML body in a WebView through
 * DetailView, with the title and creation time above it. Tapping an image in the body sends its
 * absolute URL to PicDownloadLocalActivity. The header's left button closes the screen.
 */
package com.zentevio.mobile.notice.activity.local;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity;
import com.zentevio.mobile.library.component.detailview.DetailView;
import com.zentevio.mobile.library.component.detailview.WebViewCb;
import com.zentevio.mobile.notice.domain.NoticeInfo;
import com.zentevio.mobile.notice.model.NoticeModel;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.IGcontext;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class NoticeActivity extends BaseLocalActivity {
	/**
	 * Holds the looked-up views so that the asynchronous fetch callback can still reach them after
	 * doOnCreate has returned.
	 */
	ViewHolder vh=new ViewHolder();
	@Override
	protected void doOnCreate(Bundle savedInstanceState, final String eventId,JSONObject messageBody) {
		setContentView(R.layout.l_notice);
		vh.delTv=(TextView)findViewById(R.id.noticeDelTv);
		vh.wv=(WebView)findViewById(R.id.noticeWv);
		vh.time=(TextView)findViewById(R.id.noticeTime);
		vh.title=(TextView)findViewById(R.id.noticeTitle);
		vh.noticePan=(ViewGroup)findViewById(R.id.noticePan);
		
		// The expected shape is the one NoticeMsgListener builds:
		// {"centerMsgBody":{"event":...,"messageBody":{"id":...}}}.
		JSONObject centerMsgBody=messageBody.optJSONObject("centerMsgBody");
		
		TextView tmpTv=(TextView)findViewById(R.id.compomentHeaderTitle);
		tmpTv.setText("公告");
		findViewById(R.id.compomentHeaderLeftBtn).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	gapiProcClose();
            }
        });
		
		// optLong yields 0 when the id key is absent, so a missing id is still sent to the server,
		// as 0.
		long id=centerMsgBody.optJSONObject("messageBody").optLong("id");
		
		NoticeModel.getInstance().noticeInfoGet(id, new HcAsyncTaskPostExe<NoticeModel.NoticeInfoGetRet>(){
		    @Override
			protected void ok(NoticeModel.NoticeInfoGetRet data) {
			    // When no notice comes back, the notice panel is hidden and delTv is shown in its
			    // place.
			    if(data==null||data.info==null){
			        vh.noticePan.setVisibility(View.GONE);
	                vh.delTv.setVisibility(View.VISIBLE);
			    }else{
			        final NoticeInfo notice=data.info;
                    final DetailView.Options options=new DetailView.Options();
                    options.activity=NoticeActivity.this;
                    options.initHtml=notice.getContent();
                    options.webView=vh.wv;
                    // Relative image paths in the HTML resolve against this host, both in the
                    // WebView and in imgClick below.
                    options.baseUrl=BaseApplication.httpDownloadHost();
                    options.webViewCb=new WebViewCb(){
                        @Override
                        public void ready(DetailView detailView) {
                        }
    
                        @Override
                        public void imgClick(DetailView detailView,Map<String, String> attrs) {
                            try{
                                JSONObject imgMessage=new JSONObject();
                                
                                JSONObject file=new JSONObject();
                                file.put("name", "");
                                file.put("size", 0);
                                
                                String src=StringUtils.trimToEmpty(attrs.get("src"));
                                if(StringUtils.isNotBlank(src)){
	                                if(StringUtils.startsWithIgnoreCase(src, "http:")||StringUtils.startsWithIgnoreCase(src, "https:")){
	                                    file.put("url", attrs.get("src"));
	                                }else{
	                                	if(src.startsWith("/")){
	                                    	file.put("url", options.baseUrl+attrs.get("src"));	
	                                	}else{
	                                		file.put("url", options.baseUrl+"/"+attrs.get("src"));	
	                                	}
	                                }
	                                
	                                imgMessage.put("file", file);
	                                // The viewer receives {"file":{"name":"","size":0,"url":...}}.
	                                // Name and size are left empty because only the URL is known
	                                // here.
	                                gapiSendMsgToProcFade(new IGcontext.ProcParam(PicDownloadLocalActivity.class.getName(), null, imgMessage, null, null));
                                }
                            }catch(Exception e){
                                Log.e(getLogTag(), "", e);
                            }
                        }
                        @Override
                        public void doRefresh() {
                        }};
                    options.zoom=true;
                    new DetailView(options);
                    // Month and day print without leading zeros, and the hour uses a 24-hour
                    // clock.
                    SimpleDateFormat sdf=new SimpleDateFormat("yyyy/M/d HH:mm", Locale.CHINA);
                    vh.time.setText(sdf.format(notice.getCreateTime()));
                    vh.title.setText(StringUtils.trimToEmpty(notice.getTitle()));
			    }
	        }
	    });
	}
	
	static class ViewHolder{
        TextView delTv;
        WebView wv;
        TextView time;
        TextView title;
        ViewGroup noticePan;
    }
}

/*
 * Holds the CRM module's shared event keys, type codes and URL fields, plus stateless helpers for
 * links, dates, contact actions, badge counts and push-message text. initUrl fills the mutable
 * static URL fields from the application's hosts, and parseSrc, addAuthParam2Url and the gen*Url
 * methods read them at call time, so initUrl has to run first. parseSrc rewrites src attributes
 * that point at the app's own hosts and passes them through addAuthParam2Url, which appends the
 * session cookie taken from the global HTTP client. genMessage turns one pushed Message into
 * display text, calling genMsgTitle for the header and a MsgSeg factory for the target object the
 * row carries. The dial, sms, mail and selectColleague helpers start other screens through intents
 * or the framework's process messages.
 */
package com.zentevio.mobile.crm;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.crm.domain.CaseBox;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.Comment;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.Message;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.domain.Record;
import com.zentevio.mobile.crm.domain.UserInfo;
import com.zentevio.mobile.crm.list.OptionType;
import com.zentevio.mobile.crm.msg.ListMessage;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.util.DateUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.Assert;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrmConstants {
    /**
     * Resolves a string resource through the CrmApplication instance, so it works only once that
     * application object exists; genMessage and genMsgTitle build all their labels through it.
     */
    public static String getString(int id){
        return CrmApplication.getApp().getResources().getString(id);
    }

    public static final String ET_APP_VAR_READY = "ET_APP_VAR_READY";

    public static final String ET_OPTION_CLIENT_SRH = "ET_OPTION_CLIENT_SRH";
    public static final String ET_OPTION_CONTACT_SRH = "ET_OPTION_CONTACT_SRH";
    public static final String ET_OPTION_OPP_SRH = "ET_OPTION_OPP_SRH";
    public static final String ET_OPTION_DEAL_SRH = "ET_OPTION_DEAL_SRH";

    public static final String ET_MENU_CLIENT = "ET_MENU_CLIENT";
    public static final String ET_MENU_CONTACT = "ET_MENU_CONTACT";
    public static final String ET_MENU_CLIENT_LAST = "ET_MENU_CLIENT_LAST";
    public static final String ET_MENU_CONTACT_LAST = "ET_MENU_CONTACT_LAST";

    public static final String ET_SEL_CASEBOX = "ET_SEL_CASEBOX";
    public static final String ET_OPTIONS_ADD_PRODUCE = "ET_OPTIONS_ADD_PRODUCE";

    public static final String ET_MSG_CLIENT = "ET_MSG_CLIENT";
    public static final String ET_MSG_CONTACT = "ET_MSG_CONTACT";
    public static final String ET_MSG_RECORD_TO = "ET_MSG_RECORD_TO";
    public static final String ET_MSG_RECORD_AT = "ET_MSG_RECORD_AT";

    public static final String ET_MSG_DEAL = "ET_MSG_DEAL";
    public static final String ET_MSG_COMMENT = "ET_MSG_COMMENT";
    public static final String ET_MSG_RECORD_EXPIRE = "ET_MSG_RECORD_EXPIRE";
    public static final String ET_MSG_CASEBOX = "ET_MSG_CASEBOX";
    public static final String ET_MSG_OPP = "ET_MSG_OPP";

    public static final String ET_SHOW_PRODUCEDETAIL = "crm.show.produceDetail";
    public static final String ET_SHOW_CASEBOXDETAIL = "crm.show.caseBoxDetail";
    public static final String ET_SHOW_CLIENTDETAIL = "crm.show.clientDetail";
    public static final String ET_SHOW_OPPORTUNITYDETAIL = "crm.show.opportunityDetail";
    public static final String ET_SHOW_DEALDETAIL = "crm.show.dealDetail";
    public static final String ET_SHOW_TASKLISTDETAIL = "crm.show.taskListDetail";


    /**
     * These keys are built from OptionType names when the class initializes; because the value is
     * not a compile-time constant, other classes read it at run time instead of inlining the text.
     */
    public static final String ET_OPTION_MSG = "ET_OPTION_"+ OptionType.MSG.toString();
    public static final String ET_OPTION_CONTACT = "ET_OPTION_"+ OptionType.CONTACT.toString();
    public static final String ET_OPTION_CLIENT = "ET_OPTION_"+ OptionType.CLIENT.toString();
    public static final String ET_OPTION_OPP = "ET_OPTION_"+ OptionType.OPP.toString();
    public static final String ET_OPTION_DEAL = "ET_OPTION_"+ OptionType.DEAL.toString();
    public static final String ET_OPTION_RECORD ="ET_OPTION_"+ OptionType.RECORD.toString();
    public static final String ET_OPTION_CASEBOX = "ET_OPTION_"+ OptionType.CASEBOX.toString();

    public static final String ET_OPTION_CLIENT_LAST = "ET_OPTION_"+ OptionType.CLIENT_LAST.toString();
    public static final String ET_OPTION_CONTACT_LAST = "ET_OPTION_"+ OptionType.CONTACT_LAST.toString();
    public static final String ET_OPTION_OPP_LAST = "ET_OPTION_"+ OptionType.OPP_LAST.toString();
    public static final String ET_OPTION_DEAL_LAST = "ET_OPTION_"+ OptionType.DEAL_LAST.toString();

    public static final String ET_OPTION_CLIENT_ALL = "ET_OPTION_"+ OptionType.CLIENT_ALL.toString();
    public static final String ET_OPTION_CONTACT_ALL = "ET_OPTION_"+ OptionType.CONTACT_ALL.toString();
    public static final String ET_OPTION_OPP_ALL = "ET_OPTION_"+ OptionType.OPP_ALL.toString();
    public static final String ET_OPTION_DEAL_ALL = "ET_OPTION_"+ OptionType.DEAL_ALL.toString();

    /**
     * Each refresh key from here to ET_RECORDLIST_REFRESH ends with a colon, while
     * ET_PRODUCELIST_REFRESH below does not, which matters when keys are compared or extended.
     */
    public static final String ET_CLIENT_REFRESH= "ET_CLIENT_REFRESH:";
    public static final String ET_CONTACT_REFRESH= "ET_CONTACT_REFRESH:";
    public static final String ET_OPP_REFRESH= "ET_OPP_REFRESH:";
    public static final String ET_DEAL_REFRESH= "ET_DEAL_REFRESH:";
    public static final String ET_PAY_REFRESH= "ET_PAY_REFRESH:";
    public static final String ET_PAYPLAN_REFRESH= "ET_PAYPLAN_REFRESH:";
    public static final String ET_RECORD_REFRESH= "ET_RECORD_REFRESH:";

    public static final String ET_CLIENTLIST_REFRESH= "ET_CLIENTLIST_REFRESH:";
    public static final String ET_CONTACTLIST_REFRESH= "ET_CONTACTLIST_REFRESH:";
    public static final String ET_OPPLIST_REFRESH= "ET_OPPLIST_REFRESH:";
    public static final String ET_DEALLIST_REFRESH= "ET_DEALLIST_REFRESH:";
    public static final String ET_RECORDLIST_REFRESH= "ET_RECORDLIST_REFRESH:";

    public static final String ET_PRODUCELIST_REFRESH= "ET_PRODUCELIST_REFRESH";

    public static final String ET_AT_CLICK= "ET_AT_CLICK:";


    /**
     * Also used as the log tag by findCookie and mail.
     */
    public static final String TAG_PREFIX = "CRM_GFRAGMENT:";

    public static final int RESPONSE_STATUS_NOT_FOUND = 3;

    public final static String RECORD_TYPE_CLIENT = "client";
    public final static String RECORD_TYPE_OPP = "opportunity";
    public final static String RECORD_TYPE_DEAL = "deal";

    public static final String CRM = "CRM";

    public static final int CRM_CONTACT = 0;
    public static final int CRM_CLIENT = 1;
    public static final int CRM_OPP = 2;
    public static final int CRM_DEAL = 3;
    public static final int CRM_PRODUCE = 4;
    public static final int CRM_CASEBOX  = 5;
    public static final int CRM_TASK= 6;
    public static final int CRM_TRACK = 7;

    /**
     * 25 × 1024 × 1024 = 26,214,400 bytes, well inside int range.
     */
    public static final int MAX_FILE = 1024*1024*25;

    /**
     * Derives every server URL from BaseApplication's common and download hosts and stores them in
     * the static fields below; until it runs those fields are null, and string concatenation in
     * the helpers then produces text starting with "null".
     */
    public static void initUrl(){
        final String host = BaseApplication.httpCommonHost();
        // HOST ends in "/crm/" and the upload actions and copy2AppRecordAttachment are appended to
        // it, while QIYEHOME is the bare common host that parseSrc puts in front of relative src
        // values.
        CrmConstants.HOST = host+"/crm/";
        CrmConstants.QIYEHOME = host;
        BreakPointUploadInitAction = CrmConstants.HOST+"/attachment/breakPointUploadInitAction.json";
        BreakPointUploadAction = CrmConstants.HOST+"/attachment/breakPointUploadAction.json";
        // genDownloadUrl fills %1$s and %2$d with companyId and fid, in that order.
        CrmConstants.DOWNLOADHOST = BaseApplication.httpDownloadHost()+"/crm/servlet/DownloadImgFileThumbnailServlet?companyId=%1$s&fid=%2$d";

        CrmConstants.GCD_ICON_URL = BaseApplication.httpDownloadHost()+"/gcd/fileshare/downloadFileAction.json?fid=";
        CrmConstants.GCD_ICON_THUMB_URL = BaseApplication.httpDownloadHost()+"/gcd/fileshare/downloadThumbnailAction.json?fid=";
        copy2AppRecordAttachment = CrmConstants.HOST+"attachment/copy2AppRecordAttachmentAction.json";
    }
    public static String DOWNLOADHOST;
    public static String BreakPointUploadInitAction;
    public static String BreakPointUploadAction;
    public static String QIYEHOME;

    public static final String DEAL_CUSTOM_FIELD_STATUS = "deal_status_wrap";
    public static final  String OPP_CUSTOM_FIELD_STAGE ="stage_select_wrap";
    public static final  int CUSTOM_TYPE_DEAL =1;
    public static final  int CUSTOM_TYPE_OPP =4;

    public static String copy2AppRecordAttachment;
    public static String GCD_ICON_THUMB_URL;
    public static String GCD_ICON_URL;
    public static String HOST;
    public static final String appName = "1555";
    public static final Long appId = 1555L;

    public static final String OPEN_TYPE_CONTACT = "crmPerson";
    public static final String OPEN_TYPE_CLIENT= "crmClient";
    public static final String OPEN_TYPE_OPP = "crmOpportunity";
    public static final String OPEN_TYPE_DEAL = "crmDeal";
    public static final String OPEN_TYPE_CASE = "crmCaseBox";
    public static final String OPEN_TYPE_RPODUCE = "crmProduce";




    /**
     * Matches src, optional whitespace, =, optional whitespace, then a single- or double-quoted
     * non-empty value; group 3 is the value without quotes, and a value containing either quote
     * character cannot match.
     */
    public static final String patternSrcStr = "src(\\s){0,}=(\\s){0,}['\"](([^'\"]){1,})['\"]";
    public static final Pattern pattern = Pattern.compile(patternSrcStr);

    /**
     * Copies content with each matched src rewritten when it points at the app's hosts: text
     * between matches is copied unchanged, matches on an app host get the session parameter and
     * double quotes, and all others are copied verbatim. For example src='/img/a.png', with a
     * GSESSIONID cookie present and QIYEHOME on the common host, becomes
     * src="QIYEHOME/img/a.png?GSESSIONID=value". A null content fails in the matcher call.
     */
    public static String parseSrc(String content){
        Matcher matcher = pattern.matcher(content);
        int end = 0;
        String result = content;
        StringBuilder builder = new StringBuilder();
        while (matcher.find()) {
            int start = matcher.start();
            String subs = null;
            // end is the index just past the previous match, starting at 0, so this copies the
            // unmatched text in between; adjacent matches skip the copy.
            if(start>end){
                String sub = content.substring(end,start); //这部分不匹配
                builder.append(sub);
            }
            // end advances before the branches so that the copy after the loop starts past this
            // match whichever branch runs.
            end = matcher.end();
            subs = matcher.group(3);
            // A relative src is joined to QIYEHOME and HTML-unescaped before the host check, so
            // "&amp;" in the attribute becomes "&" in the rewritten URL. Rewritten values are
            // always written back with double quotes, whatever quote the source used.
            if(!subs.startsWith("http") && isAppHostUrl(StringEscapeUtils.unescapeHtml(QIYEHOME+subs))){
                subs =  StringEscapeUtils.unescapeHtml(QIYEHOME+subs);
                subs = addAuthParam2Url(subs);
                subs = "src=\""+subs+"\"";
                builder.append(subs); //添加这部分
            } else if(subs.startsWith("http") && isAppHostUrl(StringEscapeUtils.unescapeHtml(subs))){
                subs =  StringEscapeUtils.unescapeHtml(subs);
                subs = addAuthParam2Url(subs);
                subs = "src=\""+subs+"\"";
                builder.append(subs);
            } else {
                // Values on other hosts, and relative paths that do not resolve to an app host,
                // keep their original text and quote style; result is the same string as content.
                builder.append(result.substring(matcher.start(),matcher.end()));
            }
        }
        // Copies whatever follows the last match; with no matches end is still 0, so the whole
        // input comes back unchanged.
        builder.append(content.substring(end)); //保存剩下的字符串
        return builder.toString();
    }

    /**
     * True only for an http or https URL whose host equals, ignoring case, the host of
     * httpCommonHost() or "qiye." plus the app domain; any backslash rejects the URL before
     * parsing.
     */
    private static boolean isAppHostUrl(String url){
        if(url==null || url.indexOf('\\')!=-1){
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // Uri.parse does not validate, so text without a scheme or authority yields null here and
        // is rejected.
        if(host==null || scheme==null
                || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))){
            return false;
        }
        // The common host is read from BaseApplication on each call rather than from QIYEHOME, so
        // this check follows the current host value even without a new initUrl call.
        String commonHost = Uri.parse(BaseApplication.httpCommonHost()).getHost();
        return host.equalsIgnoreCase(commonHost)
                || host.equalsIgnoreCase("qiye."+BaseApplication.getDomain());
    }


    /**
     * Returns the cookie whose name equals name exactly (case-sensitive), or null when the list is
     * null or holds none; when several match, the duplication is logged and the first in list
     * order is returned.
     */
    private static Cookie findCookie(List<Cookie> cookieList, String name){
        Cookie re = null;
        List<Cookie> l = new ArrayList<Cookie>();
        if(cookieList!=null){
            for(Cookie cookie:cookieList){
                if(cookie.getName().equals(name)){
                    l.add(cookie);
                }
            }
        }
        if(l.size()>1){
            Log.e(TAG_PREFIX, "cookie err:"+name+" has multi values");
            re = l.get(0);
        } else if(l.size()==1){
            re = l.get(0);
        }
        return re;
    }

    /**
     * Appends GSESSIONID=value from the global HTTP client's cookies, joined with & when the URL
     * already has a ? and with ? otherwise. The URL comes back unchanged when no such cookie
     * exists or the text GSESSIONID already appears anywhere in it, so repeated calls add it only
     * once. Example: "h/x?a=1" becomes "h/x?a=1&GSESSIONID=v" and "h/x" becomes
     * "h/x?GSESSIONID=v".
     */
    public static String addAuthParam2Url(String urlInput){
        Cookie GSessionId = CrmConstants.findCookie(HcFactory.getGlobalHc().getCookies(), "GSESSIONID");
        String returl=urlInput;
        if(GSessionId!=null &&urlInput.indexOf("GSESSIONID")==-1){
            if(urlInput.indexOf('?')!=-1){
                returl = urlInput + "&" + GSessionId.getName()+"="+GSessionId.getValue();
            } else {
                returl = urlInput + "?" + GSessionId.getName()+"="+GSessionId.getValue();
            }
        }
        return returl;
    }

    /**
     * Appends fid to GCD_ICON_URL, which ends in "fid=", and optionally the session parameter,
     * which then joins with & because that URL already carries a query.
     */
    public static String genUrlForGcdFile(Long fid, boolean addAuthParam){
        String url = GCD_ICON_URL + fid;
        if(addAuthParam){
            url = addAuthParam2Url(url);
        }
        return url;
    }

    /**
     * Same shape as genUrlForGcdFile on the thumbnail action, never with the session parameter.
     */
    public static String genUrlForGcdThumbFile(Long fid){
        return GCD_ICON_THUMB_URL + fid;
    }

    /**
     * Fills DOWNLOADHOST with companyId as %1$s and fid as %2$d; the fixed locale keeps the
     * formatted output independent of the device locale.
     */
    public static String genDownloadUrl(Long companyId, Long fid){
        return String.format(Locale.CHINA, DOWNLOADHOST, companyId, fid);
    }

    /**
     * Builds a relative label from whole seconds between create and now: under 10 s, tens of
     * seconds, minutes up to and including 3600 s, hours when under a day and on the same day of
     * month, else a date that includes the year only when the years differ. A create time in the
     * future gives a negative difference and so the first label; create must be non-null.
     */
    public static String formatDate(Date create){
        Date now = new Date();
        Long nowMs  = now.getTime();
        Long createMs  = create.getTime();
        // Whole seconds, truncated by long division.
        Long sub = (nowMs-createMs)/1000;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(create);
        int createDayOfMonth =  calendar.get(Calendar.DAY_OF_MONTH);
        int createYear = calendar.get(Calendar.YEAR);
        calendar.setTime(now);
        int nowDayOfMonth =  calendar.get(Calendar.DAY_OF_MONTH);
        int nowYear = calendar.get(Calendar.YEAR);
        Double tmp = 0d;
        String result ="";
        if(sub<10){
            result = "10秒前";
        } else if(sub<60){
            // sub/10 is already long division, so floor leaves it as is: sub = 37 gives 3 and the
            // label "30秒前".
            tmp = Math.floor(sub/10);
            result = tmp.longValue()+"0秒前";
        } else if(sub<=3600){
            tmp = Math.floor(sub/60);
            result = tmp.longValue()+"分钟前";
        } else if(sub<86400&&nowDayOfMonth==createDayOfMonth){
            tmp = Math.floor(sub/3600);
            result = tmp.intValue()+"小时前";
        } else {
            // Same year shows month/day and 24-hour time; otherwise the year is put in front.
            if(createYear==nowYear){
                result = DateUtil.getStringFromDate(create,"M/d HH:mm");
            } else {
                result = DateUtil.getStringFromDate(create,"yyyy/M/d HH:mm");
            }
        }
        return result;
    }

    /**
     * kk in these patterns is SimpleDateFormat's 1–24 hour field, so midnight prints as 24 rather
     * than 00.
     */
    public static final String DATETIMEFORMAT = "yyyy-MM-dd kk:mm";
    public static final String DATEFORMAT_MSG = "MM/dd";
    public static final String DATEFORMAT_MSG_TIME = "kk:mm";
    public static final String DATEFORMAT = "yyyy-MM-dd";
    public static final String DATEFORMAT_LOG = "MM/dd kk:mm";
    /**
     * Single formatter instance shared by every parseDate(String) call.
     */
    public static final SimpleDateFormat dateformater = new SimpleDateFormat(DATETIMEFORMAT, Locale.CHINA);
    /**
     * Read as a DecimalFormat pattern: no grouping, at least one integer digit and up to four
     * fraction digits, so 0.123456 would print as 0.1235.
     */
    public static final String CURRENTCY = "########0.####";
    /**
     * String.format template where %1$s is the user id and %2$s the user name, the name used both
     * as an attribute and as the visible text after @.
     */
    public static final String AT_TMPL = "<a href=\"javascript:;\" contenteditable=\"false\" uid=\"%1$s\" uname=\"%2$s\" data_ue_src=\"javascript:;\">@%2$s</a>";


    public static Date parseDate(String datestr){
        return parseDate(datestr, dateformater);
    }

    /**
     * Returns null and logs when the text does not parse, so callers must handle a null Date;
     * DateFormat.parse(String) may stop before the end, so trailing text after a valid prefix is
     * accepted.
     */
    public static Date parseDate(String datestr,DateFormat formater){
        Date re = null;
        try{
            re = formater.parse(datestr);
        } catch (ParseException e){
            Log.e("datetime parse error", e.toString());
        }
        return re;
    }

    public static boolean isMail(String content){
        String reg = "^([a-zA-Z0-9]+[_|\\.|-]?)*[a-zA-Z0-9]+@([a-zA-Z0-9]+[_|-|\\.]?)*[a-zA-Z0-9]+\\.[a-zA-Z]{2,}$";
        return !StringUtils.isEmpty(content) && content.matches(reg);
    }

    /**
     * Accepts 11-digit numbers starting 13, 14, 15 or 18, or 3–4 digits, an optional hyphen and
     * 7–9 digits; 13812345678 and 010-12345678 both match, while a leading + or any space does
     * not.
     */
    public static boolean isPhone(String content){

        String  mobile = "^(((13[0-9]{1})|(15[0-9]{1})|(14[0-9]{1})|(18[0-9]{1}))\\d{8})$";
        String  tel = "^\\d{3,4}-?\\d{7,9}$";
        return !StringUtils.isEmpty(content) && (content.matches(mobile)||content.matches(tel));
    }

    /**
     * Numbers matching the same two patterns as isPhone start ACTION_CALL, which places the call
     * directly and needs the CALL_PHONE permission; any other number opens the dialer prefilled
     * via ACTION_DIAL. A null activity or empty phone fails the JUnit assertions with an
     * AssertionFailedError.
     */
    public static void dial(Activity activity, String phone){
        Assert.assertNotNull(activity);
        Assert.assertFalse(StringUtils.isEmpty(phone));
        String  mobile = "^(((13[0-9]{1})|(15[0-9]{1})|(14[0-9]{1})|(18[0-9]{1}))\\d{8})$";
        String  tel = "^\\d{3,4}-?\\d{7,9}$";

        if (!phone.matches(mobile) && !phone.matches(tel)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
            activity.startActivity(intent);
        }
    }

    /**
     * Opens an SMS compose screen with an empty body only for numbers matching the isPhone
     * patterns; any other number does nothing and shows no feedback.
     */
    public static void sms(Activity activity, String phone){
        Assert.assertNotNull(activity);
        Assert.assertFalse(StringUtils.isEmpty(phone));
        String  mobile = "^(((13[0-9]{1})|(15[0-9]{1})|(14[0-9]{1})|(18[0-9]{1}))\\d{8})$";
        String  tel = "^\\d{3,4}-?\\d{7,9}$";
        if (phone.matches(mobile) || phone.matches(tel)) {
            Uri uri = Uri.parse("smsto:"+phone);
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            it.putExtra("sms_body", "");
            activity.startActivity(it);
        }
    }

    /**
     * mail becomes the single TO recipient in
     * {"mailSendVo":{"recipients":[{"addr":mail,"recipientType":"TO"}]}}, and the target screen is
     * named by its class string in ProcParam; a JSON failure is only logged and nothing is sent.
     */
    public static void mail(BaseActivity activity, String mail){
        Assert.assertNotNull(activity);
        Assert.assertFalse(StringUtils.isEmpty(mail));

        // The compose screen opens only when the current user's contact has a getZentevioEmail
        // address. Otherwise a toast is shown and nothing is sent.
        if(CrmModel.getInstance().getContact(CrmModel.getInstance().getUid()).getZentevioEmail()==null){
            Toast t = Toast.makeText(BaseApplication.getApp(), CrmApplication.getApp().getApplicationContext().getString(R.string.not_open_domain_mail_service),Toast.LENGTH_SHORT);
            t.show();
        } else {
            try {
                JSONObject messageBody = new JSONObject();
                JSONObject oneRecip = new JSONObject();
                oneRecip.put("addr",mail);
                oneRecip.put("recipientType","TO");
                JSONArray recips = new JSONArray();
                recips.put(oneRecip);
                JSONObject mailSendVo = new JSONObject();
                mailSendVo.put("recipients",recips);
                messageBody.put("mailSendVo",mailSendVo);
                IGcontext.ProcParam p = new IGcontext.ProcParam("com.zentevio.mobile.wb2.writemail.WriteMailActivity", "", messageBody, null, null);
                activity.gapiSendMsgToProc(p);
            } catch (JSONException e){
                Log.e(TAG_PREFIX, "",e);
            }
        }
    }

    /**
     * One display row for a pushed message: a title (empty for assignment and deal-reminder
     * types), text, the TYPE_* code and the partial domain object built by MsgSeg; the constructor
     * is package-private, so rows are created only inside this package.
     */
    static public class MsgsItemData{
        private String title;
        private String content;
        private Integer msgType;

        public Object getValue() {
            return value;
        }

        /**
         * In genMessage this is a Client, Record, Comment, CaseBox, Opportunity or Deal chosen by
         * msgType, so readers cast according to getMsgType().
         */
        private Object value;

        MsgsItemData(String title,String content,Integer type, Object val){
            this.title = title;
            this.content = content;
            this.msgType = type;
            this.value = val;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public Integer getMsgType() {
            return msgType;
        }


    }

    /**
     * Static factories copy only the id and display name of a message's target into a fresh domain
     * object, leaving other fields at their defaults, so the result identifies a target without
     * describing it fully.
     */
    static public class MsgSeg{
        Integer type;
        Object value;

        public Object getValue() {
            return value;
        }

        public Integer getType() {
            return type;
        }

        MsgSeg(Integer type,Object value){
            this.type=type;
            this.value = value;
        }

        static public UserInfo genUser(Message message){
            UserInfo re = null;
            re = new UserInfo();
            re.setUserId(message.getFromUid());
            return re;
        }

        static public Client genClient(Message message){
            Client re = null;
            re = new Client();
            re.setId(message.getClientId());
            re.setName(message.getClientName());
            return re;
        }

        static public Record genRecord(Message message){
            Record re = null;
            re = new Record();
            re.setId(message.getRecordId());
            re.setContent(message.getRecoredName());
            return re;
        }

        /**
         * The comment's parent is the message's record id, and its own id and content come from
         * the attachment id and name.
         */
        static public Comment genComment(Message message){
            Comment re = null;
            re = new Comment();
            re.setRecordId(message.getRecordId());
            re.setId(message.getRecordAttId());
            re.setContent(message.getRecordAttName());
            return re;
        }

        static public CaseBox genCaseBox(Message message){
            CaseBox re = null;
            re = new CaseBox();
            re.setId(message.getCaseId());
            re.setName(message.getCaseName());
            return re;
        }

        static public Opportunity genOpportunity(Message message){
            Opportunity re = null;
            re = new Opportunity();
            re.setId(message.getOpportunityId());
            re.setName(message.getOpportunityName());
            return re;
        }

        static public Deal genDeal(Message message){
            Deal re = null;
            re = new Deal();
            re.setId(message.getDealId());
            re.setName(message.getDealName());
            return re;
        }
    }

    /**
     * genMessage compares Message.getType() against these codes; a code with no branch there
     * yields no row.
     */
    static public final int TYPE_TASK_BEFOREDUE = 0;      //任务即将到期推送
    static public final int TYPE_TASK_EXPIRED = 1;              //任务已过期推送
    static public final int TYPE_CLIENT_ASSIGN = 2;              //客户分配推送
    static public final int TYPE_COMMENT_COMMENT = 3;    //评论回复推送
    static public final int TYPE_RECORD_COMMENT = 4;        //评论-日程信息推送
    static public final int TYPE_TASK_ASSIGN = 5;                   //任务分配推送
    static public final int TYPE_CASEBOX_JOIN = 6;                   //加入案件推送
    static public final int TYPE_AT_ME = 7;                                  //@我的推送
    static public final int TYPE_OPPORTUNITY_ASSIGN = 8;       //商机分配推送
    static public final int TYPE_DEAL_ASSIGN = 9;                   // 交易分配推送
    static public final int TYPE_PERSON_ASSIGN = 10;               // 联系人分配推送

    static public final int TYPE_DEAL_BEFORE_END = 11;             // 交易即将结束推送
    static public final int TYPE_BEFORE_PAY_PALN = 12;           // 分期回款计划推送


    /**
     * Each entry includes its leading dot.
     */
    static public final String []IMG_SUFFIX={".jpg",".png",".jpeg",".gif",".bmp",".icon"};

    /**
     * Case-insensitive exact match against IMG_SUFFIX: ".PNG" is true, "png" without the dot is
     * false, and null is false.
     */
    static public boolean isImg(String suffix){
        boolean re = false;
        for(String suf:IMG_SUFFIX){
            if(suf.equalsIgnoreCase(suffix)){
                re = true;
                break;
            }
        }
        return re;
    }

    /**
     * Maps a file suffix such as ".pdf" to a large-icon drawable, trying images first, then audio,
     * video and document families, with cd_big_default as the fallback. Matching lowercases with
     * Locale.CHINA; suffix must be non-null for every check after isImg.
     */
    static public int getImgIcon(String suffix){
        int re;
        if(isImg(suffix)){
            re = R.drawable.cd_big_img_1;
        } else if(".mp3".equals(suffix.toLowerCase(Locale.CHINA))||".wma".equals(suffix.toLowerCase(Locale.CHINA))
                ) {
            re = R.drawable.cd_big_audio;
        } else if(".rmvb".equals(suffix.toLowerCase(Locale.CHINA))||".mp4".equals(suffix.toLowerCase(Locale.CHINA))
                ||".avi".equals(suffix.toLowerCase(Locale.CHINA))||".flv".equals(suffix.toLowerCase(Locale.CHINA))){
            re = R.drawable.cd_big_video;
        } else if(".csv".equals(suffix.toLowerCase(Locale.CHINA))){
            re = R.drawable.cd_big_csv;
        } else if(".xls".equals(suffix.toLowerCase(Locale.CHINA)) || ".xlsx".equals(suffix.toLowerCase(Locale.CHINA))){
            re = R.drawable.cd_big_excel;
        } else if(".grid".equals(suffix.toLowerCase(Locale.CHINA))){
            re = R.drawable.cd_big_grid;
        } else if(".pdf".equals(suffix.toLowerCase(Locale.CHINA))){
            re = R.drawable.cd_big_pdf;
        } else if(".ppt".equals(suffix.toLowerCase(Locale.CHINA))||".pptx".equals(suffix.toLowerCase(Locale.CHINA))){
            re = R.drawable.cd_big_ppt;
        } else if(".rar".equals(suffix.toLowerCase(Locale.CHINA))||".zip".equals(suffix.toLowerCase(Locale.CHINA))||".7z".equals(suffix.toLowerCase(Locale.CHINA))){
            re = R.drawable.cd_big_rar;
        } else if(".txt".equals(suffix.toLowerCase(Locale.CHINA))){
            re = R.drawable.cd_big_txt;
        } else if(".vcf".equals(suffix.toLowerCase(Locale.CHINA))) {
            re = R.drawable.cd_big_vcf;
        } else if(".doc".equals(suffix.toLowerCase(Locale.CHINA))||".docx".equals(suffix.toLowerCase(Locale.CHINA))){
            re = R.drawable.cd_big_word;
        } else {
            re = R.drawable.cd_big_default;
        }
        return re;
    }

    /**
     * Integer-divides into the largest unit below 1024, truncating: 0 gives "0KB", 1 to 1024 bytes
     * and negative sizes give "1KB", 1536 gives "1KB", 1048575 gives "1023KB" and 1048576 gives
     * "1MB".
     */
    static public String computeAttachmentSize(long fileSize){
        String re = null;
        if(fileSize==0){
            re = "0KB";
        } else if(fileSize<=1024){
            re = "1KB";
        } else if(fileSize/1024<1024){
            re = fileSize/1024+"KB";
        } else if(fileSize/1024/1024<1024){
            re = fileSize/1024/1024+"MB";
        } else if(fileSize/1024/1024/1024<1024){
            re = fileSize/1024/1024/1024+"GB";
        } else {
            re = fileSize/1024/1024/1024/1024+"TB";
        }
        return re;
    }

    /**
     * Sums the counts for the given type keys, skipping absent, null and non-positive entries, and
     * caps the total at 99 for badge display; a type listed twice counts twice. Example: {2:5,
     * 4:-1} with types 2, 4, 7 gives 5.
     */
    public static int genCount(Map<Integer,Integer> countMap, Integer... types){
        int count = 0;
        for(Integer type:types){
            if(countMap.get(type)!=null&&countMap.get(type)>0){
                count += countMap.get(type);
            }
        }
        if(count>99){
            count = 99;
        }
        return count;
    }
    /**
     * Same sum and cap over the given keys, then shows the number on text, or hides it with
     * INVISIBLE, keeping its layout space, and clears it when the total is 0; text must be
     * non-null.
     */
    public static void genCount(Map<Integer,Integer> countMap, TextView text, Integer... types){
        int count = 0;
        for(Integer type:types){
            if(countMap.get(type)!=null&& countMap.get(type)>0){
                count += countMap.get(type);
            }
        }
        if(count>99){
            count = 99;
        }
        if(count>0){
            text.setVisibility(View.VISIBLE);
            text.setText(String.valueOf(count));
        } else {
            text.setVisibility(View.INVISIBLE);
            text.setText("");
        }
    }

    /**
     * Sums every key in countMap instead of chosen types; a null text is skipped, and a zero total
     * hides the view while setting its text to "0".
     */
    public static void genCount(Map<Integer,Integer> countMap, TextView text){
        int count = 0;
        for(Integer type:countMap.keySet()){
            if(countMap.get(type)!=null&& countMap.get(type)>0){
                count += countMap.get(type);
            }
        }
        if(count>99){
            count = 99;
        }
        if(text!=null&&count>0){
            text.setVisibility(View.VISIBLE);
            text.setText(String.valueOf(count));
        } else if(text!=null){
            text.setVisibility(View.INVISIBLE);
            text.setText("0");
        }
    }

    /**
     * Unlike genCount(Map, TextView), a positive total only sets the text without making the view
     * visible, so a view hidden by an earlier zero stays hidden until other code shows it.
     */
    public static void genCount2(Map<Integer,Integer> countMap, TextView text){
        int count = 0;
        for(Integer type:countMap.keySet()){
            if(countMap.get(type)!=null&& countMap.get(type)>0){
                count += countMap.get(type);
            }
        }
        if(count>99){
            count = 99;
        }
        if(text!=null&&count>0){
            text.setText(String.valueOf(count));
        } else if(text!=null){
            text.setVisibility(View.INVISIBLE);
            text.setText("0");
        }
    }

    /**
     * Builds the row for the message at index: assignment types use the sender's name plus the
     * target name and an empty title, deal reminders use the subject, and comment, @ and task
     * types add a genMsgTitle header and point at the record. Returns null for a type with no
     * branch; index must be in range and the type non-null, and senders are looked up through
     * CrmModel.
     */
    static public MsgsItemData genMessage(Resources resources, ListMessage list, int index){

        MsgsItemData re = null;
        Message message = list.getList().get(index);

        if(message.getType().intValue()== TYPE_CLIENT_ASSIGN) {
            UserInfo fromUser =  CrmModel.getInstance().getContact(message.getFromUid());
            String content = fromUser.getName() + getString(R.string.assign_client_) +message.getClientName();
            re = new MsgsItemData("", content, message.getType(), MsgSeg.genClient(message));
        } else if(message.getType().intValue()== TYPE_CASEBOX_JOIN) {
            UserInfo fromUser =  CrmModel.getInstance().getContact(message.getFromUid());
            String content = fromUser.getName() + getString(R.string.put_in_casebox_) +message.getCaseName();
            re = new MsgsItemData("", content, message.getType(), MsgSeg.genCaseBox(message));
        } else if(message.getType().intValue()== TYPE_OPPORTUNITY_ASSIGN) {
            UserInfo fromUser =  CrmModel.getInstance().getContact(message.getFromUid());
            String content = fromUser.getName() + getString(R.string.assign_opportunity_) +message.getOpportunityName();
            re = new MsgsItemData("", content, message.getType(), MsgSeg.genOpportunity(message));
        } else if(message.getType().intValue()== TYPE_DEAL_ASSIGN) {
            UserInfo fromUser =  CrmModel.getInstance().getContact(message.getFromUid());
            String content = fromUser.getName() + getString(R.string.assign_deal_) +message.getDealName();
            re = new MsgsItemData("", content, message.getType(), MsgSeg.genDeal(message));
        } else if(message.getType().intValue()== TYPE_PERSON_ASSIGN) {
            // Contact assignment reads the message's client fields and carries a Client, the same
            // as TYPE_CLIENT_ASSIGN.
            UserInfo fromUser =  CrmModel.getInstance().getContact(message.getFromUid());
            String content = fromUser.getName() + getString(R.string.assign_contact_) +message.getClientName();
            re = new MsgsItemData("", content, message.getType(), MsgSeg.genClient(message));
        } else if(message.getType().intValue()== TYPE_DEAL_BEFORE_END) {
            // Deal reminders have no sender lookup; the subject sits between the deal label and
            // the reminder phrase, followed by the deal name.
            String content = getString(R.string.deal)+message.getSubject()+getString(R.string.after_end_)+message.getDealName();
            re = new MsgsItemData("", content, message.getType(), MsgSeg.genDeal(message));
        }  else if(message.getType().intValue()== TYPE_BEFORE_PAY_PALN) {
            String content = getString(R.string.deal)+message.getSubject()+getString(R.string.get_money_in_plan_)+message.getDealName();
            re = new MsgsItemData("", content, message.getType(), MsgSeg.genDeal(message));
        } else if(message.getType().intValue()== TYPE_COMMENT_COMMENT) {

            // Reply notices show the attachment name, which genComment also takes as the comment
            // content.
            UserInfo fromUser = CrmModel.getInstance().getContact(message.getFromUid());
            String title = genMsgTitle(list, message);
            String content = fromUser.getName()+getString(R.string.reply_your_comment_)+ message.getRecordAttName();
            re = new MsgsItemData(title, content, message.getType(),MsgSeg.genComment(message));
        } else if(message.getType().intValue()== TYPE_RECORD_COMMENT) {
            UserInfo fromUser = CrmModel.getInstance().getContact(message.getFromUid());
            String title = genMsgTitle(list, message);
            String recordname = message.getRecoredName();
            // "&nbsp;" entities in the record name become plain spaces, and a null name becomes
            // "".
            if(recordname!=null){
                recordname = recordname.replaceAll("&nbsp;"," ");
            } else {
                recordname = "";
            }
            String content = fromUser.getName()+getString(R.string.comment_your_message_)+recordname;
            re = new MsgsItemData(title, content, message.getType(),MsgSeg.genRecord(message));
        } else if(message.getType().intValue()== TYPE_AT_ME) {
            UserInfo fromUser = CrmModel.getInstance().getContact(message.getFromUid());
            String title = genMsgTitle(list, message);
            String recordname = message.getRecoredName();
            if(recordname!=null){
                recordname = recordname.replaceAll("&nbsp;"," ");
            } else {
                recordname = "";
            }
            String content = fromUser.getName()+ getString(R.string.atyou2) +recordname;
            re = new MsgsItemData(title, content, message.getType(),MsgSeg.genRecord(message));
        } else if(message.getType().intValue()== TYPE_TASK_BEFOREDUE) {
            // Task reminders have no sender lookup and append the record name unchanged.
            String title = genMsgTitle(list, message);
            String content = getString(R.string.task_about_to_expire_)+ message.getRecoredName();
            re = new MsgsItemData(title, content, message.getType(),MsgSeg.genRecord(message));
        } else if(message.getType().intValue()== TYPE_TASK_EXPIRED) {
            String title =  genMsgTitle(list, message);
            String content = getString(R.string.task_expired_)+ message.getRecoredName();
            re = new MsgsItemData(title, content, message.getType(),MsgSeg.genRecord(message));
        } else if(message.getType().intValue()== TYPE_TASK_ASSIGN) {
            UserInfo fromUser = CrmModel.getInstance().getContact(message.getFromUid());
            String title =  genMsgTitle(list, message);
            String recordname = message.getRecoredName();
            if(recordname!=null){
                recordname = recordname.replaceAll("&nbsp;"," ");
            } else {
                recordname = "";
            }
            String content = fromUser.getName()+ getString(R.string.assign_task_) +recordname;
            re = new MsgsItemData(title, content, message.getType(),MsgSeg.genRecord(message));
        }
        return re;
    }

    /**
     * Picks the header from the first set id in the order client, deal, case box, opportunity, so
     * a message linked to both a client and a deal is titled by the client. Null and 0 both count
     * as unset, and "" is returned when none is set.
     */
    public static String genMsgTitle(ListMessage msgList, Message msg){
        String re = "";
        String titleName;
        if(msg.getClientId()!=null&&msg.getClientId()!=0){
            titleName = getString(R.string.client_);
            Client client = msgList.getClientMap().get(msg.getClientId());
            // The client label switches to the contact label only when msgList has that client
            // cached with type CLIENT_TYPE_CONTACT; an uncached client keeps the client label.
            if(client!=null&&client.getType()==CLIENT_TYPE_CONTACT){
                titleName = getString(R.string.contact_);
            }
            re = titleName + msg.getClientName();
        } else if(msg.getDealId()!=null&&msg.getDealId()!=0){
            titleName = getString(R.string.deal);
            re = titleName + msg.getDealName();
        } else if(msg.getCaseId()!=null&&msg.getCaseId()!=0){
            titleName = getString(R.string.case_box_);
            re = titleName + msg.getCaseName();
        } else if(msg.getOpportunityId()!=null&&msg.getOpportunityId()!=0){
            titleName = getString(R.string.opp_);
            re = titleName + msg.getOpportunityName();
        }
        return re;
    }
    /**
     * Builds a lowercase search key: each character above 128 becomes its first toneless pinyin
     * reading, other characters stay as they are, then all dots and upper case are removed. Null
     * or blank input returns null. Example: " A.b " trims to "A.b", builds "A...b", and returns
     * "ab".
     */
    public static String getPinyinOfChinese(String chineses) {
        String pinyin = null;
        if (null == chineses) {
            return null;
        }
        chineses=chineses.trim();
        if (0 == chineses.length()) {
            return null;
        }
        StringBuffer pybfAll = new StringBuffer();
        char[] arr = chineses.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        boolean notfirtst = false;
        for (int i = 0; i < arr.length; i++) {
            // The test is strictly above 128, so code 128 counts as plain text; pinyin4j returns
            // null for characters that are not Hanzi, and the null check below drops them.
            if (arr[i] > 128) {
                try {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(arr[i], defaultFormat);
                    // Only the first reading of a character with several readings is used.
                    if (temp != null) {
                        if(notfirtst){
                            pybfAll.append("."+temp[0]);
                        } else {
                            notfirtst = true;
                            pybfAll.append(temp[0]);
                        }
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                if(notfirtst){
                    pybfAll.append("."+ arr[i]);
                } else {
                    notfirtst = true;
                    pybfAll.append(arr[i]);
                }
            }
        }
        // Separator dots are removed along with any dots from the input, and toLowerCase uses the
        // default locale, undoing the UPPERCASE setting above.
        pinyin = pybfAll.toString().replace(".","").toLowerCase();
        return pinyin;
    }

    /**
     * Each thread sees its own list; no initial value is supplied, so get() returns null on a
     * thread until that thread calls set.
     */
    final static public ThreadLocal<List<String>> errorlst = new ThreadLocal<List<String>>();


    public final static int THIRTY =30;
    public final static int TASK_STATUSLIST_UNFINISH = 0;     //待办（进行中/未开始）

    public static final int TASK_STATUSLIST_FINISHED = 1;                    //已完成
    public static final int TASK_STATUSLIST_TIMEOUT = 2;                     //已超时

    public static final int TASK_ASSIGN_TOME = 0;
    public static final int TASK_ASSIGN_IASSIGN = 1;

    /**
     * Keeps the low 16 bits of String.hashCode, whose algorithm is specified, so the value is the
     * same on every run and lies between 0 and 65535.
     */
    public final static int RADIO_PREFIX =   "RADIO_PREFIX".hashCode()&0xFFFF;

    /**
     * genMsgTitle compares Client.getType() with CLIENT_TYPE_CONTACT to choose the contact label.
     */
    public final static int CLIENT_TYPE_CONTACT =  0;
    public final static int CLIENT_TYPE_CLIENT =  1;


    public final static Integer PIC_TYPE_INSERT_PIC = 0;
    public final static Integer PIC_TYPE_UPLOAD_ATT = 1;


    /**
     * Offers every contact CrmModel reports as available, in single-select mode.
     */
    public static void selectColleague(final BaseFragment basefrag, IGcontext.JsonFunc myJsonFunc){
        List<UserInfo> users = new ArrayList<UserInfo>();
        users.addAll(CrmModel.getInstance().getAvalibleContacts().values());
        selectColleague(users,false, basefrag, myJsonFunc);

    }

    /**
     * Opens the contact picker limited to the ids in users, in multi or single mode, and registers
     * myJsonFunc under the "select" key of the message; basefrag's activity must be a
     * BaseActivity. If building the JSON fails, the error is logged under the fragment's tag and
     * the message is still sent with the fields set so far.
     */
    public static void selectColleague(List<UserInfo> users, boolean multi, final BaseFragment basefrag, IGcontext.JsonFunc myJsonFunc){
        JSONObject messageBody = new JSONObject();
        try {
            if(multi) {
                messageBody.put("mode", "select");
            } else {
                messageBody.put("mode", "singleselect");
            }
            messageBody.put("type", "ScopeFilter");
            JSONArray ja = new JSONArray();
            for(UserInfo user:users){
                ja.put(user.getUserId());
            }
            messageBody.put("scope", ja);
            JSONArray ja1 = new JSONArray();
            // The preselection holds the current user's id, whether or not that id is in scope.
            ja1.put(CrmModel.getInstance().getUid());
            messageBody.put("select", ja1);
            ((BaseActivity)basefrag.getActivity()).gapiSetFuncToJson(messageBody, "select", myJsonFunc);
        }catch (JSONException je){
            Log.e(basefrag.getLogTag(), je.getMessage());
        }
        IGcontext.ProcParam p = new IGcontext.ProcParam("com.zentevio.mobile.contact.activity.local.ContactListActivity", "", messageBody, null, null);
        ((BaseActivity)basefrag.getActivity()).gapiSendMsgToProcFall(p);
    }

}

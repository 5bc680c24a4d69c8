/*
 * Shows one contact card: the header (name, role, place, account, avatar and background) and a
 * scrolling list of extra details, each group with its own tap actions. initPara must run before
 * onCreateView, because onCreateView reads paraObj at once to choose between the own-card layout
 * and the other-person layout. onCreateView returns the inflated view at once and loads the city
 * map, then the code map. Only when both have arrived does drawData fill the view, fetching the
 * user's profile first if no card was supplied. Header and extra details are then drawn
 * independently, each after its own server call. Rows offer calling, texting, opening a web page,
 * writing mail or opening task, activity, vote or approval editors, and a long-press copy popup.
 */
package com.zentevio.mobile.contact.activity.local;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.contact.domain.Card;
import com.zentevio.mobile.contact.domain.CardExtraInfo;
import com.zentevio.mobile.contact.domain.UserExtraInfo;
import com.zentevio.mobile.contact.model.CardModel;
import com.zentevio.mobile.contact.model.CityModel;
import com.zentevio.mobile.contact.model.CodeConfig;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.contact.model.UserInfoModel;
import com.zentevio.mobile.im.activity.local.ImSessionActivity;
import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.mobile.platform.UserInfo;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobile.wb2.edit.oa.OaActivityEditActivity;
import com.zentevio.mobile.wb2.edit.oa.OaApprovalEditActivity;
import com.zentevio.mobile.wb2.edit.oa.OaTaskEditActivity;
import com.zentevio.mobile.wb2.edit.oa.OaVoteEditActivity;
import com.zentevio.mobile.wb2.writemail.WriteMailActivity;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.util.ConvertUtil;
import com.zentevio.util.ObjectMapTool;
import com.zentevio.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosted by CardInfoActivity, which it casts its activity to in several places. It is
 * also the long-click listener that every extra-detail row gets in ListAdapter2.getView. The
 * onFetch callback from OnFetchListener has an empty body.
 */
public class CardInfoFrag extends BaseFragment implements OnFetchListener, View.OnLongClickListener {
    public final static String TAG = CardInfoFrag.class.getSimpleName();

    final String dateFormat = "yyyy-MM-dd";
    boolean isMe = false;
    /**
     * Stays null until initPara runs. onCreateView, drawData and the row handlers all dereference
     * it, so the fragment must not be shown without that call.
     */
    private paraClass paraObj = null;
    // 联系人头部下载地址
    final String downloadPrefix = BaseApplication.httpDownloadHost();
    /**
     * Background used by drawBasicInfo when the card has no bgSmall of its own. It gets the auth
     * parameter added before loading, like the avatar URLs.
     */
    final String deftheme = downloadPrefix + "/person/downloadAvatarAction.json?avatarType=bgSmall";
    /**
     * The four avatar defaults below are chosen in drawBasicInfo by user type and gender. The
     * card's own avatarBig replaces whichever was chosen.
     */
    final String defPicMale = downloadPrefix + "/person/downloadAvatarAction.json?avatarType=avatarBig&gender=1";
    final String defPicFemale = downloadPrefix + "/person/downloadAvatarAction.json?avatarType=avatarBig&gender=0";
    final String defPicCom = downloadPrefix + "/person/downloadAvatarAction.json?avatarType=avatarBig&userType=2";
    final String defPicUnknow = downloadPrefix + "/person/downloadAvatarAction.json?avatarType=avatarBig";


    private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    private ListView listView = null;
    /**
     * Created lazily on the first long press by getPopupWindow, then reused for later presses.
     */
    private PopupWindow popupWindow;
    /**
     * Copy button inside the popup. Its top margin is reset on every long press so it appears
     * level with the pressed row. It is null until initPopuptWindow has run.
     */
    private Button copy;
    /**
     * Row that was last long-pressed. The copy handler reads the text to copy from this row, so
     * onLongClick sets it before showing the popup.
     */
    private View longClickedView;

    /**
     * Reads the launch parameters into a fresh paraClass. The "card" entry is cast straight to
     * Card, so any other type there throws ClassCastException. When no cardId is given but a card
     * is, the card's own id is used as cardId.
     */
    public void initPara(Map para) {
        paraObj = new paraClass();
        paraObj.card = (Card) para.get("card");
        paraObj.cardId = ObjectMapTool.getLongV2(para, "cardId");
        if (paraObj.cardId == null && paraObj.card != null) {
            paraObj.cardId = paraObj.card.getId();
            paraObj.userId = paraObj.card.getUserId();
        }
        paraObj.userId = ObjectMapTool.getLongV2(para, "userId");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Requires initPara to have run first. Own-card mode is decided here, before initWidget picks
     * the layout. Drawing is deferred to the loader callbacks, so the returned view starts with
     * its unfilled widgets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
        CardInfoActivity cia = (CardInfoActivity) this.getLocalActivity();
        LoginManager.LoginCtx loginCtx = cia.gapiGetLoginCtx();

        // Example: opened with an empty parameter map, all three ids are null, so mode becomes
        // "me" and the own-card layout l_contact_card is inflated.
        if (paraObj.card == null && paraObj.cardId == null &&
                (paraObj.userId == null || paraObj.userId.equals(loginCtx.getUid()))) {
            paraObj.mode = "me";
        }
        View initV = initWidget();
        // The code map is requested only inside the city-map callback, so drawData always receives
        // both maps. Any exception in either stage is only logged, which leaves the card undrawn.
        CityModel.getInstance().loadCityMap(new HcAsyncTaskPostExe<Map>() {
            @Override
            public void ok(final Map cityData) {
                try {
                    CodeConfig.getInstance().loadCodesMap(new HcAsyncTaskPostExe<Map>() {
                        @Override
                        public void ok(final Map codeData) {
                            try {
                                CardInfoFrag.this.drawData(cityData, codeData);
                            } catch (Exception e) {
                                Log.e(getLogTag(), "", e);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(getLogTag(), "", e);
                }
            }
        });


        return initV;
    }

    /**
     * When neither a card nor a card id is held, the card is built from the user's cached profile.
     * Its properties are copied by name into a new Card through a property map. A null profile
     * result draws nothing at all. Otherwise the card held from initPara is drawn straight away.
     */
    private void drawData(final Map cityData, final Map codeData) {
        CardInfoActivity cia = (CardInfoActivity) this.getLocalActivity();
        LoginManager.LoginCtx loginCtx = cia.gapiGetLoginCtx();

        if (paraObj.card == null && paraObj.cardId == null) {
            // A missing user id, or the caller's own id, falls back to the logged-in user's card.
            // Any other user id is kept and only that user's profile is fetched.
            if (paraObj.userId == null || paraObj.userId.equals(loginCtx.getUid())) {
                paraObj.userId = loginCtx.getUid();
                paraObj.mode = "me";
            }

            try {
                UserInfoModel.getInstance().getUserInfoByUserIdCache(paraObj.userId, new AsyncTaskPostExe<UserInfo>() {
                    @Override
                    protected void onPostExecute(UserInfo result) {
                        if (result != null) {
                            Map beanMap = ConvertUtil.getPropValMap(result);
                            paraObj.card = new Card();
                            ConvertUtil.convert2Bean(beanMap, paraObj.card);
                            _drawData(cityData, codeData);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(this.getLogTag(), "fail to get userInfo");
            }
        } else {
            _drawData(cityData, codeData);
        }
    }

    /**
     * Runs from async callbacks after onCreateView has returned, so getView is expected to be
     * non-null by then. The header and the extra details are filled independently of each other.
     */
    private void _drawData(final Map cityData, final Map codeData) {
        final View v = this.getView();
        this.drawBasicInfo(v, cityData, codeData);
        this.drawExtendInfo(v, cityData, codeData);
    }

    /**
     * Fills the header from paraObj.card using the city and code maps. It also sets up the box
     * label and icon, and the instant-message button. Box membership is fetched in the background
     * only when a card id exists.
     */
    private void drawBasicInfo(final View v, final Map cityData, final Map codeData) {

        if (!Util.isEmpty(paraObj.cardId)) {
            // The callback result is treated as a map whose values are per-box maps carrying
            // "check" and "name".
            CardModel.getInstance().loadBoxMap(paraObj.cardId, new AsyncTaskPostExe<Object>() {
                @Override
                public void onPostExecute(Object r) {
                    try {

                        Map m = (Map) r;

                        final TextView addBoxView = (TextView) v.findViewById(R.id.contact_add_box);

                        int boxCount = 0;
                        String lastBoxName = "";
                        // Counts the boxes whose "check" is 1 and remembers the name of the last
                        // one in key order. Example: three boxes with checks 1, 0, 1 give a count
                        // of 2, so the template text with 2 is shown. A single checked box shows
                        // its name. With none checked the label is empty but still made visible.
                        for (Object o : m.keySet()) {
                            Map inMap = (Map) m.get(o);

                            // Compares numerically, so a check value of 1.0 from the server counts
                            // as checked. The null check skips boxes that have no inner map.
                            if (inMap != null && ObjectMapTool.getDoubleV2(inMap, "check").doubleValue() == 1d) {
                                boxCount = boxCount + 1;

                                lastBoxName = ObjectMapTool.getString(inMap, "name");
                            }
                        }

                        if(boxCount > 1){
                            String text = getResources().getString(R.string.contact_cardBoxNumberTmpl, Integer.valueOf(boxCount));
                            addBoxView.setText(text);
                        }else{
                            addBoxView.setText(lastBoxName);
                        }

                        addBoxView.setVisibility(View.VISIBLE);
                        addBoxView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                addToBox(addBoxView);
                            }
                        });

                        ImageView contact_page_ico_exchange = (ImageView) v.findViewById(R.id.contact_page_ico_exchange);
                        // A connected value of exactly byte 1 selects the page_ico_exchange_2
                        // icon. A null or any other value selects page_ico_exchange_3.
                        if(paraObj.card.getConnected() != null && paraObj.card.getConnected().equals(Byte.valueOf((byte)1))) {
                            contact_page_ico_exchange.setImageResource(R.drawable.page_ico_exchange_2);
                        }else{
                            contact_page_ico_exchange.setImageResource(R.drawable.page_ico_exchange_3);
                        }

                        View addBoxViewBox = v.findViewById(R.id.contact_page_ico_exchange_box);
                        addBoxViewBox.setVisibility(View.VISIBLE);
                        // The icon container forwards its click to the label, so both run addToBox
                        // with the same label.
                        addBoxViewBox.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                addBoxView.performClick();
                            }
                        });
                    } catch (Exception e) {
                        Log.e(CardInfoFrag.this.getLogTag(), "", e);
                    }
                }
            });
        }

        // Applies only to cards linked to a registered user. It shows the member badge, and when
        // the layout has a message pane it decides whether that pane is shown.
        if (!Util.isEmpty(paraObj.card.getUserId())) {
            ImageView memberImgView = (ImageView) v.findViewById(R.id.contact_member_ico);
            memberImgView.setVisibility(View.VISIBLE);

            ViewGroup imBtnPane = (ViewGroup) v.findViewById(R.id.ctSendMsgPane);
            if (imBtnPane != null) {
                // The pane is hidden when either the card's user or the requested user is the
                // logged-in user. For others it is shown only when ContactModel.canTalk allows it.
                if (this.getLocalActivity().gapiGetLoginCtx().getUid().equals(paraObj.card.getUserId()) ||
                        this.getLocalActivity().gapiGetLoginCtx().getUid().equals(paraObj.userId)) {
                    imBtnPane.setVisibility(View.GONE);
                } else {
                    if (!ContactModel.getInstance().canTalk(paraObj.card.getUserId()))
                        imBtnPane.setVisibility(View.GONE);
                    else
                        imBtnPane.setVisibility(View.VISIBLE);
                }


                Button imBtn = (Button) v.findViewById(R.id.ctSendMsgBtn);
                // Opens the instant-message session by passing targetUserId to ImSessionActivity
                // through gapiSendMsgToProcFall.
                imBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View clickView) {
                        Log.i("CardInfoFrag", "click");
                        JSONObject messageBody = new JSONObject();
                        try {
                            messageBody.put("targetUserId", paraObj.card.getUserId());
                            IGcontext.ProcParam p = new IGcontext.ProcParam(ImSessionActivity.class.getName(), "", messageBody, null, null);
                            CardInfoFrag.this.getLocalActivity().gapiSendMsgToProcFall(p);
                        } catch (JSONException e) {
                            Log.e(getLogTag(), e.getMessage());
                        }

                    }
                });

                // The box container and exchange icon are also wired here, so they are clickable
                // even when no card id exists and loadBoxMap was never called.
                final TextView addBoxView = (TextView) v.findViewById(R.id.contact_add_box);
                View addBoxViewBox = v.findViewById(R.id.contact_page_ico_exchange_box);
                addBoxViewBox.setVisibility(View.VISIBLE);
                addBoxViewBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addToBox(addBoxView);
                    }
                });

                ImageView contact_page_ico_exchange = (ImageView) v.findViewById(R.id.contact_page_ico_exchange);
                if(paraObj.card.getConnected() != null && paraObj.card.getConnected().equals(Byte.valueOf((byte)1))) {
                    contact_page_ico_exchange.setImageResource(R.drawable.page_ico_exchange_2);
                }else{
                    contact_page_ico_exchange.setImageResource(R.drawable.page_ico_exchange_3);
                }
            }
        }


        TextView nameTxtView = (TextView) v.findViewById(R.id.contact_msg_page_top_name);

        // A blank name clears the text instead of leaving the layout's placeholder.
        if (!Util.isEmpty(paraObj.card.getName()))
            nameTxtView.setText(paraObj.card.getName());
        else
            nameTxtView.setText("");
        nameTxtView.setVisibility(View.VISIBLE);


        // 加载职位 组织信息
        if (new Byte((byte) 2).equals(paraObj.card.getUserType())) {
            paraObj.viewType = "company";
        }
        TextView posTxtView = (TextView) v.findViewById(R.id.contact_msg_page_top_pos);
        StringBuilder posComSb = new StringBuilder();
        // 公司
        if ("company".equals(paraObj.viewType)) {
            if (!Util.isEmpty(paraObj.card.getIndustry())) {
                Map codesMap = (Map) codeData.get("codesMap");
                Map m = (Map) codesMap.get(CodeConfig.ALL);
                String s = ObjectMapTool.getString(m, paraObj.card.getIndustry());
                if (!Util.isEmpty(s))
                    posComSb.append(s);
            }

        } else {
            // 个人
            if (!Util.isEmpty(paraObj.card.getPosition()))
                posComSb.append(paraObj.card.getPosition());

            // The separator is always appended. Example: position "Engineer" with no company gives
            // "Engineer " with a trailing space.
            posComSb.append(" ");
            if (!Util.isEmpty(paraObj.card.getCompanyName())) {
                posComSb.append(paraObj.card.getCompanyName());
            }
        }
        posTxtView.setText(posComSb.toString());
        posTxtView.setVisibility(View.VISIBLE);


        // 是否有性别
        StringBuilder locSb = new StringBuilder();

        String avatarUrl;
        // 加载性别 位置信息
        if ("company".equals(paraObj.viewType)) {
            avatarUrl = defPicCom;
            if (!Util.isEmpty(paraObj.card.getScale())) {
                Map codesMap = (Map) codeData.get("codesMap");
                Map m = (Map) codesMap.get(CodeConfig.ALL);
                String s = ObjectMapTool.getString(m, paraObj.card.getScale());
                if (!Util.isEmpty(s))
                    locSb.append(s);
            }
        } else {
            Byte gender = paraObj.card.getGender();
            if (new Byte((byte) 1).equals(gender)) {
                locSb.append(getResources().getString(R.string.contact_male));
                avatarUrl = defPicMale;
            } else if (new Byte((byte) 0).equals(gender)) {
                locSb.append(getResources().getString(R.string.contact_female));
                avatarUrl = defPicFemale;
            } else {
                locSb.append(" ");
                avatarUrl = defPicUnknow;
            }
        }

        // 获取位置信息
        String locStr = paraObj.card.getLocation();
        if (!Util.isEmpty(locStr)) {
            String[] provCity = locStr.split(" ");
            if (provCity.length > 0) {
                String provStr = provCity[0];
                List<Map<String, Object>> provList = (List<Map<String, Object>>) cityData.get("provinces");
                for (Map<String, Object> prov : provList) {
                    // Both sides go through Double.valueOf, so "3" and "3.0" match. A non-numeric
                    // id throws NumberFormatException, which is caught and logged by the caller's
                    // callback.
                    if (Double.valueOf(prov.get("id").toString().trim()).equals(Double.valueOf(provStr.trim()))) {
                        locSb.append(" ");
                        locSb.append(prov.get("name"));
                        if (provCity.length > 1) {
                            String cityStr = provCity[1];
                            // A city part that is empty or the literal text "null" is skipped, so
                            // only the province name is appended.
                            if (!Util.isEmpty(cityStr) && !"null".equals(cityStr)) {
                                List<Map<String, Object>> cityList = (List<Map<String, Object>>) prov.get("cities");
                                for (Map<String, Object> city : cityList) {
                                    if (Double.valueOf(city.get("cid").toString().trim()).equals(Double.valueOf(cityStr.trim()))) {
                                        locSb.append(" ");
                                        locSb.append(city.get("cname"));
                                        break;
                                    }
                                }

                            }
                        }

                        // Stops at the first matching province. A location whose province id
                        // matches nothing adds no place text.
                        break;
                    }
                }
            }
        }
        TextView locTxtView = (TextView) v.findViewById(R.id.contact_msg_page_top_addr);
        locTxtView.setText(locSb.toString());
        locTxtView.setVisibility(View.VISIBLE);

        TextView idTxtView = (TextView) v.findViewById(R.id.contact_msg_page_top_email);
        // The account line is filled only when the inflated layout has this view.
        if (idTxtView != null) {
            if (!Util.isEmpty(paraObj.card.getUserAccount())) {
                idTxtView.setText(paraObj.card.getUserAccount());
            } else
                idTxtView.setText("");
            idTxtView.setVisibility(View.VISIBLE);
        }

        ImageView headerImgView = (ImageView) v.findViewById(R.id.contact_msg_page_top_head);

        // The card's own avatar wins over the default chosen above.
        if (!Util.isEmpty(paraObj.card.getAvatarBig())) {
            avatarUrl = paraObj.card.getAvatarBig();
        }

        // The auth parameter is added to whichever URL was chosen before ThumbnailUtil loads it
        // into the header image.
        avatarUrl = HcFactory.getGlobalHc().addAuthParam2Url(avatarUrl);
        ThumbnailUtil.getInstance().loadImageByUrl(avatarUrl, headerImgView);
        headerImgView.setVisibility(View.VISIBLE);

        // Same pattern as the avatar: the card's own background wins over deftheme, then the auth
        // parameter is added before loading.
        String bgSmall = deftheme;
        if (!Util.isEmpty(paraObj.card.getBgSmall())) {
            bgSmall = paraObj.card.getBgSmall();
        }
        ImageView bgSmallImgView = (ImageView) v.findViewById(R.id.cantact_bg_small);
        bgSmall = HcFactory.getGlobalHc().addAuthParam2Url(bgSmall);
        ThumbnailUtil.getInstance().loadImageByUrl(bgSmall, bgSmallImgView);
        bgSmallImgView.setVisibility(View.VISIBLE);
    }

    /**
     * Collects the extra details in display order. For registered users it first adds entries made
     * up locally from the card's Zentevio email and birthday. It then appends entries fetched by
     * card id, or by user id when there is no card id, and draws them. With neither id no request
     * runs and nothing is drawn, so the made-up entries are not shown either.
     */
    private void drawExtendInfo(final View v, final Map cityData, final Map codeData) {
        final List<CardExtraInfo> cardExtList = new ArrayList<CardExtraInfo>();

        if (this.paraObj.card != null && this.paraObj.card.getUserId() != null) {
            if (!Util.isEmpty(paraObj.card.getZentevioEmail())) {
                CardExtraInfo cei = new CardExtraInfo();
                cei.setContent(this.paraObj.card.getZentevioEmail());
                cei.setName("zentevio");
                // Locally made entries get a read time so the adapter never marks them as new.
                cei.setReadTime(new Date());
                cei.setType(CodeConfig.EMAIL);

                cardExtList.add(cei);
            }

            if (!Util.isEmpty(paraObj.card.getBirthday())) {
                CardExtraInfo cei = new CardExtraInfo();

                // The birthday is shown in year-month-day form, for example 1990-05-01.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                cei.setContent(sdf.format(paraObj.card.getBirthday()));
                cei.setName(this.getResources().getString(R.string.contact_birthday));
                cei.setReadTime(new Date());
                cei.setType(CodeConfig.DAY);

                cardExtList.add(cei);
            }
        }

        if (paraObj.cardId != null) {
            CardModel.getInstance().loadCardExtInfo(this.paraObj.cardId, new AsyncTaskPostExe<List<CardExtraInfo>>() {
                @Override
                public void onPostExecute(List<CardExtraInfo> list) {
                    try {
                        if (list != null) {
                            cardExtList.addAll(list);
                            // One entry without a read time is enough to call readCardByCardId
                            // once, with no callback. Those entries still show the new flag in
                            // this draw, because the list objects are not changed here.
                            for (CardExtraInfo cei : list) {
                                if (cei.getReadTime() == null) {
                                    CardModel.getInstance().readCardByCardId(paraObj.cardId, null);
                                    break;
                                }
                            }
                        }

                        _drawExtendInfo(v, cityData, codeData, cardExtList);
                    } catch (Exception e) {
                        Log.e(CardInfoFrag.this.getLogTag(), "", e);
                    }
                }
            });
        } else if (paraObj.userId != null) {
            // User-level details are copied field by field into CardExtraInfo, so one adapter
            // serves both sources. The read time is set to now, so these rows never show the new
            // flag.
            UserInfoModel.getInstance().loadUserExtInfo(paraObj.userId, new AsyncTaskPostExe<List<UserExtraInfo>>() {
                @Override
                public void onPostExecute(List<UserExtraInfo> list) {
                    try {
                        if (list != null) {
                            for (UserExtraInfo uei : list) {
                                CardExtraInfo cei = new CardExtraInfo();
                                cei.setContent(uei.getContent());
                                cei.setCreateTime(uei.getCreateTime());
                                cei.setName(uei.getName());
                                cei.setReadTime(new Date());
                                cei.setType(uei.getType());
                                cei.setUpdateTime(uei.getUpdateTime());

                                cardExtList.add(cei);
                            }
                        }
                        _drawExtendInfo(v, cityData, codeData, cardExtList);
                    } catch (Exception e) {
                        Log.e(CardInfoFrag.this.getLogTag(), "", e);
                    }
                }
            });

        }

    }

    /**
     * Sums the measured height of one fresh row view per adapter item, then adds one divider
     * between each pair of rows. Example: three rows of 60 px with a 2 px divider give 3 × 60 + 2
     * × 2 = 184. Does nothing when the list has no adapter.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Sorts the collected entries into six groups by type. Entries of any other type are dropped,
     * and order within a group is kept, so locally made entries come first. ScrollView accepts
     * only one direct child, so this must run at most once per fragment view.
     */
    private void _drawExtendInfo(final View v, final Map cityData, final Map codeData, final List<CardExtraInfo> list) {
        List<CardExtraInfo> extMail = new ArrayList<CardExtraInfo>();
        List<CardExtraInfo> extPhone = new ArrayList<CardExtraInfo>();
        List<CardExtraInfo> extAddress = new ArrayList<CardExtraInfo>();
        List<CardExtraInfo> extDay = new ArrayList<CardExtraInfo>();
        List<CardExtraInfo> extLink = new ArrayList<CardExtraInfo>();
        List<CardExtraInfo> extOther = new ArrayList<CardExtraInfo>();

        for (CardExtraInfo c : list) {
            if (CodeConfig.EMAIL.equals(c.getType())) {
                extMail.add(c);
            } else if (CodeConfig.PHONE.equals(c.getType())) {
                extPhone.add(c);
            } else if (CodeConfig.ADDRESS.equals(c.getType())) {
                extAddress.add(c);
            } else if (CodeConfig.DAY.equals(c.getType())) {
                extDay.add(c);
            } else if (CodeConfig.WEB.equals(c.getType())) {
                extLink.add(c);
            } else if (CodeConfig.OTHER.equals(c.getType())) {
                extOther.add(c);
            }
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        LinearLayout inner = (LinearLayout) inflater.inflate(R.layout.l_contact_card_extend, null);
        ScrollView outer = (ScrollView) this.getView().findViewById(R.id.contact_ext_scroll);
        outer.addView(inner);

        int heightCount = 0;

        //填充邮箱数据
        LinearLayoutForListView listView = (LinearLayoutForListView) inner.findViewById(R.id.contact_extInfo_list_mail);
        RelativeLayout rl = (RelativeLayout) inner.findViewById(R.id.contact_extInfo_mail);
        if (extMail.size() > 0) {
            ListAdapter2 la = new CardInfoFrag.ListAdapter2(extMail);
            rl.setVisibility(View.VISIBLE);
            listView.setAdapter(la);
            heightCount += listView.getHeight();
        } else {
            rl.setVisibility(View.GONE);
        }

        //填充手机号码数据
        listView = (LinearLayoutForListView) inner.findViewById(R.id.contact_extInfo_list_phone);
        rl = (RelativeLayout) inner.findViewById(R.id.contact_extInfo_phone);
        if (extPhone.size() > 0) {
            ListAdapter2 la = new CardInfoFrag.ListAdapter2(extPhone);
            rl.setVisibility(View.VISIBLE);
            listView.setAdapter(la);
            heightCount += listView.getHeight();
        } else {
            rl.setVisibility(View.GONE);
        }

        //填充地址数据
        listView = (LinearLayoutForListView) inner.findViewById(R.id.contact_extInfo_list_address);
        rl = (RelativeLayout) inner.findViewById(R.id.contact_extInfo_address);
        if (extAddress.size() > 0) {
            ListAdapter2 la = new CardInfoFrag.ListAdapter2(extAddress);
            rl.setVisibility(View.VISIBLE);
            listView.setAdapter(la);
            heightCount += listView.getHeight();
        } else {
            rl.setVisibility(View.GONE);
        }

        //填充生日数据
        listView = (LinearLayoutForListView) inner.findViewById(R.id.contact_extInfo_list_day);
        rl = (RelativeLayout) inner.findViewById(R.id.contact_extInfo_day);
        if (extDay.size() > 0) {
            ListAdapter2 la = new CardInfoFrag.ListAdapter2(extDay);
            rl.setVisibility(View.VISIBLE);
            listView.setAdapter(la);
            heightCount += listView.getHeight();
        } else {
            rl.setVisibility(View.GONE);
        }

        //填充网址数据
        listView = (LinearLayoutForListView) inner.findViewById(R.id.contact_extInfo_list_link);
        rl = (RelativeLayout) inner.findViewById(R.id.contact_extInfo_link);
        if (extLink.size() > 0) {
            ListAdapter2 la = new CardInfoFrag.ListAdapter2(extLink);
            rl.setVisibility(View.VISIBLE);
            listView.setAdapter(la);
            heightCount += listView.getHeight();
        } else {
            rl.setVisibility(View.GONE);
        }

        //填充其它数据
        listView = (LinearLayoutForListView) inner.findViewById(R.id.contact_extInfo_list_other);
        rl = (RelativeLayout) inner.findViewById(R.id.contact_extInfo_other);
        if (extOther.size() > 0) {
            ListAdapter2 la = new CardInfoFrag.ListAdapter2(extOther);
            rl.setVisibility(View.VISIBLE);
            listView.setAdapter(la);
            heightCount += listView.getHeight();
        } else {
            rl.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the mail editor with the entry's address as the single "TO" recipient. The JSON shape
     * mailSendVo → recipients → [{addr, recipientType}] is what is passed to WriteMailActivity.
     * JSON errors are only logged.
     */
    private void sendMail(CardExtraInfo cardExt) {
        try {
            JSONObject messageBody = new JSONObject();

            JSONObject oneRecip = new JSONObject();
            oneRecip.put("addr", cardExt.getContent());
            oneRecip.put("recipientType", "TO");
            JSONArray recips = new JSONArray();
            recips.put(oneRecip);

            JSONObject mailSendVo = new JSONObject();
            mailSendVo.put("recipients", recips);

            messageBody.put("mailSendVo", mailSendVo);

            IGcontext.ProcParam p = new IGcontext.ProcParam(WriteMailActivity.class.getName(), "", messageBody, null, null);

            CardInfoActivity cla = (CardInfoActivity) this.getActivity();
            cla.gapiSendMsgToProc(p);
        } catch (JSONException e) {
            Log.e(this.getLogTag(), "", e);
        }
    }

    /**
     * Opens an OA editor with an empty name and content, and the card's user as the only
     * recipient. The JSON is stored under the type key. "activity", "vote" and "approval" pick
     * their own editors; any other type, including "task", opens OaTaskEditActivity.
     */
    private void sendOA(CardExtraInfo cardExt, String type) {
        try {
            JSONObject messageBody = new JSONObject();
            JSONArray toUids = new JSONArray();
            toUids.put(paraObj.card.getUserId());
            JSONObject task = new JSONObject();
            task.put("name", "");
            task.put("content", "");
            task.put("toUids", toUids);

            messageBody.put(type, task);

            String actName = OaTaskEditActivity.class.getName();
            if ("activity".equals(type)) {
                actName = OaActivityEditActivity.class.getName();
            } else if ("vote".equals(type)) {
                actName = OaVoteEditActivity.class.getName();
            } else if ("approval".equals(type)) {
                actName = OaApprovalEditActivity.class.getName();
            }
            IGcontext.ProcParam p = new IGcontext.ProcParam(actName, "", messageBody, null, null);

            CardInfoActivity cla = (CardInfoActivity) this.getActivity();
            cla.gapiSendMsgToProc(p);
        } catch (JSONException e) {
            Log.e(this.getLogTag(), "", e);
        }
    }


    /**
     * Own-card mode inflates l_contact_card and every other mode inflates l_contact_card_other.
     * The cast requires the root of both layouts to be a LinearLayout.
     */
    protected View initWidget() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int initLayoutId;
        if ("me".equals(paraObj.mode)) {
            initLayoutId = R.layout.l_contact_card;
        } else {
            initLayoutId = R.layout.l_contact_card_other;
        }
        return (LinearLayout) inflater.inflate(initLayoutId, null);
    }

    private void loadUserInfoList() {
        ContactModel.getInstance().loadUserInfoList(this, this.getLocalActivity().gapiGetLoginCtx());
    }

    @Override
    public void onFetch(int posttype, Object obj) {

    }

    /**
     * Both error callbacks close the loading alert that was registered under TAG.
     */
    public void ohterErr(int httpCode, Exception e) {
        this.getLocalActivity().gapiHideLoadingAlert(TAG);
    }

    public void statusCodeErr(ZentevioRestapiRes ret) {
        this.getLocalActivity().gapiHideLoadingAlert(TAG);

    }

    /**
     * Opens BoxSelActivity for the shown person and updates the box label from the result it sends
     * back. Nothing happens for the logged-in user's own card. Both ids are sent as strings, so a
     * missing id travels as "null".
     */
    private void addToBox(final TextView addBoxView) {
        Long tuid = null;
        if (paraObj.card != null) {
            tuid = paraObj.card.getUserId();
        } else if (paraObj.userId != null) {
            tuid = paraObj.userId;
        }

        if (!this.getLocalActivity().gapiGetLoginCtx().getUid().equals(tuid)) {
            try {
                JSONObject messageBody = new JSONObject();
                messageBody.put("cardId", String.valueOf(paraObj.cardId));
                messageBody.put("userId", String.valueOf(paraObj.userId));

                // The callback is registered under "boxcount" and reads "boxcount", "cardId" and
                // "lastBoxNameFinal" from the returned JSON.
                this.getLocalActivity().gapiSetFuncToJson(messageBody, "boxcount", new IGcontext.JsonFunc() {
                    public void exe(JSONObject o) {
                        // optInt gives 0 when "boxcount" is absent, which takes the last branch
                        // and hides the label.
                        int count = o.optInt("boxcount");
                        long cardid = o.optLong("cardId");

                        if (count > 1) {
                            String text = getResources().getString(R.string.contact_cardBoxNumberTmpl, Integer.valueOf(count));
                            addBoxView.setText(text);
                            addBoxView.setVisibility(View.VISIBLE);

                            // The returned card id is kept, so the next addToBox call sends it.
                            paraObj.cardId = cardid;

                        } else if (count == 1) {
                            String boxName = o.optString("lastBoxNameFinal");
                            // An empty box name keeps the label's previous text but still makes
                            // the label visible.
                            if (boxName != null && !"".equals(boxName)) {
                                addBoxView.setText(boxName);
                            }
                            addBoxView.setVisibility(View.VISIBLE);

                            paraObj.cardId = cardid;

                        } else {
                            // With no boxes left, the card id is cleared, so the next addToBox
                            // sends "null" for it.
                            paraObj.cardId = null;
                            addBoxView.setVisibility(View.GONE);
                        }

                        // The toast is shown for every result, including zero boxes.
                        Toast t = Toast.makeText(BaseApplication.getApp(), R.string.contact_copySuc, Toast.LENGTH_SHORT);
                        t.show();
                    }
                });

                IGcontext.ProcParam p = new IGcontext.ProcParam(BoxSelActivity.class.getName(), "", messageBody, null, null);
                BaseLocalActivity cla = (BaseLocalActivity) getActivity();
                cla.gapiSendMsgToProc(p);
            } catch (Exception e) {
                Log.e(this.getLogTag(), "", e);
            }
        }
    }

    /**
     * Shows the copy popup for the pressed row. The popup is sized to the full screen and centred,
     * and the copy button's top margin is the row's top offset minus 20 px. Example: a row at top
     * 40 inside a parent at 300 in a root at 0 gives a margin of 320. Returning true consumes the
     * press.
     */
    @Override
    public boolean onLongClick(View view) {
        TextView view1 = (TextView) view.findViewById(R.id.contact_page_info_content);

        longClickedView = view;

        int x = getX(longClickedView) - 20;

        // Must run before copy is used, because copy is only assigned when the popup is first
        // created.
        getPopupWindow();
        int screenWidth = getBaseActivity().getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getBaseActivity().getWindowManager().getDefaultDisplay().getHeight();

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) copy.getLayoutParams();
        lp.setMargins(0, x, 0, 0);
        copy.setLayoutParams(lp);

        popupWindow.setWidth(screenWidth);
        popupWindow.setHeight(screenHeight);

        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        return true;
    }

    /**
     * Adds the view's getTop to that of each ancestor, recursing until the parent is no longer a
     * View. The result is the vertical offset from the top of the window.
     */
    int getX(View view) {
        if (view.getParent() == null || !(view.getParent() instanceof View)) {
            return view.getTop();
        } else {
            View parent = (View) view.getParent();
            return getX(parent) + view.getTop();
        }
    }

    /**
     * 创建PopupWindow
     */
    protected void initPopuptWindow() {
        // 获取自定义布局文件的视图
        View popupWindow_view = getBaseActivity().getLayoutInflater().inflate(R.layout.l_contact_menu_btn, null, false);
        // 创建PopupWindow实例,
        popupWindow = new PopupWindow(popupWindow_view, 200, 150, true);

        // The popup's starting size of 200 by 150 is replaced by the full screen size on each long
        // press.
        copy = (Button) popupWindow_view.findViewById(R.id.copy);

        // Because the popup fills the screen, a tap anywhere outside the copy button lands on this
        // view, and that closes the popup.
        View outside = popupWindow_view.findViewById(R.id.outside);

        copy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // 复制
                TextView content = (TextView) longClickedView.findViewById(R.id.contact_page_info_content);

                ClipboardManager clipboard = (ClipboardManager)
                        (getBaseActivity().getSystemService(getBaseActivity().CLIPBOARD_SERVICE));
                clipboard.setText(content.getText().toString());
                Toast t = Toast.makeText(getBaseActivity(), R.string.contact_copyed2clipboard, Toast.LENGTH_LONG);
                t.show();
                popupWindow.dismiss();
            }
        });

        outside.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(getLogTag(), "outside click");
                popupWindow.dismiss();
            }
        });

    }

    /**
     * The first call creates the popup. Later calls dismiss the one still showing before it is
     * reused.
     */
    private void getPopupWindow() {
        if (null != popupWindow) {
            popupWindow.dismiss();
        } else {
            initPopuptWindow();
        }
    }

    /**
     * Caches the four child views of one l_contact_card_item row. It is stored as the row's tag so
     * recycled rows skip the findViewById calls.
     */
    private final class ViewHolder {
        public TextView name;
        public TextView content;
        public TextView newFlag;
        public ImageView image;

        public ViewHolder(View v) {
            this.name = (TextView) v.findViewById(R.id.contact_page_info_name);
            this.content = (TextView) v.findViewById(R.id.contact_page_info_content);
            this.newFlag = (TextView) v.findViewById(R.id.contact_page_info_new);
            this.image = (ImageView) v.findViewById(R.id.contact_imageView);
        }
    }

    /**
     * Adapter over one detail group. It keeps the list it was given and inflates rows with the
     * fragment's activity.
     */
    private class ListAdapter2 extends BaseAdapter {
        private List<CardExtraInfo> cardExts;
        private LayoutInflater inflater;

        public ListAdapter2(List<CardExtraInfo> cardExts) {
            this.cardExts = cardExts;
            this.inflater = LayoutInflater.from(CardInfoFrag.this.getActivity());
        }

        @Override
        public int getCount() {
            return cardExts.size();
        }

        @Override
        public Object getItem(int position) {
            return cardExts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply the row position.
            return position;
        }

        /**
         * Fills one row and attaches actions by entry type. Phone rows get call or dial on tap and
         * texting on the icon. Web rows open the address, and email rows write mail or open the
         * action sheet. Every row gets the long-press copy listener.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.l_contact_card_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            final CardExtraInfo cardExt = cardExts.get(position);

            holder.name.setText(cardExt.getName());
            holder.content.setText(cardExt.getContent());

            // A null read time marks the row as new, which applies to unread entries fetched by
            // card id.
            if (cardExt.getReadTime() == null) {
                holder.newFlag.setVisibility(View.VISIBLE);
            } else {
                holder.newFlag.setVisibility(View.GONE);
            }

            if (CodeConfig.PHONE.equals(cardExt.getType())) {
                holder.image.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View clickView) {
                        Log.i("CardInfoFrag", "click");
                        String content = cardExt.getContent();
                        // mobile accepts 11 digits starting with 13, 14, 15 or 18. tel accepts 3–4
                        // digits, an optional hyphen, then 7–9 digits. Matching numbers are called
                        // at once with ACTION_CALL, which on Android needs the call-phone
                        // permission. Example: "0571-1234567" matches tel and is called. A number
                        // with spaces or a plus sign goes to the dialer instead.
                        String mobile = "^(((13[0-9]{1})|(15[0-9]{1})|(14[0-9]{1})|(18[0-9]{1}))\\d{8})$";
                        String tel = "^\\d{3,4}-?\\d{7,9}$";

                        if (content.matches(mobile) || content.matches(tel)) {
                            //调用系统电话   电话
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cardExt.getContent()));
                            startActivity(intent);
                        } else {
                            // 调用系统电话
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + cardExt.getContent()));
                            startActivity(intent);
                        }
                    }
                });

                holder.image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View clickView) {
                        Log.i("CardInfoFrag", "click");
                        String content = cardExt.getContent();
                        String mobile = "^(((13[0-9]{1})|(15[0-9]{1})|(14[0-9]{1})|(18[0-9]{1}))\\d{8})$";
                        String tel = "^\\d{3,4}-?\\d{7,9}$";

                        // Only numbers matching either pattern open a text message with an empty
                        // body. Taps on the icon for other content do nothing.
                        if (content.matches(mobile) || content.matches(tel)) {
                            //短信
                            Uri uri = Uri.parse("smsto:" + cardExt.getContent());
                            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                            it.putExtra("sms_body", "");
                            startActivity(it);
                        }
                    }
                });
            } else {
                holder.image.setVisibility(View.GONE);
            }

            if (CodeConfig.WEB.equals(cardExt.getType())) {
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View clickView) {
                        Log.i("CardInfoFrag", "click");
                        // 浏览网页
                        try {
                            String url = StringUtils.trimToEmpty(cardExt.getContent());
                            String lowerUrl = url.toLowerCase();
                            if (StringUtils.isNotBlank(url) && !lowerUrl.startsWith("http://") && !lowerUrl.startsWith("https://")) {
                                url = "http://" + url;
                            }
                            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(it);
                        } catch (Exception e) {
                            Log.e(getLogTag(), "", e);
                        }
                    }
                });
            }

            if (CodeConfig.EMAIL.equals(cardExt.getType())) {
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View clickView) {
                        Log.i("CardInfoFrag", "click");
                        // 发邮件
                        if (!Util.isEmpty(cardExt.getContent())) {
                            // If the address is the card owner's Zentevio email, a bottom action
                            // sheet offers mail, task, activity, vote and approval. Any other
                            // address opens the mail editor directly, but only if the logged-in
                            // user has a Zentevio email; otherwise a toast explains that mail is
                            // not enabled.
                            if (cardExt.getContent().equals(paraObj.card.getZentevioEmail())) {
                                // The sheet is a dialog aligned to the bottom, with a transparent
                                // background, full width and its own animation style.
                                final Dialog dialog = new Dialog(CardInfoFrag.this.getLocalActivity());
                                Window dialog_win = dialog.getWindow();
                                dialog_win.setBackgroundDrawableResource(android.R.color.transparent);
                                dialog_win.setGravity(Gravity.BOTTOM);
                                dialog_win.setWindowAnimations(R.style.actionsheetAnimation);

                                RelativeLayout actionsheet = (RelativeLayout) CardInfoFrag.this.getLocalActivity().getLayoutInflater().inflate(
                                        R.layout.l_contact_actionsheet, null);
                                dialog.setContentView(actionsheet);
                                dialog_win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                //发邮件
                                View sendBtn = actionsheet.findViewById(R.id.contact_sendMail);
                                sendBtn.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The mail option needs the logged-in user's own Zentevio
                                        // email. Without it the sheet closes and a toast is shown
                                        // instead.
                                        if (CardInfoFrag.this.getLocalActivity().gapiGetLoginCtx().getUserInfo().getZentevioEmail() == null) {
                                            dialog.cancel();
                                            Toast t = Toast.makeText(BaseApplication.getApp(), R.string.contact_notEnableMailService, Toast.LENGTH_SHORT);
                                            t.show();
                                        } else {
                                            CardInfoFrag.this.sendMail(cardExt);
                                            dialog.cancel();
                                        }
                                    }
                                });

                                //发起任务
                                sendBtn = actionsheet.findViewById(R.id.contact_sendTask);
                                sendBtn.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CardInfoFrag.this.sendOA(cardExt, "task");
                                        dialog.cancel();
                                    }
                                });

                                //发起活动
                                sendBtn = actionsheet.findViewById(R.id.contact_sendActivity);
                                sendBtn.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CardInfoFrag.this.sendOA(cardExt, "activity");
                                        dialog.cancel();
                                    }
                                });

                                //发起投票
                                sendBtn = actionsheet.findViewById(R.id.contact_sendVote);
                                sendBtn.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CardInfoFrag.this.sendOA(cardExt, "vote");
                                        dialog.cancel();
                                    }
                                });

                                //发起审批
                                sendBtn = actionsheet.findViewById(R.id.contact_sendApproval);
                                sendBtn.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CardInfoFrag.this.sendOA(cardExt, "approval");
                                        dialog.cancel();
                                    }
                                });


                                //cancel
                                sendBtn = actionsheet.findViewById(R.id.contact_cancel);
                                sendBtn.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        dialog.cancel();
                                    }
                                });
                                dialog.show();

                            } else if (CardInfoFrag.this.getLocalActivity().gapiGetLoginCtx().getUserInfo().getZentevioEmail() != null) {
                                CardInfoFrag.this.sendMail(cardExt);
                            } else {
                                Toast t = Toast.makeText(BaseApplication.getApp(), R.string.contact_notEnableMailService, Toast.LENGTH_SHORT);
                                t.show();
                            }
                        }
                    }
                });
            }

            // Set on every row, so any detail row can be copied by long press.
            convertView.setOnLongClickListener(CardInfoFrag.this);

            return convertView;
        }
    }

    /**
     * Holds the parameters and state for one fragment instance. viewType starts as "person" and
     * becomes "company" in drawBasicInfo. mode becomes "me" in onCreateView or drawData. cardId
     * can later be replaced or cleared by addToBox.
     */
    private class paraClass {
        Long cardId = null;
        Long userId = null;
        Card card = null;
        String viewType = "person";
        String mode = null;
    }

}

/*
 * Binds a chat topic's messages to list rows in an Android ListView. Each call reads TopicMsgEx
 * wrappers from a provider and picks one of three row layouts: the user's own message, someone
 * else's message, or a centred tip. It then fills the row's content wrap with text, emoticons,
 * images, links, a voice clip or a shared-file card, built from the message content and its JSON
 * ext array. A reply message, when present, goes into a second wrap through the same builder.
 * Asynchronous audio downloads and playback callbacks compare a per-bind token stored as a tag on
 * the wrap, so a recycled row drops results meant for the message it used to show. Taps hand work
 * to the hosting activity, and the casts in this class require it to also implement
 * ImTopicMsgGestureImpl.MsgGestureCb and IMediaPlayerSupport and, for pending uploads, to be an
 * ImSessionActivity.
 */
package com.zentevio.mobile.im.coms.session;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.ZentevioConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.commons.activity.local.FileDownloadActivity;
import com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity;
import com.zentevio.mobile.contact.domain.Contact;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd2.model.FileShareModel;
import com.zentevio.mobile.im.activity.local.ImSessionActivity;
import com.zentevio.mobile.im.coms.audio.IMediaPlayerSupport;
import com.zentevio.mobile.im.domain.PlayingAudioInfo;
import com.zentevio.mobile.im.domain.TopicMsg;
import com.zentevio.mobile.im.domain.UserPartTopic;
import com.zentevio.mobile.im.model.FaceModel;
import com.zentevio.mobile.im.model.ImAudioExtraModel;
import com.zentevio.mobile.im.model.ImModel;
import com.zentevio.mobile.im.model.PresenceUtil;
import com.zentevio.mobile.im.util.ImUpload;
import com.zentevio.mobile.im.util.ImUtil;
import com.zentevio.mobile.library.component.ConfirmDlg;
import com.zentevio.mobile.platform.FileUtil;
import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcSyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImTopicMsgAdapter extends BaseAdapter{
    /**
     * ListView keeps one recycle bin per view type and indexes it by these values, so they must
     * stay in the range 0 to getViewTypeCount() - 1.
     */
    public static final int VIEW_TYPE_SEND_SELF = 0;
    public static final int VIEW_TYPE_SEND_OTHER = 1;
    public static final int VIEW_TYPE_TIP = 2;
    /**
     * The host activity inflates layouts, resolves resources, sends messages to other processes
     * and receives the casts below.
     */
    private BaseLocalActivity baseLocalActivity = null;
    /**
     * Each provider is queried on every call, not cached, so the adapter always reflects the
     * provider's current list, map and membership.
     */
    private UserPartTopicProvider userPartTopicProvider = null;
    private TopicMsgExProvider topicMsgExProvider = null;
    private UserInfoMapProvider userInfoMapProvider = null;

    private String getLogTag() {
        return "zentevio:" + ImTopicMsgAdapter.class.getSimpleName();
    }

    /**
     * Wraps a TopicMsg with per-row display state: whether the date label shows, the upload uuid
     * that links a pending message to its ImUpload, a success flag that controls the resend
     * button, and an optional older copy of the message used as a fallback image source.
     */
    public static class TopicMsgEx {
        public boolean isExDateShow() {
            return exDateShow;
        }

        public void setExDateShow(boolean exDateShow) {
            this.exDateShow = exDateShow;
        }

        /**
         * getView shows the create-time label only when this is true and the message also has a
         * create time.
         */
        private boolean exDateShow = false;
        /**
         * Defaults to true; a false value makes getView show the resend button for the row.
         */
        private boolean suc = true;

        public TopicMsgEx(TopicMsg topicMsg, String uploadUuid, boolean exDateShow) {
            this(topicMsg, uploadUuid, exDateShow, null);
        }

        /**
         * oldTopicMsg may be null. When set, getOldImgLocalFullPath reads a local image path from
         * its ext for image snippets whose own ext has no localFullPath.
         */
        public TopicMsgEx(TopicMsg topicMsg, String uploadUuid, boolean exDateShow, TopicMsg oldTopicMsg) {
            this.topicMsg = topicMsg;
            this.uploadUuid = uploadUuid;
            this.exDateShow = exDateShow;
            this.oldTopicMsg = oldTopicMsg;
        }

        public TopicMsg getTopicMsg() {
            return topicMsg;
        }

        public void setTopicMsg(TopicMsg topicMsg) {
            this.topicMsg = topicMsg;
        }

        public String getUploadUuid() {
            return uploadUuid;
        }

        public void setUploadUuid(String uploadUuid) {
            this.uploadUuid = uploadUuid;
        }

        /**
         * Replacing the message through setTopicMsg does not redraw a row already bound to this
         * wrapper, because getView skips rebinding when the row's tag is this same instance.
         */
        private TopicMsg topicMsg;
        private TopicMsg oldTopicMsg;

        public TopicMsg getOldTopicMsg() {
            return oldTopicMsg;
        }

        public boolean isSuc() {
            return suc;
        }

        public void setSuc(boolean suc) {
            this.suc = suc;
        }

        /**
         * Key passed to the activity's upload manager to find the ImUpload for progress, and
         * passed to resendMsg on retry.
         */
        private String uploadUuid;
    }

    public ImTopicMsgAdapter(UserPartTopicProvider userPartTopicProvider, TopicMsgExProvider topicMsgExProvider, BaseLocalActivity baseLocalActivity, UserInfoMapProvider userInfoMapProvider) {
        this.baseLocalActivity = baseLocalActivity;
        this.userInfoMapProvider = userInfoMapProvider;
        this.userPartTopicProvider = userPartTopicProvider;
        this.topicMsgExProvider = topicMsgExProvider;
    }

    private Resources getResources() {
        return this.baseLocalActivity.getResources();
    }

    @Override
    public int getCount() {
        // getItem and getView index this same list, so it must be the list the ListView was last
        // notified about.
        return this.topicMsgExProvider.getTopicMsgExs().size();
    }

    @Override
    public Object getItem(int position) {
        return this.topicMsgExProvider.getTopicMsgExs().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids shift when messages are inserted above and cannot
        // identify a message across changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return: self, other and
        // tip.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        TopicMsg topicMsg = ((TopicMsgEx) getItem(position)).getTopicMsg();
        // The six system-event types render as centred tips whatever their sender. Every other
        // type is split by whether its creator id equals the logged-in uid. equals compares the
        // boxed Long ids by value.
        if (topicMsg.getMsgType().byteValue() == TopicMsg.MSG_TYPE_TOPIC_CHANGE
                || topicMsg.getMsgType().byteValue() == TopicMsg.MSG_TYPE_GCD_SHARE_CANCLE
                || topicMsg.getMsgType().byteValue() == TopicMsg.MSG_TYPE_TOPIC_EXIT
                || topicMsg.getMsgType().byteValue() == TopicMsg.MSG_TYPE_CANVAS
                || topicMsg.getMsgType().byteValue() == TopicMsg.MSG_TYPE_TOPIC_USERS_ADD
                || topicMsg.getMsgType().byteValue() == TopicMsg.MSG_TYPE_TOPIC_MEMBERS_DEL) {
            return VIEW_TYPE_TIP;
        } else {
            if (topicMsg.getCreateUserId().equals(LoginManager.getInstance().getLoginCtx().getUid())) {
                return VIEW_TYPE_SEND_SELF;
            } else {
                return VIEW_TYPE_SEND_OTHER;
            }
        }
    }

    /**
     * Holds the voice-clip views of one bind. It is created anew in each setImContent call and
     * reached only through closures, never stored on the row.
     */
    static class ViewHolder {
        public TextView audioTime = null;
        public View audioUnread = null;
        public ImageView voiceIcon = null;
        public View audioSending = null;
    }

    /**
     * Same sender test as getItemViewType. Callers use it to choose self or other content layouts
     * and the side on which voice padding goes.
     */
    private boolean isSelfSended(int position) {
        TopicMsg topicMsg = ((TopicMsgEx) getItem(position)).getTopicMsg();
        return topicMsg.getCreateUserId().equals(LoginManager.getInstance().getLoginCtx().getUid());
    }

    /**
     * Builds the visible content of one message into the given wrap. getView calls it once for the
     * message and once more for its reply, always with the row's position. So the sender test for
     * a reply follows the outer message, not the reply's own creator. Tip types write into the
     * imSessionMsgTip view on convertView instead of the wrap.
     */
    private void setImContent(
            View convertView, final ViewGroup imSessionMsgCtWrap,
            final TopicMsg t, final TopicMsgEx topicMsgEx, final int position) {
        // the token ties async callbacks to the content currently bound to this wrap view
        final Object token = new Object();
        // Tip branches never touch the wrap, so a missing wrap is tolerated there. The talk and
        // share branches add views to it directly.
        if (null != imSessionMsgCtWrap) {
            imSessionMsgCtWrap.setTag(R.id.imSessionCtWrapTokenKey, token);
        }

        final ViewHolder vh = new ViewHolder();
        // Snippet types as handled below: 0 is HTML text, 1 is an integer index into the ext
        // array, and 2 is an emoticon key looked up in FaceModel.
        List<ImUtil.ContentSnippet> sneppetList = ImUtil.splitContent(t.getContent());
        JSONArray extListTmp = new JSONArray();
        // On missing or unparsable ext the array stays empty, and later optJSONObject(0) calls
        // return null.
        if (!StringUtils.isEmpty(t.getExt())) {
            try {
                extListTmp = new JSONArray(t.getExt());
            } catch (JSONException e) {
                Log.e(getLogTag(), "", e);
            }
        }
        final JSONArray extList = extListTmp;

        switch (t.getMsgType()) {
            case TopicMsg.MSG_TYPE_TALK:
                ViewGroup imSessionMsgCt = null;
                // Whether the ext marks the message as audio decides between a voice bubble and a
                // text bubble, each in a self or other variant.
                boolean audio = ImUtil.isAudio(extList);
                if (audio) {
                    if (isSelfSended(position)) {
                        // Inflated with attachToRoot false so it takes its layout params from the
                        // wrap, then attached once by the addView below.
                        imSessionMsgCt = (ViewGroup) LayoutInflater.from(baseLocalActivity).inflate(R.layout.l_im_session_msg_audio_self, imSessionMsgCtWrap, false);
                    } else {
                        imSessionMsgCt = (ViewGroup) LayoutInflater.from(baseLocalActivity).inflate(R.layout.l_im_session_msg_audio_other, imSessionMsgCtWrap, false);
                    }
                } else {
                    if (isSelfSended(position)) {
                        imSessionMsgCt = (ViewGroup) LayoutInflater.from(baseLocalActivity).inflate(R.layout.l_im_session_msg_talk_self, imSessionMsgCtWrap, false);
                    } else {
                        imSessionMsgCt = (ViewGroup) LayoutInflater.from(baseLocalActivity).inflate(R.layout.l_im_session_msg_talk_other, imSessionMsgCtWrap, false);
                    }
                }

                imSessionMsgCtWrap.addView(imSessionMsgCt);
                if (audio) {
                    vh.audioTime = baseLocalActivity.gapiFindTextView(R.id.imSessionAudioTime, imSessionMsgCt);
                    vh.audioUnread = imSessionMsgCt.findViewById(R.id.imSessionAudioUnread);
                    vh.voiceIcon = (ImageView) imSessionMsgCt.findViewById(R.id.imSessionVoiceIcon);
                    vh.audioSending = imSessionMsgCt.findViewById(R.id.imSessionAudioSending);
                    vh.audioTime.setVisibility(View.GONE);
                    // The user's own confirmed clips are marked read, so the unread dot never
                    // shows on clips the user sent.
                    if (t.getId() != null && baseLocalActivity.gapiGetLoginCtx().getUid().equals(t.getCreateUserId())) {
                        ImAudioExtraModel.getInstance().setReaded(t.getId());
                    }
                    // A clip without a server id has not been confirmed yet. It shows the sending
                    // indicator and never the unread dot.
                    if (t.getId() != null && !ImAudioExtraModel.getInstance().isReaded(t.getId())) {
                        vh.audioUnread.setVisibility(View.VISIBLE);
                    } else {
                        vh.audioUnread.setVisibility(View.GONE);
                    }

                    if (t.getId() == null) {
                        vh.audioSending.setVisibility(View.VISIBLE);
                    } else {
                        vh.audioSending.setVisibility(View.GONE);
                    }

                    // The first ext entry carries the stored file id and the clip length in
                    // milliseconds; optInt yields 0 when the length is absent.
                    String storageId = extList.optJSONObject(0).optString("oristorageid");
                    final int audioLength = extList.optJSONObject(0).optInt("audioLength");

                    // With a storage id, the clip is fetched through the audio cache. Without one
                    // it is still local and is bound straight from localFullPath.
                    if (!StringUtils.isEmpty(storageId)) {
                        // The callback binds the file only if the wrap still carries this bind's
                        // token. A rebound row or a null file leaves the duration label hidden and
                        // no click handler installed.
                        ImModel.getInstance().downloadAudioCache(Long.parseLong(storageId), new AsyncTaskPostExe<java.io.File>(token) {
                            @Override
                            protected void onPostExecute(java.io.File data, Object token) {
                                if (token.equals(imSessionMsgCtWrap.getTag(R.id.imSessionCtWrapTokenKey))) {
                                    if (null != data) {
                                        dealVoiceLocal(audioLength, t, data, vh, position, imSessionMsgCtWrap, token);
                                    }
                                }
                            }
                        });
                    } else {
                        String localFullPath = extList.optJSONObject(0).optString("localFullPath");
                        java.io.File vfile = new java.io.File(localFullPath);
                        dealVoiceLocal(audioLength, t, vfile, vh, position, imSessionMsgCtWrap, token);
                    }

                } else {
                    // Each snippet appends one child view to the bubble, in content order, so
                    // text, emoticons, images and links appear interleaved as written.
                    for (ImUtil.ContentSnippet contentSnippet : sneppetList) {
                        switch (contentSnippet.getType()) {
                            case 0:
                                TextView textView = (TextView) LayoutInflater.from(baseLocalActivity).inflate(R.layout.l_im_session_msg_talk_tpl_text, imSessionMsgCt, false);
                                // Text snippets are rendered as HTML, so markup in the content
                                // becomes styled text.
                                CharSequence charSequence = Html.fromHtml(contentSnippet.getValue().toString());
                                textView.setText(charSequence);
                                imSessionMsgCt.addView(textView);
                                break;
                            case 2: {
                                ViewGroup imgVg = (ViewGroup) LayoutInflater.from(baseLocalActivity).inflate(R.layout.l_im_session_msg_talk_tpl_img, imSessionMsgCt, false);
                                ImageView imSessionMsgTmplImg = (ImageView) imgVg.findViewById(R.id.imSessionMsgTmplImg);
                                // The emoticon key is mapped to a drawable resource through
                                // FaceModel.
                                imSessionMsgTmplImg.setImageDrawable(baseLocalActivity.getResources().getDrawable(FaceModel.getInstance().getBySrv(contentSnippet.getValue().toString()).getSrc()));
                                imSessionMsgCt.addView(imgVg);
                                break;
                            }
                            case 1:
                                try {
                                    // getJSONObject throws when the index is outside the ext
                                    // array. The catch below drops only this snippet, and the loop
                                    // goes on with the rest.
                                    final JSONObject ext = extList.getJSONObject(((Number) contentSnippet.getValue()).intValue());
                                    String gContentType = ext.optString("gContentType");
                                    if ("img".equals(gContentType)) {
                                        ViewGroup imgVg = (ViewGroup) LayoutInflater.from(baseLocalActivity).inflate(R.layout.l_im_session_msg_talk_tpl_img, imSessionMsgCt, false);
                                        final ImageView imSessionMsgTmplImg = (ImageView) imgVg.findViewById(R.id.imSessionMsgTmplImg);
                                        String oristorageid = ext.optString("oristorageid");
                                        String thumbstorageid = ext.optString("thumbstorageid");
                                        String localFullPath = ext.optString("localFullPath");

                                        // Image source priority: this message's local path, then
                                        // the old message's local path, then the thumbnail by
                                        // thumbstorageid, then the original by oristorageid. Only
                                        // the remote URLs get the auth parameter and show the
                                        // empty-photo placeholder while loading.
                                        String oldLocalFullPath = getOldImgLocalFullPath(topicMsgEx);

                                        if (StringUtils.isNotEmpty(localFullPath)) {
                                            String finalUrl = localFullPath;
                                            ThumbnailUtil.getInstance().loadImageByUrl(finalUrl, imSessionMsgTmplImg);
                                        } else if (StringUtils.isNotEmpty(oldLocalFullPath)) {
                                            String finalUrl = oldLocalFullPath;
                                            Log.i(getLogTag(), "oldLocalFullPath used!");
                                            ThumbnailUtil.getInstance().loadImageByUrl(finalUrl, imSessionMsgTmplImg);
                                        } else {
                                            if (StringUtils.isNotEmpty(thumbstorageid)) {
                                                String finalUrl = baseLocalActivity.gapiAddAuthParam2Url(
                                                        ImUtil.genTopicMsgImgUrl(thumbstorageid));
                                                ThumbnailUtil.getInstance().loadImageByUrl(
                                                        finalUrl, imSessionMsgTmplImg, false,
                                                        R.drawable.library_base_empty_photo);
                                            } else {
                                                String finalUrl = baseLocalActivity.gapiAddAuthParam2Url(
                                                        ImUtil.genTopicMsgImgUrl(oristorageid));
                                                ThumbnailUtil.getInstance().loadImageByUrl(
                                                        finalUrl, imSessionMsgTmplImg, false,
                                                        R.drawable.library_base_empty_photo);
                                            }
                                        }

                                        // The ext entry is kept as the image view's tag.
                                        imSessionMsgTmplImg.setTag(ext);
                                        imSessionMsgCt.addView(imgVg);
                                        // A message without an id is still uploading. If the
                                        // upload manager still tracks its uuid, the progress bar
                                        // shows the upload's percent; otherwise no progress is
                                        // shown.
                                        if (t.getId() == null) {
                                            ImUpload upload = ((ImSessionActivity) baseLocalActivity).getImUploadManager()
                                                    .getUpload(topicMsgEx.getUploadUuid());

                                            if (null != upload) {
                                                final ProgressBar imSessionProgress = (ProgressBar) imSessionMsgCt.findViewById(R.id.imSessionProgress);
                                                imSessionProgress.setVisibility(View.VISIBLE);
                                                imSessionProgress.setIndeterminate(false);
                                                imSessionProgress.setProgress(upload.getPercent());
                                            }
                                        }

                                        // The image gets its own detector, whose single tap opens
                                        // the viewer. It returns true even for pending messages,
                                        // so the tap is consumed either way.
                                        ImTopicMsgGestureImpl msgGesture = new ImTopicMsgGestureImpl(
                                                (ImTopicMsgGestureImpl.MsgGestureCb) baseLocalActivity,
                                                userPartTopicProvider.getUserPartTopic(), t) {
                                            @Override
                                            public boolean onSingleTapUp(MotionEvent evt) {
                                                if (null != t.getId()) {
                                                    try {
                                                        if (baseLocalActivity.gapiLockAndChkBtn(imSessionMsgTmplImg)) {
                                                            goToPicDownloadForImg(ext);
                                                        }
                                                    } catch (JSONException e) {
                                                        Log.e(getLogTag(), "", e);
                                                    }
                                                }
                                                return true;
                                            }
                                        };
                                        // The click listener below also opens the viewer. In both
                                        // paths it opens only for confirmed messages and only when
                                        // gapiLockAndChkBtn returns true.
                                        final GestureDetectorCompat detector = new GestureDetectorCompat(
                                                convertView.getContext(), msgGesture);
                                        imSessionMsgTmplImg.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View v, MotionEvent event) {
                                                return detector.onTouchEvent(event);
                                            }
                                        });

                                        imSessionMsgTmplImg.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (null != t.getId()) {
                                                    try {
                                                        if (baseLocalActivity.gapiLockAndChkBtn(v)) {
                                                            goToPicDownloadForImg(ext);
                                                        }
                                                    } catch (JSONException e) {
                                                        Log.e(getLogTag(), "", e);
                                                    }
                                                }
                                            }
                                        });

                                    } else if ("url".equals(gContentType)) {
                                        textView = (TextView) LayoutInflater.from(baseLocalActivity).inflate(R.layout.l_im_session_msg_talk_tpl_text, imSessionMsgCt, false);
                                        String url = ext.optString("url");
                                        String htef = url;
                                        if (StringUtils.isNotBlank(htef) && !htef.startsWith("http:")
                                                && !htef.startsWith("https:")) {
                                            htef = "http://" + htef;
                                        }
                                        // Both the href and the label are HTML-encoded before they
                                        // go into the markup, so quotes or angle brackets in the
                                        // URL cannot break the anchor.
                                        charSequence = Html.fromHtml("<a href='" + TextUtils.htmlEncode(htef) + "'>"
                                                + TextUtils.htmlEncode(url) + "</a>");
                                        textView.setText(charSequence);
                                        // LinkMovementMethod makes the anchor clickable inside the
                                        // TextView.
                                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                                        imSessionMsgCt.addView(textView);
                                    } else if ("audio".equals(gContentType)) {
                                    }
                                } catch (JSONException e) {
                                    Log.e(getLogTag(), "", e);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Touches anywhere on the talk wrap go to an ImTopicMsgGestureImpl built from the
                // activity callback, the current topic membership and this message.
                ImTopicMsgGestureImpl gestureImpl = new ImTopicMsgGestureImpl((ImTopicMsgGestureImpl.MsgGestureCb) baseLocalActivity,
                        userPartTopicProvider.getUserPartTopic(), t);
                final GestureDetectorCompat detector = new GestureDetectorCompat(convertView.getContext(), gestureImpl);
                imSessionMsgCtWrap.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return detector.onTouchEvent(event);
                    }
                });
                break;
            // A shared-file card uses the self or other layout. Its first ext entry supplies name,
            // size and fid.
            case TopicMsg.MSG_TYPE_GCD_SHARE:
                ViewGroup imSessionMsgCt1 = null;
                if (isSelfSended(position)) {
                    imSessionMsgCt1 = (ViewGroup) LayoutInflater.from(baseLocalActivity)
                            .inflate(R.layout.l_im_session_msg_share_self, imSessionMsgCtWrap, false);
                } else {
                    imSessionMsgCt1 = (ViewGroup) LayoutInflater.from(baseLocalActivity)
                            .inflate(R.layout.l_im_session_msg_share_other, imSessionMsgCtWrap, false);
                }
                imSessionMsgCtWrap.addView(imSessionMsgCt1);
                final JSONObject shareFile = extList.optJSONObject(0);

                // With no usable ext entry the card stays as inflated, with no name, size or click
                // handler.
                if (null != shareFile) {
                    TextView fileSizeV = (TextView) imSessionMsgCt1.findViewById(R.id.imSessionMsgShareFileSize);
                    final TextView fileNameV = (TextView) imSessionMsgCt1.findViewById(R.id.imSessionMsgShareFileName);
                    fileNameV.setTag(shareFile);
                    fileNameV.setText(shareFile.optString("name"));
                    fileSizeV.setText(FileUtil.readablizeBytes(shareFile.optLong("size")));
                    final Object jFid = shareFile.opt("fid");

                    // An absent or JSON-null fid means the file is still uploading. Progress is
                    // breakpoint over size from the tracked upload item: for example, 500000 of
                    // 2000000 bytes gives 25. A size of 0 is shown as 100 to avoid dividing by
                    // zero, and an untracked upload shows 0.
                    if (MobileJsonUtil.isJsonObjNull(jFid)) {
                        ImUpload upload = ((ImSessionActivity) baseLocalActivity).getImUploadManager()
                                .getUpload(topicMsgEx.getUploadUuid());

                        ProgressBar imSessionProgress =
                                (ProgressBar) imSessionMsgCt1.findViewById(R.id.imSessionProgress);
                        imSessionProgress.setVisibility(View.VISIBLE);
                        if (null != upload && null != upload.getUploadItem()) {
                            Long size = upload.getUploadItem().getSize();
                            Long uploaded = upload.getUploadItem().getBreakPoint();
                            int persent = (0 == size ? 100 : (int) (uploaded * 100 / size));
                            Log.i(getLogTag(), "uploaded" + uploaded + "/" + size);
                            imSessionProgress.setProgress(persent);
                        } else {
                            imSessionProgress.setProgress(0);
                        }
                    }

                    // The click re-tests the fid captured at bind time, so the row keeps showing
                    // the still-uploading toast until it is rebound with an ext that has a fid.
                    fileNameV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MobileJsonUtil.isJsonObjNull(jFid)) {
                                Toast toast = Toast.makeText(baseLocalActivity, R.string.im_tipStillUploadingFile, Toast.LENGTH_SHORT);
                                toast.show();
                            } else {
                                try {
                                    if (baseLocalActivity.gapiLockAndChkBtn(v)) {
                                        goToFileDownload(shareFile);
                                    }
                                } catch (JSONException e) {
                                    Log.e(getLogTag(), "", e);
                                }
                            }
                        }
                    });
                }
                break;
            // Fills the title-change template with the user name and the new title from the first
            // ext entry. trimToEmpty turns missing values into empty strings.
            case TopicMsg.MSG_TYPE_TOPIC_CHANGE:
                JSONObject topicInfo = extList.optJSONObject(0);
                String content = getResources().getString(R.string.im_msgTitleChangeTmpl,
                        StringUtils.trimToEmpty(topicInfo.optString("userName")),
                        StringUtils.trimToEmpty(topicInfo.optString("title")));
                TextView tip = (TextView) convertView.findViewById(R.id.imSessionMsgTip);
                tip.setText(content);
                break;
            // Joins text snippets and, for index snippets, the name of the referenced ext entry.
            // For example, text, index 0, text becomes the first text plus ext[0].name plus the
            // second text. Emoticon snippets are skipped.
            case TopicMsg.MSG_TYPE_GCD_SHARE_CANCLE:
                List<ImUtil.ContentSnippet> snippets = ImUtil.splitContent(t.getContent());
                content = "";
                for (ImUtil.ContentSnippet s : snippets) {
                    if (s.getType() == 0) {
                        content = content + s.getValue().toString();
                    } else if (s.getType() == 1) {
                        JSONObject info = extList.optJSONObject(((Number) s.getValue()).intValue());
                        content = content + info.optString("name");
                    }
                }
                tip = (TextView) convertView.findViewById(R.id.imSessionMsgTip);
                tip.setText(content);
                break;
            // The remaining four tip types show the raw message content unchanged.
            case TopicMsg.MSG_TYPE_TOPIC_EXIT:
                tip = (TextView) convertView.findViewById(R.id.imSessionMsgTip);
                tip.setText(t.getContent());
                break;
            case TopicMsg.MSG_TYPE_CANVAS:
                tip = (TextView) convertView.findViewById(R.id.imSessionMsgTip);
                tip.setText(t.getContent());
                break;
            case TopicMsg.MSG_TYPE_TOPIC_USERS_ADD:
                tip = (TextView) convertView.findViewById(R.id.imSessionMsgTip);
                tip.setText(t.getContent());
                break;
            case TopicMsg.MSG_TYPE_TOPIC_MEMBERS_DEL:
                tip = (TextView) convertView.findViewById(R.id.imSessionMsgTip);
                tip.setText(t.getContent());
                break;
            default:
                break;
        }
    }

    /**
     * Shows the clip length, widens the icon in proportion to it and installs a play/stop click
     * handler. For example, audioLength 12300 ms gives ceil(12.3) = 13, a label of 13″ and 26 dp
     * of padding; 75000 ms shows 75″, but padding is capped at 60 × 2 = 120 dp.
     */
    private void dealVoiceLocal(
            int audioLength,
            final TopicMsg t,
            java.io.File vfile, final ViewHolder vh,
            final int position, final View imSessionMsgCtWrap, final Object tokenInput) {
        final long duration = audioLength;
        // Dividing by a Double forces floating-point division, so ceil rounds partial seconds up
        // instead of truncating them.
        int sec = (int) Math.ceil(duration / Double.valueOf(1000));
        // The label is set before clamping, so it shows the full length while only the padding is
        // capped.
        vh.audioTime.setText(sec + "＂");
        vh.audioTime.setVisibility(View.VISIBLE);

        if (sec > 60) {
            sec = 60;
        }

        // Self clips get the extra space on the left and other users' clips on the right, scaled
        // by screen density.
        if (isSelfSended(position)) {
            vh.voiceIcon.setPadding((int) (sec * 2
                    * baseLocalActivity.getResources().getDisplayMetrics().density), 0, 0, 0);
        } else {
            vh.voiceIcon.setPadding(0, 0, (int) (sec * 2
                    * baseLocalActivity.getResources().getDisplayMetrics().density), 0);
        }

        // This holds the unclamped length in seconds and is restored to the label when playback
        // finishes.
        final int finalOriSec = (int) Math.ceil(duration / Double.valueOf(1000));
        final java.io.File f = vfile;
        vh.voiceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click toggles playback. It notes whether this bind's token is playing, then
                // always releases the player. It starts this clip only if it was not already
                // playing. Tapping a playing clip stops it; tapping another clip stops the first
                // and starts this one.
                boolean sessionPlaying = ((IMediaPlayerSupport) baseLocalActivity).isPlayingByToken(tokenInput);
                ((IMediaPlayerSupport) baseLocalActivity).releasePlayer();
                try {
                    if (!sessionPlaying) {
                        Log.i(getLogTag(), t.getId() + "|" + t.getTopicMsgId());
                        ((IMediaPlayerSupport) baseLocalActivity).startPlaying(f,
                                new AsyncTaskPostExe<PlayingAudioInfo>(tokenInput) {
                                    @Override
                                    protected void onPostExecute(PlayingAudioInfo t, Object token) {
                                        if (token.equals(
                                                imSessionMsgCtWrap.getTag(R.id.imSessionCtWrapTokenKey))) {
                                            vh.audioTime.setText(finalOriSec + "＂");
                                            if (isSelfSended(position)) {
                                                vh.voiceIcon.setImageDrawable(baseLocalActivity.getResources()
                                                        .getDrawable(R.drawable.im_ico_voice_self));
                                            } else {
                                                vh.voiceIcon.setImageDrawable(baseLocalActivity.getResources()
                                                        .getDrawable(R.drawable.im_ico_voice));
                                            }
                                        }
                                    }
                                }, new AsyncTaskPostExe<PlayingAudioInfo>(tokenInput) {
                                    @Override
                                    protected void onPostExecute(PlayingAudioInfo playingAudioInfo, Object token) {
                                        if (token.equals(
                                                imSessionMsgCtWrap.getTag(R.id.imSessionCtWrapTokenKey))) {
                                            // Elapsed whole seconds: total 13000 ms with 4500 ms
                                            // remaining gives 8500 / 1000 = 8.
                                            int sec = (playingAudioInfo.getTotalMs()
                                                    - playingAudioInfo.getRemainingMs()) / 1000;
                                            vh.audioTime.setText(sec + "＂");
                                        }
                                    }
                                }, tokenInput);
                        // A clip that failed to start has already been released and reset.
                        if (!((IMediaPlayerSupport) baseLocalActivity).isPlayingByToken(tokenInput)) {
                            return;
                        }

                        // The playing animation is loaded from the anim resources and set to loop
                        // until the completion callback swaps the static icon back.
                        Drawable animdrawable = null;
                        if (isSelfSended(position)) {
                            animdrawable = baseLocalActivity.getResources()
                                    .getDrawable(R.anim.im_audio_playing_self);
                        } else {
                            animdrawable = baseLocalActivity.getResources()
                                    .getDrawable(R.anim.im_audio_playing);
                        }
                        vh.voiceIcon.setImageDrawable(animdrawable);
                        ((AnimationDrawable) animdrawable).setOneShot(false);
                        ((AnimationDrawable) animdrawable).start();

                        // Starting playback marks the clip read and hides its unread dot at once.
                        ImAudioExtraModel.getInstance().setReaded(t.getId());
                        vh.audioUnread.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.e(getLogTag(), "", e);
                }
            }
        });
    }

    /**
     * Returns the first old ext entry's localFullPath. That is an empty string when the key is
     * absent, and null when there is no old message, its ext is empty or it fails to parse. The
     * caller's isNotEmpty treats both alike.
     */
    private String getOldImgLocalFullPath(TopicMsgEx topicMsgEx) {
        if (topicMsgEx.getOldTopicMsg() != null
                && !StringUtils.isEmpty(topicMsgEx.getOldTopicMsg().getExt())) {
            try {
                JSONArray oldExt = new JSONArray(topicMsgEx.getOldTopicMsg().getExt());
                JSONObject entity = oldExt.getJSONObject(0);
                return entity.optString("localFullPath");
            } catch (JSONException e) {
                Log.e(getLogTag(), "", e);
            }
        }

        return null;
    }

    /**
     * Sends the picture viewer a message body holding the image name, size and a download URL
     * built from oristorageid. optLong gives 0 when the id is absent. A save2GcdCb function is
     * also attached, which saves the image by the same storage id as "<id>.jpg" and shows a
     * success toast.
     */
    private void goToPicDownloadForImg(final JSONObject imgFile) throws JSONException {
        String pname = PicDownloadLocalActivity.class.getName();
        String eventId = null;
        JSONObject messageBody = new JSONObject();

        JSONObject file = new JSONObject();
        file.put("name", imgFile.optString("name"));
        file.put("size", imgFile.optInt("size"));
        final long storageId = imgFile.optLong("oristorageid");
        file.put("url", ZentevioConstants.DOWNOAD_HOST
                + "/gtalk/image/downloadImageAction.json?storageId=" + storageId);
        messageBody.put("file", file);

        // gapiSetFuncToJson attaches the callback to the message body under "save2GcdCb", so the
        // receiving activity can call back into this process.
        baseLocalActivity.gapiSetFuncToJson(messageBody, "save2GcdCb", new IGcontext.JsonFunc() {
            @Override
            public void exe(JSONObject o) {
                Log.i(getLogTag(), "save2GcdCb exe");
                ImModel.getInstance().saveImageToGcd(null, null,
                        storageId + ".jpg", storageId, new HcAsyncTaskPostExe<Map<String, JsonObject>>() {
                            @Override
                            public void ok(Map<String, JsonObject> data) {
                                Toast t = Toast.makeText(baseLocalActivity, R.string.im_tipSaveSuc, Toast.LENGTH_SHORT);
                                t.show();
                            }
                        }
                );
            }
        });
        IGcontext.ProcParam param = new IGcontext.ProcParam(pname, eventId, messageBody, null, null);
        baseLocalActivity.gapiSendMsgToProc(param);
    }

    /**
     * Same shape as goToPicDownloadForImg but for shared files: the URL is built from the fid. The
     * attached save2GcdCb copies the shared file by fid and, on success, runs the "cb" function of
     * the object it was invoked with, passing an empty JSON object.
     */
    private void goToFileDownload(final JSONObject shareFile) throws JSONException {
        String pname = FileDownloadActivity.class.getName();
        String eventId = null;
        JSONObject messageBody = new JSONObject();

        JSONObject file = new JSONObject();
        file.put("name", shareFile.optString("name"));
        file.put("size", shareFile.optLong("size"));
        file.put("url", ZentevioConstants.DOWNOAD_HOST
                + "/gcd/fileshare/downloadFileAction.json?fid=" + shareFile.optLong("fid"));
        messageBody.put("file", file);

        baseLocalActivity.gapiSetFuncToJson(messageBody, "save2GcdCb", new IGcontext.JsonFunc() {
            @Override
            public void exe(final JSONObject o) {
                Long fid = shareFile.optLong("fid");
                FileShareModel.getInstance().copyFileFromGcd(null, null, shareFile.optString("name"), null, null, null,
                        fid, null, new HcSyncTaskPostExe<File>() {
                            @Override
                            protected void ok(File data) {
                                baseLocalActivity.gapiExeJsonFunc(o, "cb", new JSONObject());
                            }
                        }
                );
            }
        });
        IGcontext.ProcParam param = new IGcontext.ProcParam(pname, eventId, messageBody, null, null);
        baseLocalActivity.gapiSendMsgToProc(param);
    }

    /**
     * A row whose tag is this same TopicMsgEx instance is returned untouched. Only a new wrapper
     * object, or a row recycled from another message, triggers a full rebind.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TopicMsgEx topicMsgEx = this.topicMsgExProvider.getTopicMsgExs().get(position);
        final TopicMsg t = topicMsgEx.getTopicMsg();

        final Map<Long, Contact> userInfoMap = this.userInfoMapProvider.getUserInfoMap();
        final UserPartTopic userPartTopic = this.userPartTopicProvider.getUserPartTopic();
        final Long selfId = LoginManager.getInstance().getLoginCtx().getUid();

        if (null != convertView && topicMsgEx == convertView.getTag()) {
            Log.i(getLogTag(), "reused binggo!");
        } else {
            // A new row is inflated by view type with no parent, so the root layout's own layout
            // params are ignored by the inflater.
            if (null == convertView) {
                switch (this.getItemViewType(position)) {
                    case VIEW_TYPE_SEND_SELF:
                        convertView = LayoutInflater.from(baseLocalActivity).inflate(R.layout.l_im_session_msg_self, null);
                        break;
                    case VIEW_TYPE_SEND_OTHER:
                        convertView = LayoutInflater.from(baseLocalActivity).inflate(R.layout.l_im_session_msg_other, null);
                        break;
                    case VIEW_TYPE_TIP:
                        convertView = LayoutInflater.from(baseLocalActivity).inflate(R.layout.l_im_session_msgtip, null);
                        break;
                    default:
                        break;
                }
            } else {
                // For a recycled row, the content view left by the previous bind is removed from
                // both wraps before new content is added. findViewById returns one match, so one
                // previous content view per wrap is cleared.
                View wrapreply = convertView.findViewById(R.id.imSessionMsgCtWrapReply);
                if (null != wrapreply) {
                    View imSessionMsgCt = wrapreply.findViewById(R.id.imSessionMsgCt);
                    if (null != imSessionMsgCt) {
                        ((ViewGroup) imSessionMsgCt.getParent()).removeView(imSessionMsgCt);
                    }
                }

                View wrap = convertView.findViewById(R.id.imSessionMsgCtWrap);
                if (null != wrap) {
                    View imSessionMsgCt = wrap.findViewById(R.id.imSessionMsgCt);
                    if (null != imSessionMsgCt) {
                        ((ViewGroup) imSessionMsgCt.getParent()).removeView(imSessionMsgCt);
                    }
                }
            }

            // The resend button shows only for failed messages. Confirming the dialog calls
            // resendMsg with the message and upload uuid, but only when the activity is an
            // ImSessionActivity.
            final View msgResend = convertView.findViewById(R.id.imSessionMsgResend);
            if (null != msgResend) {
                if (topicMsgEx.isSuc()) {
                    msgResend.setVisibility(View.GONE);
                } else {
                    msgResend.setVisibility(View.VISIBLE);
                    msgResend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final ConfirmDlg dlg = ConfirmDlg.create(baseLocalActivity);
                            dlg.setCancelText(getResources().getString(R.string.im_btns_no));
                            dlg.setCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dlg.dismiss();
                                }
                            });
                            dlg.setContent(getResources().getString(R.string.im_tipSureToResend));
                            dlg.setOkListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (baseLocalActivity instanceof ImSessionActivity) {
                                        ((ImSessionActivity) baseLocalActivity).resendMsg(topicMsgEx.getTopicMsg(), topicMsgEx.getUploadUuid());
                                    }
                                    dlg.dismiss();
                                }
                            });
                            dlg.setOkText(getResources().getString(R.string.im_btns_yes));
                            dlg.show();
                        }
                    });
                }
            }

            // The main wrap is filled first. The reply wrap is then filled and shown only when the
            // message has a reply, and hidden otherwise.
            ViewGroup imSessionMsgCtWrap = (ViewGroup) convertView.findViewById(R.id.imSessionMsgCtWrap);
            setImContent(convertView, imSessionMsgCtWrap, t, topicMsgEx, position);

            ViewGroup imSessionMsgCtWrapReply = (ViewGroup) convertView.findViewById(R.id.imSessionMsgCtWrapReply);
            if (null != imSessionMsgCtWrapReply) {
                if (null != t.getReplyTopicMsg()) {
                    imSessionMsgCtWrapReply.setVisibility(View.VISIBLE);
                    setImContent(convertView, imSessionMsgCtWrapReply, t.getReplyTopicMsg(), topicMsgEx, position);
                } else {
                    imSessionMsgCtWrapReply.setVisibility(View.GONE);
                }
            }

            // The date label needs both a create time and the wrapper's exDateShow flag.
            TextView imSessionMsgCreateTime = (TextView) convertView.findViewById(R.id.imSessionMsgCreateTime);
            if (null != imSessionMsgCreateTime) {
                if (null != t.getCreateTime() && topicMsgEx.isExDateShow()) {
                    imSessionMsgCreateTime.setText(ImUtil.getListDate(t.getCreateTime(), false));
                    imSessionMsgCreateTime.setVisibility(View.VISIBLE);
                } else {
                    imSessionMsgCreateTime.setVisibility(View.GONE);
                }
            }

            // Names appear only for other users' messages. Tapping one opens a session with that
            // user when the contact has a positive user id and the topic privilege byte is not 1.
            TextView imSessionMsgUserName = (TextView) convertView.findViewById(R.id.imSessionMsgUserName);
            if (null != imSessionMsgUserName && !t.getCreateUserId().equals(selfId)) {
                imSessionMsgUserName.setText(t.getCreateUserName());
                imSessionMsgUserName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Contact createUser = userInfoMap.get(t.getCreateUserId());
                        if (createUser.getUserId() != null && createUser.getUserId() > 0
                                && userPartTopic.getPriv().byteValue() != 1) {
                            try {
                                JSONObject messageBody = new JSONObject();
                                messageBody.put("targetUserId", createUser.getUserId());
                                baseLocalActivity.gapiSendMsgToProc(new IGcontext.ProcParam(
                                        ImSessionActivity.class.getName(), null, messageBody, null, null));
                            } catch (Exception e) {
                                Log.e(getLogTag(), "", e);
                            }
                        }
                    }
                });
            }

            // The avatar comes from the user info map keyed by creator id. It is loaded through
            // loadImageByUrlGray, opens the person page on tap, and gets the presence effect for
            // that user id.
            final ImageView imSessionMsgHead = (ImageView) convertView.findViewById(R.id.imSessionMsgHead);
            if (null != imSessionMsgHead) {
                final Contact createUser = userInfoMap.get(t.getCreateUserId());
                ThumbnailUtil.getInstance().loadImageByUrlGray(createUser.getAvatarBig(), imSessionMsgHead, true);
                imSessionMsgHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImUtil.goToPersonPage(baseLocalActivity, imSessionMsgHead, createUser.getUserId());
                    }
                });
                PresenceUtil.doOnLineEffect(createUser.getUserId(), imSessionMsgHead);
            }
            // The tag is set last, so the identity check at the top of getView recognises this row
            // as already bound on its next call.
            convertView.setTag(topicMsgEx);
        }

        return convertView;
    }

    /**
     * Supplies the list the adapter counts and binds. It is read on every adapter call.
     */
    public interface TopicMsgExProvider {
        List<TopicMsgEx> getTopicMsgExs();
    }

    /**
     * Supplies the user's membership in the current topic, used for gestures and the name-tap
     * privilege check.
     */
    public interface UserPartTopicProvider {
        UserPartTopic getUserPartTopic();
    }

    /**
     * Maps creator ids to contacts for avatars and name taps. Every creator shown in a row needs
     * an entry, because the lookups are dereferenced directly.
     */
    public interface UserInfoMapProvider {
        Map<Long, Contact> getUserInfoMap();
    }
}

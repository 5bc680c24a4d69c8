/*
 * Runs the composer at the bottom of an IM session screen: the text box and send button, a face
 * picker pager, a "more" panel (album, camera, cloud-disk share, local file push), hold-to-talk
 * voice recording and a reply banner. Each send path builds its message through newSendedMsg with
 * a fresh token. It then adds the message to the session list through
 * synAddSendedToListViewAndChkNet and sends or uploads it only when the network check passes. Any
 * later failure marks that list entry failed by its token. Reply state is set by
 * msgGesturereRlyMsg, read by newSendedMsg and getReferencePrefix, and cleared by resetInputPan,
 * so one reply covers one sent message. The recorder and recorderFile fields are shared by
 * tryRecord, startRecording, stopRecording, the touch listener and doOnStop.
 */
package com.zentevio.mobile.im.coms.session;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Binder;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.GlobalTokenManager;
import com.zentevio.mobile.R;
import com.zentevio.mobile.commons.activity.local.AlbumBrowserLocalActivity;
import com.zentevio.mobile.commons.domain.CommonFile;
import com.zentevio.mobile.commons.fragments.CommonPhotoListBottom;
import com.zentevio.mobile.gcd.model.GcdModel;
import com.zentevio.mobile.gcd2.activity.GcdSelectorActivity;
import com.zentevio.mobile.gcd2.activity.LocalSelectorActivity;
import com.zentevio.mobile.im.activity.local.ImSessionActivity;
import com.zentevio.mobile.im.activity.local.ImSessionFaceBlueAdapter;
import com.zentevio.mobile.im.domain.Face;
import com.zentevio.mobile.im.domain.TopicAttachment;
import com.zentevio.mobile.im.domain.TopicMsg;
import com.zentevio.mobile.im.domain.UserPartTopic;
import com.zentevio.mobile.im.model.FaceModel;
import com.zentevio.mobile.im.model.ImModel;
import com.zentevio.mobile.im.util.ImUpload;
import com.zentevio.mobile.im.util.ImUtil;
import com.zentevio.mobile.library.network.NetWorkUtil;
import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.EmojiUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @project android im session footer
 */
public class ImSessionFooter implements ImTopicMsgGestureImpl.MsgGestureCb {

  public static String TOPIC_IMSESSION_RESEND = "TOPIC_IMSESSION_RESEND";

  /**
   * Topic every message is sent into. Its getTopicId is the send target, and getPriv() equal to 1
   * switches how replies pick their root and which banner template is used.
   * notifyUserPartTopicChange replaces it.
   */
  private UserPartTopic userPartTopic = null;
  private ImSessionActivity imSessionActivity = null;

  /**
   * The one live MediaRecorder. tryRecord and startRecording set it, stopRecording releases it and
   * sets it back to null, and doOnStop checks it for null to decide whether anything needs
   * stopping.
   */
  private MediaRecorder recorder = null;
  /**
   * Absolute path of the newest temp .3gp file from createRecorderFile. Each recording start
   * replaces it, and doInActionUp reads it after stopping to measure and send the audio. If
   * temp-file creation throws, the previous path is kept.
   */
  private String recorderFile = null;
  /**
   * Message that a reply is sent against: its id becomes the reply id of the next message built
   * with doReply true. It is null when not replying.
   */
  private TopicMsg replyRootMsg = null;
  /**
   * Message the user actually picked to reply to. When it differs from replyRootMsg,
   * getReferencePrefix quotes it in the outgoing text.
   */
  private TopicMsg replyMsg = null;
  /**
   * Single touch listener for the record pane. The same instance is handed to startRecording, so
   * the recorder's max-duration callback can finish the recording through it.
   */
  private AudioTouchListener audioTouchListener = null;

  private ViewHolder vh = new ViewHolder();

  /**
   * Only afterTextChanged does anything: it keeps the send button in step with whether the box
   * holds non-blank text.
   */
  private TextWatcher inputTextWatcher = new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      Log.i(getLogTag(), "afterTextChanged");
      String toSend = s.toString();
      // Whitespace-only text such as "  " counts as blank and disables the button. The keyboard
      // send action still reaches commonSendTextMsg, which rejects only empty text.
      if (StringUtils.isBlank(toSend)) {
        vh.inputSend.setEnabled(false);
      } else {
        vh.inputSend.setEnabled(true);
      }
    }
  };

  /**
   * 构造函数
   *
   * @param imSessionActivity
   * @param replyMsg
   */
  public ImSessionFooter(ImSessionActivity imSessionActivity, FrameLayout root, UserPartTopic userPartTopic, TopicMsg replyMsg) {
    // The fields are assigned before init because init finds every child view under
    // vh.footerLayer. When a reply message is given, init also reads userPartTopic.
    this.imSessionActivity = imSessionActivity;
    this.userPartTopic = userPartTopic;
    this.vh.footerLayer = root;

    init(replyMsg);
  }

  /* tag for log */
  private String getLogTag() {
    // Tag is the fixed prefix plus the simple class name, shared by every log call here.
    return "zentevio:" + this.getClass().getSimpleName();
  }

  /**
   * 初始化
   */
  private void init(TopicMsg topicMsgInput) {
    // Every footer view is looked up first, because each listener below and the reply setup at the
    // end dereference these holder fields.
    vh.footerPager = (ViewPager) vh.footerLayer.findViewById(R.id.imSessionFacePager);
    vh.more = (ImageButton) vh.footerLayer.findViewById(R.id.imSessionMore);
    vh.footerMore = (ViewGroup) vh.footerLayer.findViewById(R.id.imSessionFooterMore);
    vh.footerFace = (ViewGroup) vh.footerLayer.findViewById(R.id.imSessionFooterFace);
    vh.recPane = (TextView) vh.footerLayer.findViewById(R.id.imSessionRecPane);
    vh.input = (EditText) vh.footerLayer.findViewById(R.id.imSessionInput);
    vh.inputSend = (Button) vh.footerLayer.findViewById(R.id.imSessionInputSend);
    vh.replyClose = (ImageView) vh.footerLayer.findViewById(R.id.imSessionReplyClose);
    vh.replyPan = (ViewGroup) vh.footerLayer.findViewById(R.id.imSessionReplyPan);
    vh.replyTxt = (TextView) vh.footerLayer.findViewById(R.id.imSessionReplyTxt);

    // Closing the reply banner goes through resetInputPan, so it also empties the typed text.
    vh.replyClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        resetInputPan();
      }
    });

    vh.input.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // 点击输入框的时候应将底部三连的菜单详情挡起来
        closeLayer(vh.footerLayer);
      }
    });

    vh.input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          closeLayer(vh.footerLayer);
        }
      }
    });

    // A key event with ACTION_DOWN sends the text. Without such an event, only IME_ACTION_SEND
    // sends. Returning true consumes every action, so key-up events and other IME actions do
    // nothing.
    vh.input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String send = v.getText().toString();
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
          commonSendTextMsg(send);
        } else {
          if (actionId == EditorInfo.IME_ACTION_SEND) {
            commonSendTextMsg(send);
          }
        }
        return true;
      }
    });

    vh.inputSend.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String send = vh.input.getText().toString();
        commonSendTextMsg(send);
      }
    });
    // The button starts disabled until the watcher sees text. Removing the watcher before adding
    // it keeps it from being attached twice.
    vh.inputSend.setEnabled(false);
    vh.input.removeTextChangedListener(inputTextWatcher);
    vh.input.addTextChangedListener(inputTextWatcher);

    // Unlike the other views, the mike button is found through the activity's lookup with a null
    // parent rather than under footerLayer.
    vh.mike = imSessionActivity.gapiFindImageButton(R.id.imSessionMike, null);
    vh.mike.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The mike toggles: with the pane hidden it opens the record pane and makes a trial
        // recording, otherwise it returns to the keyboard.
        if (vh.recPane.getVisibility() != View.VISIBLE) {
          showRecPane();
          tryRecord();
        } else {
          showInput(false);
        }

      }
    });

    audioTouchListener = new AudioTouchListener();
    vh.recPane.setOnTouchListener(audioTouchListener);

    vh.more.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 表情或更多菜单已展开时切回输入框，否则展开更多菜单
        if (vh.footerFace.getVisibility() == View.VISIBLE || vh.footerMore.getVisibility() == View.VISIBLE) {
          showInput(true);
        } else {
          showFooterMore(true);
        }
      }
    });

    // Each face view's tag holds the text to send, and any quote prefix is appended after it. As
    // with every send, newSendedMsg then clears the text box and the reply state.
    View.OnClickListener sendFaceListenter = new View.OnClickListener() {
      public void onClick(View v) {
        String r = getReferencePrefix();
        String send = v.getTag().toString() + r;

        String token = GlobalTokenManager.getInstance().genToken();
        // 释放菜单
        TopicMsg toSend = newSendedMsg(send, token, TopicMsg.MSG_TYPE_TALK, null, true);
        sendTextFaceInner(toSend);
      }
    };

    // The adapter gets the activity's fragment manager and the face-click listener, so the face
    // pages send through the listener above.
    vh.footerPager.setAdapter(new ImSessionFaceBlueAdapter(imSessionActivity.getSupportFragmentManager(), sendFaceListenter));

    vh.footerPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        // Page 0 checks dot 0 and page 1 checks dot 1. Every page from 2 up checks dot 2.
        switch (position) {
        case 0:
          ((RadioButton) vh.footerLayer.findViewById(R.id.imSessionFacePagerNavBtn0)).setChecked(true);
          break;

        case 1:
          ((RadioButton) vh.footerLayer.findViewById(R.id.imSessionFacePagerNavBtn1)).setChecked(true);
          break;
        default:
          ((RadioButton) vh.footerLayer.findViewById(R.id.imSessionFacePagerNavBtn2)).setChecked(true);
          break;
        }
        vh.footerPager.requestLayout();
      }

    });

    vh.footerLayer.findViewById(R.id.imSessionFooterFaceBtn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showFooterFace();
      }
    });

    /**
     * 添加更多选项的监听事件
     */
    // 选照片
    View imSessionFooterPhote = vh.footerLayer.findViewById(R.id.imSessionFooterPhote);
    // The four "more" actions each catch any exception and only log it, so a failing picker or
    // camera call leaves the footer usable.
    imSessionFooterPhote.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          sendLocalPic();
        } catch (Exception e) {
          Log.e(getLogTag(), "", e);
        }
      }
    });

    // 分享本地网盘给对方
    View imSessionFooterGcd = vh.footerLayer.findViewById(R.id.imSessionFooterGcd);
    imSessionFooterGcd.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          sendGcdShare();
        } catch (Exception e) {
          Log.e(getLogTag(), "", e);
        }
      }
    });

    // 推送本地文件
    View imSessionFooterLocalFile = vh.footerLayer.findViewById(R.id.imSessionFooterLocalFile);
    imSessionFooterLocalFile.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          sendLocalAndShare();
        } catch (Exception e) {
          Log.e(getLogTag(), "", e);
        }
      }
    });

    // 拍照发送
    ImageButton imSessionFooterCamera = imSessionActivity.gapiFindImageButton(R.id.imSessionFooterCamera, vh.footerLayer);
    imSessionFooterCamera.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          sendCameraPic();
        } catch (Exception e) {
          Log.e(getLogTag(), "", e);
        }
      }
    });

    // A reply message passed to the constructor opens the footer already in reply mode. This must
    // come last because it uses the reply views and calls showInput.
    if (topicMsgInput != null) {
      msgGesturereRlyMsg(topicMsgInput);
    }
  }

  /**
   * 创建录音暂存文件
   */
  private void createRecorderFile() {
    // The result of mkdirs is not checked; createTempFile throws if the directory is still
    // missing, and that is logged.
    File dir = ImUtil.getImRecordDir();
    dir.mkdirs();
    try {
      recorderFile = File.createTempFile("imRecorder", ".3gp", dir).getAbsolutePath();
    } catch (IOException e) {
      Log.e(getLogTag(), "", e);
    }
  }

  /**
   * 清除录音文件（当前不做任何处理）
   *
   * @param path 录音文件路径
   */
  private void clearRecorderFile(String path) {
  }

  /**
   * 获取ext
   * 
   * @param ext
   * @return
   */
  private JSONObject getFisrtExt(String ext) {
    // ext is a JSON array string. optJSONObject returns the element at index 0, or null when the
    // array is empty or that element is not an object.
    JSONArray extarr = null;
    try {
      extarr = new JSONArray(ext);
    } catch (JSONException e) {
      Log.e(getLogTag(), "", e);
    }

    return extarr.optJSONObject(0);
  }

  /**
   * 拍照发送
   */
  private void sendCameraPic() {
    // 通过gapi拍照选取图片
    final String token = GlobalTokenManager.getInstance().genToken();
    imSessionActivity.gapiOpenCamera(Integer.valueOf(1024), Integer.valueOf(768), null, new AsyncTaskPostExe<String>() {
      @Override
      protected void onPostExecute(String filePath) {
        try {
          String reftext = getReferencePrefix();
          // The text content is "<0>" plus any quote prefix. The image itself travels in ext,
          // whose refText lets a resend upload the same quote.
          String send = "<0>" + reftext;
          JSONObject extJson = new JSONObject();
          extJson.put("localFullPath", filePath);
          extJson.put("gContentType", "img");
          extJson.put("refText", reftext);
          JSONArray extJsonArr = new JSONArray();
          extJsonArr.put(extJson);
          // 释放菜单
          TopicMsg toSend = newSendedMsg(send, token, TopicMsg.MSG_TYPE_TALK, extJsonArr.toString(), true);
          sendLocalPicInner(toSend);
        } catch (Exception e) {
          Log.e(getLogTag(), "", e);
        }
      }
    });
  }

  /**
   * 公共发请求的通道
   * 
   * @param uploadUuid
   * @param filePath
   * @param token
   * @param replyMsgId
   * @param replyRef
   */
  private void commonSubmitMsgPic(String uploadUuid, String filePath, String token, Long replyMsgId, String replyRef) {
    // Hands one image to the activity's upload manager. The uploadUuid is the same one given to
    // addSended, which ties the list entry to the upload.
    imSessionActivity.getImUploadManager().addUploadImage(new ImUpload(uploadUuid, token, null, filePath, "", -1L, replyMsgId, replyRef));
  }

  /**
   * 发送语音
   *
   * @param lacalAudio
   * @param audioLengthMs
   */
  private void sendAudio(File lacalAudio, long audioLengthMs) {
    try {
      // Voice messages are built with doReply false, so they never carry a reply id. newSendedMsg
      // still clears any pending reply and the typed text.
      String send = "<0>";

      String token = GlobalTokenManager.getInstance().genToken();
      JSONObject extJson = new JSONObject();
      extJson.put("localFullPath", lacalAudio.getAbsolutePath());
      extJson.put("gContentType", "audio");
      extJson.put("audioLength", audioLengthMs);
      JSONArray extJsonArr = new JSONArray();
      extJsonArr.put(extJson);
      // 释放菜单
      TopicMsg toSend = newSendedMsg(send, token, TopicMsg.MSG_TYPE_TALK, extJsonArr.toString(), false);
      sendAudioInner(toSend);
    } catch (JSONException e) {
      Log.e(getLogTag(), "", e);
    }
  }

  /**
   * 发送语音信息 主逻辑
   *
   * @param toSend
   */
  private void sendAudioInner(final TopicMsg toSend) {
    // Two stages: after the list add and network check, the audio file is uploaded, and only a
    // successful upload leads to a text message. That message's content is an audio tag built from
    // the returned storage id and the length.
    final JSONObject ext = getFisrtExt(toSend.getExt());

    synAddSendedToListViewAndChkNet(getResources().getString(R.string.im_titleSoundMsg), toSend, null, new AsyncTaskPostExe<Void>() {
      @Override
      protected void onPostExecute(Void t) {
        try {
          final String recordlocalpath = ext.optString("localFullPath");
          ImModel.getInstance().uploadAudio(recordlocalpath, ext.optLong("audioLength"), new HcAsyncTaskPostExe<Map<String, Long>>() {
            @Override
            protected void ok(Map<String, Long> data) {
              // For example, storage id 42 and a length of 3500 ms give "<audio  oristorageid='42'
              // audioLength='3500'>".
              String sendReal = "<audio  " + "oristorageid='" + String.valueOf(data.get("oristorageid")) + "'  audioLength='" + ext.optLong("audioLength") + "'>";
              // 语音上传完成后发送消息
              ImModel.getInstance().sendTopicMsg(userPartTopic.getTopicId(), null, sendReal, toSend.getToken(), markFailedOnError(toSend));
              clearRecorderFile(recordlocalpath);
            }

            @Override
            protected void statusCodeErr(ZentevioRestapiRes<Map<String, Long>> ret) {
              // An upload failure marks the entry failed here. A failure of the follow-up send is
              // marked by markFailedOnError.
              super.statusCodeErr(ret);
              imSessionActivity.setSendedFail(toSend.getToken());
              clearRecorderFile(recordlocalpath);
            }

            @Override
            protected void ohterErr(int httpCode, Exception e) {
              super.ohterErr(httpCode, e);
              imSessionActivity.setSendedFail(toSend.getToken());
              clearRecorderFile(recordlocalpath);
            }
          });
        } catch (Exception e) {
          Log.e(getLogTag(), "", e);
        }
      }
    });
  }

  /**
   * 发送本地文件并且分享
   *
   * @throws Exception
   */
  private void sendLocalAndShare() throws Exception {
    JSONObject messageBody = new JSONObject();
    // The "select" callback is registered in the message body, and the selector options are added
    // after it. The local file selector is then opened as a popup.
    imSessionActivity.gapiSetFuncToJson(messageBody, "select", new IGcontext.JsonFunc() {
      @Override
      public void exe(JSONObject o) {
        try {
          // 选中的文件
          JSONArray jarrayfiles = o.optJSONArray("files");
          if (jarrayfiles != null) {
            // Each picked file becomes its own message with its own token. Its type is GCD_SHARE
            // and it carries no reply id.
            for (int i = 0; i < jarrayfiles.length(); i++) {
              JSONObject f = jarrayfiles.optJSONObject(i);
              CommonFile commonFile = MobileJsonUtil.getGson().fromJson(f.toString(), CommonFile.class);
              String send = "<0>";
              String token = GlobalTokenManager.getInstance().genToken();
              JSONObject extJson = new JSONObject();
              // org.json's put with a null value removes the key, so the fid and id lines leave
              // neither key in the ext.
              extJson.put("fid", null);
              extJson.put("id", null);
              extJson.put("name", commonFile.getName());
              extJson.put("ext", commonFile.getType());
              extJson.put("gContentType", "file");
              extJson.put("size", commonFile.getSize());
              extJson.put("localFullPath", commonFile.getFullPath());
              JSONArray extJsonArr = new JSONArray();
              extJsonArr.put(extJson);
              // 释放菜单
              TopicMsg toSend = newSendedMsg(send, token, TopicMsg.MSG_TYPE_GCD_SHARE, extJsonArr.toString(), false);
              sendLocalAndShareInner(toSend);
            }
          }
        } catch (Exception e) {
          Log.e(getLogTag(), "", e);
        }
      }
    });
    // 设置选择模式
    messageBody.put("selectorType", "file");
    messageBody.put("selType", "all");
    messageBody.put("chooseAsAddOn", true);
    // 发送给本地文件选择器
    IGcontext.ProcParam p = new IGcontext.ProcParam(LocalSelectorActivity.class.getName(), null, messageBody, null, null);
    imSessionActivity.gapiSendMsgToProcPop(p);
  }

  /**
   * 推送文件
   * 
   * @param toSend
   */
  private void sendLocalAndShareInner(final TopicMsg toSend) {
    // A fresh upload id is made on every call, including resends, so each attempt gets its own
    // upload entry.
    final String uploadUuid = java.util.UUID.randomUUID().toString();
    JSONArray extarr = null;
    try {
      extarr = new JSONArray(toSend.getExt());
    } catch (JSONException e) {
      Log.e(getLogTag(), "", e);
    }
    final JSONObject filejson = extarr.optJSONObject(0);

    synAddSendedToListViewAndChkNet(getResources().getString(R.string.im_titleFileMsg), toSend, uploadUuid, new AsyncTaskPostExe<Void>() {
      @Override
      protected void onPostExecute(Void t) {
        // 先创建网盘临时文件夹，再上传到该文件夹
        GcdModel.getInstance().createPath("一说/" + System.currentTimeMillis(), new HcAsyncTaskPostExe<Map<String, com.zentevio.mobile.gcd2.domain.File>>() {
          @Override
          protected void ok(Map<String, com.zentevio.mobile.gcd2.domain.File> data) {
            com.zentevio.mobile.gcd2.domain.File createDir = data.get("file");
            imSessionActivity.getImUploadManager().addUpload(
                new ImUpload(uploadUuid, toSend.getToken(), createDir.getId(), filejson.optString("localFullPath"), filejson.optString("name"),
                    filejson.optLong("size"), null, null));
          }

          @Override
          protected void statusCodeErr(ZentevioRestapiRes<Map<String, com.zentevio.mobile.gcd2.domain.File>> ret) {
            // A folder-creation failure marks the entry failed, and no upload is queued.
            super.statusCodeErr(ret);
            imSessionActivity.setSendedFail(toSend.getToken());
          }

          @Override
          protected void ohterErr(int httpCode, Exception e) {
            super.ohterErr(httpCode, e);
            imSessionActivity.setSendedFail(toSend.getToken());
          }
        });
      }
    });
  }

  /**
   * 从相册选择出来的本地图片并发送
   *
   * @throws Exception
   */
  private void sendLocalPic() throws Exception {
    JSONObject messageBody = new JSONObject();
    // bottomCls names the fragment class that the album browser shows at its bottom.
    messageBody.put("bottomCls", CommonPhotoListBottom.class.getName());
    imSessionActivity.gapiSetFuncToJson(messageBody, "select", new IGcontext.JsonFunc() {
      @Override
      public void exe(JSONObject o) {
        try {
          JSONArray files = o.optJSONArray("files");
          if (files != null) {
            for (int i = 0; i < files.length(); i++) {
              JSONObject f = files.optJSONObject(i);
              CommonFile commonFile = MobileJsonUtil.getGson().fromJson(f.toString(), CommonFile.class);
              // Only the first picked photo gets the quote and the reply id, because newSendedMsg
              // clears the reply state. Later photos in the same pick go out as plain messages.
              String reftext = getReferencePrefix();
              String send = "<0>" + reftext;

              String token = GlobalTokenManager.getInstance().genToken();
              JSONObject extJson = new JSONObject();
              extJson.put("localFullPath", commonFile.getFullPath());
              extJson.put("gContentType", "img");
              extJson.put("refText", reftext);
              JSONArray extJsonArr = new JSONArray();
              extJsonArr.put(extJson);
              // 释放菜单
              TopicMsg toSend = newSendedMsg(send, token, TopicMsg.MSG_TYPE_TALK, extJsonArr.toString(), true);
              sendLocalPicInner(toSend);
            }
          }
        } catch (JSONException e) {
          Log.e(getLogTag(), "", e);
        }
      }
    });
    IGcontext.ProcParam p = new IGcontext.ProcParam(AlbumBrowserLocalActivity.class.getName(), null, messageBody, null, null);
    imSessionActivity.gapiSendMsgToProcPop(p);
  }

  /**
   * 发送页面选择出来的本地图片的内部实现（包括gapi回调传递出来的和拍照的）
   */
  private void sendLocalPicInner(final TopicMsg toSend) {
    // Shared by album picks, camera shots and resends. The reply id and refText come from the
    // message itself, not from the current reply state.
    final JSONObject ext = getFisrtExt(toSend.getExt());

    // A new upload id links this list entry to its queued image upload.
    final String uploadUuid = java.util.UUID.randomUUID().toString();

    synAddSendedToListViewAndChkNet(getResources().getString(R.string.im_titlePicMsg), toSend, uploadUuid, new AsyncTaskPostExe<Void>() {
      @Override
      protected void onPostExecute(Void t) {
        commonSubmitMsgPic(uploadUuid, ext.optString("localFullPath"), toSend.getToken(), toSend.getReplyMsgId(), ext.optString("refText", ""));
      }
    });
  }

  /**
   * gcd分享
   * 
   * @throws Exception
   */
  private void sendGcdShare() throws Exception {
    // Opens the cloud-disk file selector with options to refresh automatically and hide
    // already-shared files.
    JSONObject messageBody = new JSONObject();
    messageBody.put("selectorType", "file");
    messageBody.put("autoFlush", true);
    messageBody.put("hideSharedFiles", true);
    imSessionActivity.gapiSetFuncToJson(messageBody, "select", new IGcontext.JsonFunc() {
      @Override
      public void exe(JSONObject o) {
        // The callback returns early when the selector passes no result.
        if (o == null) {
          return;
        }
        JSONArray selectedFiles = o.optJSONArray("selectedFiles");
        if (selectedFiles != null) {
          try {
            for (int i = 0; i < selectedFiles.length(); i++) {
              // For each selected file, the server is asked whether it is already attached to this
              // topic. It is shared only when it is not, and otherwise a toast says so. This path
              // adds no local list entry and does not touch the input or reply state.
              JSONObject gcdFile = selectedFiles.optJSONObject(i);

              final String token = GlobalTokenManager.getInstance().genToken();
              JSONObject extJson = new JSONObject();
              extJson.put("fid", null);
              extJson.put("id", null);
              extJson.put("name", gcdFile.optString("name"));
              extJson.put("ext", gcdFile.optString("extension"));
              extJson.put("gContentType", "file");
              extJson.put("size", gcdFile.optInt("size"));
              JSONArray extJsonArr = new JSONArray();
              extJsonArr.put(extJson);

              // optLong yields 0 when the selection has no "id".
              final Long fid = gcdFile.optLong("id");

              final List<Long> fids = new ArrayList<Long>();
              fids.add(fid);

              ImModel.getInstance().getTopicAttachmentByFid(userPartTopic.getTopicId(), fid, new HcAsyncTaskPostExe<Map<String, TopicAttachment>>() {
                @Override
                protected void ok(Map<String, TopicAttachment> data) {
                  if (data != null && data.get("attachment") != null) {
                    Toast.makeText(imSessionActivity, R.string.im_tipFileAleadySharedThisSession, Toast.LENGTH_SHORT).show();
                  } else {
                    ImModel.getInstance().shareTopicAttachments(userPartTopic.getTopicId(), fids, token, new HcAsyncTaskPostExe<Map<String, List<TopicAttachment>>>() {
                      @Override
                      public void ok(Map<String, List<TopicAttachment>> data) {
                      }
                    });
                  }
                }
              });

            }
          } catch (Exception e) {
            Log.e(getLogTag(), "", e);
          }
        }
      }
    });
    IGcontext.ProcParam p = new IGcontext.ProcParam(GcdSelectorActivity.class.getName(), null, messageBody, null, null);
    imSessionActivity.gapiSendMsgToProcPop(p);
  }

  /**
   * 新的发送消息体
   *
   * @param sendTxt
   * @param token
   * @return
   */
  private TopicMsg newSendedMsg(String sendTxt, String token, byte msgType, String ext, boolean doReply) {
    // The sender id and name come from the current login context. Reply fields are set only when
    // doReply is true and a root exists.
    TopicMsg ret = new TopicMsg();
    ret.setMsgType(msgType);
    ret.setToken(token);
    ret.setCreateUserId(LoginManager.getInstance().getLoginCtx().getUid());
    ret.setCreateUserName(LoginManager.getInstance().getLoginCtx().getUserInfo().getName());

    ret.setExt(ext);
    if (doReply && this.replyRootMsg != null) {
      ret.setReplyMsgId(this.replyRootMsg.getId());
      ret.setReplyTopicMsg(this.replyRootMsg);
    }
    ret.setContent(sendTxt);
    // This resets the input and reply state, so callers must read the box text and quote prefix
    // before calling, as commonSendTextMsg and the face listener do.
    resetInputPan();
    return ret;
  }

  /**
   * 开始录音
   */
  private void startRecording(final AudioTouchListener audioTouchListener) {
    // Each call writes to a new temp file. When the 60000 ms (60 s) cap is hit, the info callback
    // calls doInActionUp with a null event, which takes the send path.
    imSessionActivity.showFloatingErr("FLOATING_ERR_TYPE_AUDIO_FENBEI", null);

    createRecorderFile();
    recorder = new MediaRecorder();
    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
    recorder.setOutputFile(recorderFile);
    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
    recorder.setMaxDuration(60000);

    recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
      @Override
      public void onInfo(MediaRecorder mr, int what, int extra) {
        Log.i(getLogTag(), "onInfo:" + what);
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
          audioTouchListener.doInActionUp(null, null);
        }
      }
    });

    try {
      // Failures in prepare and start are only logged, so recording problems surface later when
      // getDuration returns 0.
      recorder.prepare();

    } catch (IOException e1) {
      Log.e(getLogTag(), "prepare() failed");
    }

    try {
      recorder.start();
    } catch (IllegalStateException e1) {
      Log.e(getLogTag(), "start failed \n" + e1.getMessage());
    }

  }

  /**
   * 结束录音
   */
  private void stopRecording() {
    // MediaRecorder.stop throws when no valid audio was captured, so it is caught. The finally
    // block still releases and clears the field, and with recorder already null nothing happens.
    try {
      if (recorder != null) {
        recorder.stop();
      }
    } catch (Exception e) {
      Log.e(getLogTag(), "", e);
    } finally {
      if (recorder != null) {
        recorder.release();
      }
      recorder = null;
    }

  }

  /**
   * 点击录制的时候先试录一下以触发录音权限
   */
  private void tryRecord() {
    // Starts a recording and stops it at once, on the same setup as startRecording. The recorder
    // ends up null, and recorderFile points at the trial file until the next press replaces it.
    createRecorderFile();

    recorder = new MediaRecorder();
    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
    recorder.setOutputFile(recorderFile);
    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
    recorder.setMaxDuration(60000);

    try {
      recorder.prepare();
    } catch (IOException e) {
      Log.e(getLogTag(), "prepare() failed");
    }

    try {
      recorder.start();
    } catch (IllegalStateException e) {
      Log.e(getLogTag(), "start failed ");
      e.printStackTrace();
    }
    stopRecording();
  }

  /**
   * 获取语音文件时长
   *
   * @param filePath
   * @return
   */
  private long getDuration(String filePath) {
    // A MediaPlayer is prepared on the file to read its length, clamped to 60000. For example,
    // 61234 ms becomes 60000. On IOException it returns 0, which callers treat as a failed
    // recording.
    MediaPlayer player = null;
    try {
      player = new MediaPlayer();

      // set data source to the specified file
      player.setDataSource(filePath);

      player.prepare();

      int duration = player.getDuration();
      if (duration > 60000) {
        duration = 60000;
      }

      return duration;
    } catch (IOException e) {
      Log.e(getLogTag(), "prepare() failed", e);
    } finally {
      player.release();
      player = null;
    }

    return 0;
  }

  /**
   * 重置输入框
   */
  private void resetInputPan() {
    // This clears the typed text too, not just the reply banner, and ends reply mode for the next
    // message.
    vh.input.setText("");
    vh.replyTxt.setText("");
    vh.replyPan.setVisibility(View.GONE);

    this.replyRootMsg = null;
    this.replyMsg = null;
  }

  /**
   * 得先同步加到list里去才能上传，网络不通时直接标记为发送失败
   * 
   * @param title 消息标题
   * @param sended
   * @param uploadUuid
   * @param asyncTaskPostExe
   */
  private void synAddSendedToListViewAndChkNet(String title, TopicMsg sended, String uploadUuid, AsyncTaskPostExe<Void> asyncTaskPostExe) {
    // The entry is added before the network check so that an offline send can be marked failed by
    // its token at once. The follow-up runs only when the network is up. uploadUuid is null for
    // text and audio.
    imSessionActivity.addSended(sended, uploadUuid);
    boolean netValid = NetWorkUtil.checkNewWork(imSessionActivity);
    if (!netValid) {
      imSessionActivity.setSendedFail(sended.getToken());
    }
    if (asyncTaskPostExe != null && netValid) {
      asyncTaskPostExe.runExecute(null);
    }
  }

  /**
   * 通用发送文本消息
   *
   * @param send
   */
  private void commonSendTextMsg(String send) {
    // Empty text and text with emoji are rejected with a toast, and the text stays in the box
    // because newSendedMsg is not reached. Any other text is sent with the quote prefix appended.
    if (StringUtils.isEmpty(send)) {
      Toast t = Toast.makeText(imSessionActivity, R.string.im_tipContentNotNull, Toast.LENGTH_SHORT);
      t.show();
    } else if (EmojiUtil.containsEmoji(send)) {
      Toast.makeText(imSessionActivity, R.string.im_tipContentNoEmoji, Toast.LENGTH_SHORT).show();
    } else {
      String token = GlobalTokenManager.getInstance().genToken();
      String r = getReferencePrefix();
      TopicMsg toSend = newSendedMsg(send + r, token, TopicMsg.MSG_TYPE_TALK, null, true);
      sendTextFaceInner(toSend);
    }
  }

  /**
   * 发送文本消息的内部实现
   * 
   * @param toSend
   */
  private void sendTextFaceInner(final TopicMsg toSend) {
    // The list entry gets an empty title. The content and reply id come from the message, so
    // resends keep the original quote.
    synAddSendedToListViewAndChkNet("", toSend, null, new AsyncTaskPostExe<Void>() {
      @Override
      protected void onPostExecute(Void t) {
        ImModel.getInstance().sendTopicMsg(userPartTopic.getTopicId(), toSend.getReplyMsgId(), toSend.getContent(), toSend.getToken(), markFailedOnError(toSend));
      }
    });
  }

  /**
   * The callback of a message's send: a refused or failed send marks the message's entry failed.
   *
   * @param toSend
   */
  private HcAsyncTaskPostExe<Map<String, TopicMsg>> markFailedOnError(final TopicMsg toSend) {
    // Success does nothing here. A refused or failed request marks the entry failed by token.
    return new HcAsyncTaskPostExe<Map<String, TopicMsg>>() {
      @Override
      public void ok(Map<String, TopicMsg> data) {
      }

      @Override
      protected void statusCodeErr(ZentevioRestapiRes<Map<String, TopicMsg>> ret) {
        super.statusCodeErr(ret);
        imSessionActivity.setSendedFail(toSend.getToken());
      }

      @Override
      protected void ohterErr(int httpCode, Exception e) {
        super.ohterErr(httpCode, e);
        imSessionActivity.setSendedFail(toSend.getToken());
      }
    };
  }

  /**
   * faceLayer
   */
  private void showFooterFace() {
    // Shows the face panel and hides the more panel and record pane. It restores both icons and
    // keeps the input row visible, then scrolls the list to the bottom.
    vh.more.setImageDrawable(getResources().getDrawable(R.drawable.im_ico_more));
    vh.mike.setImageDrawable(getResources().getDrawable(R.drawable.im_ico_mike));
    vh.recPane.setVisibility(View.GONE);
    vh.footerMore.setVisibility(View.GONE);
    vh.footerFace.setVisibility(View.VISIBLE);
    ((View) vh.input.getParent()).setVisibility(View.VISIBLE);
    imSessionActivity.listScrollToBottom();
  }

  /**
   * 产生回复后追加到输入框的文字
   *
   * @param len
   * @param targetMsg
   * @return
   */
  private String genReplyTxt(int len, TopicMsg targetMsg) {
    // Builds the plain-text preview of a message. Attachment placeholders are replaced from the
    // ext entries, and known faces are replaced with a face label while unknown ones are kept. All
    // remaining tags are then stripped and the result is cut to len characters. A len of 0 or less
    // returns "".
    if (len <= 0) {
      return "";
    }
    String finalcontent = StringUtils.trimToEmpty(targetMsg.getContent()).replaceAll("&nbsp;", " ");
    if (StringUtils.isNotBlank(targetMsg.getExt())) {
      JSONArray extListTmp = new JSONArray();
      try {
        extListTmp = new JSONArray(targetMsg.getExt());

        Matcher m = ImUtil.placeHolderPattern.matcher(finalcontent);
        StringBuffer sb = new StringBuffer();
        int index = 0;
        while (m.find()) {
          // The n-th placeholder found takes the n-th ext entry. If there are more placeholders
          // than entries, getJSONObject throws. The catch then leaves the content with only &nbsp;
          // replaced, and the face and tag passes still run.
          JSONObject e = extListTmp.getJSONObject(index);
          String t = e.getString("gContentType");
          index++;
          String rep = "";
          if ("file".equals(t)) {
            // A file placeholder shows as its name in brackets, for example "[a.pdf]". Images and
            // outer images share one label, a url shows the link, a title change uses a template
            // with the sender, and audio has its own label. Any other type becomes empty.
            rep = "[" + e.optString("name") + "]";
          } else if ("img".equals(t)) {
            rep = getResources().getString(R.string.im_repTxtFragPic);
          } else if ("outerImg".equals(t)) {
            rep = getResources().getString(R.string.im_repTxtFragPic);
          } else if ("url".equals(t)) {
            rep = e.optString("url");
          } else if ("title".equals(t)) {
            rep = getResources().getString(R.string.im_repTxtChangeTitleTmpl, targetMsg.getCreateUserName(), StringUtils.trimToEmpty(e.optString("title")));
          } else if ("audio".equals(t)) {
            rep = getResources().getString(R.string.im_repTxtFragAudio);
          }
          // quoteReplacement keeps "$" or "\" in names and URLs literal instead of being read as
          // group references.
          m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        finalcontent = sb.toString();
      } catch (JSONException e) {
        Log.e(getLogTag(), "", e);
      }
    }

    StringBuffer sb = new StringBuffer();
    Matcher m = ImUtil.facePattern.matcher(finalcontent);

    while (m.find()) {
      Face face = FaceModel.getInstance().getBySrv(m.group());
      String rep = "";
      if (face != null) {
        rep = getResources().getString(R.string.im_repTxtFragFace);
      } else {
        rep = m.group();
      }
      m.appendReplacement(sb, Matcher.quoteReplacement(rep));
    }

    m.appendTail(sb);
    finalcontent = sb.toString();
    // Any tags left over, such as audio tags, are removed after the face pass.
    finalcontent = finalcontent.replaceAll("<[^>]*>", "");

    // With len 100, a 150-character result keeps its first 100 characters, and a 40-character
    // result is returned whole.
    if (finalcontent.length() >= len) {
      finalcontent = finalcontent.substring(0, len);
    }
    return finalcontent;
  }

  /**
   * 生成引用消息的前缀文字
   *
   * @return
   */
  private String getReferencePrefix() {
    // A quote is added only when the chosen message is not its own root, in a topic whose priv is
    // not 1. The message itself is sent against the root. For example, replying to Bob's "ok"
    // appends "&nbsp;|| Bob:ok&nbsp;&nbsp;" to the text.
    String ret = "";
    if (this.replyRootMsg != null && this.userPartTopic.getPriv().byteValue() != 1 && this.replyMsg != this.replyRootMsg
        && this.replyMsg != null) {
      String content = ImUtil.filterRef(StringUtils.trimToEmpty(this.replyMsg.getContent()));
      ret = "&nbsp;|| " + this.replyMsg.getCreateUserName() + ":" + content + "&nbsp;&nbsp;";
    }
    return ret;
  }

  /**
   * 显示输入法并且关闭底部菜单
   */
  private void showInput(boolean closeLayer) {
    // The icon, record pane and input row are restored before the panels close and the keyboard
    // opens on the text box.
    vh.mike.setImageDrawable(getResources().getDrawable(R.drawable.im_ico_mike));
    vh.recPane.setVisibility(View.GONE);
    ((View) vh.input.getParent()).setVisibility(View.VISIBLE);
    
    closeLayer(vh.footerLayer);
    
    imSessionActivity.showInputMethod(vh.input);
  }

  /**
   * 点击录音图标
   */
  private void showRecPane() {
    // Hides the panels, the input row and the keyboard, and shows the record pane with the "press
    // to say" prompt. The mike icon becomes the keyboard icon so the next tap returns to typing.
    closeLayer(vh.footerLayer);
    vh.more.setImageDrawable(getResources().getDrawable(R.drawable.im_ico_more));
    vh.mike.setImageDrawable(getResources().getDrawable(R.drawable.im_ico_keybord));
    vh.footerMore.setVisibility(View.GONE);
    vh.footerFace.setVisibility(View.GONE);
    vh.recPane.setVisibility(View.VISIBLE);
    ((View) vh.input.getParent()).setVisibility(View.GONE);
    vh.recPane.setText(R.string.im_btns_pressToSay);

    imSessionActivity.hideInputMethod(vh.input);
  }

  /**
   * 点击更多图标
   */
  private void showFooterMore(boolean openLayer) {
    // Hides the keyboard and shows the more panel. The more icon becomes the keyboard icon so a
    // second tap goes back to typing.
    imSessionActivity.hideInputMethod(null);
    vh.more.setImageDrawable(getResources().getDrawable(R.drawable.im_ico_keybord));
    vh.mike.setImageDrawable(getResources().getDrawable(R.drawable.im_ico_mike));
    vh.footerMore.setVisibility(View.VISIBLE);
    vh.footerFace.setVisibility(View.GONE);
    vh.recPane.setVisibility(View.GONE);
    ((View) vh.input.getParent()).setVisibility(View.VISIBLE);
    imSessionActivity.listScrollToBottom();
  }

  /**
   * 隐藏底部部件而已
   */
  private void closeLayer(FrameLayout slidingLayer) {
    // Only resets the more icon and hides both panels. The record pane, input row and keyboard are
    // left as they are.
    vh.more.setImageDrawable(getResources().getDrawable(R.drawable.im_ico_more));
    vh.footerMore.setVisibility(View.GONE);
    vh.footerFace.setVisibility(View.GONE);
  }

  private Resources getResources() {
    return imSessionActivity.getResources();
  }

  /**
   * 视图控件持有类
   *
   */
  static class ViewHolder {
    /**
     * Filled once: footerLayer by the constructor and the rest by init.
     */
    FrameLayout footerLayer = null;
    ViewPager footerPager = null;
    ImageButton mike = null;
    ImageButton more = null;
    View footerMore = null;
    View footerFace = null;
    TextView recPane = null;
    EditText input = null;
    Button inputSend = null;
    ViewGroup replyPan = null;
    ImageView replyClose = null;
    TextView replyTxt = null;
  }

  /**
   * 回复消息选项的回调
   */
  @Override
  public void msgGesturereRlyMsg(TopicMsg replyMsg) {
    // Resetting first drops any earlier reply and the typed text.
    resetInputPan();
    this.replyMsg = replyMsg;

    // 当回复消息的时候只能回复根结点消息
    if (userPartTopic.getPriv().byteValue() == 1) {
      this.replyRootMsg = replyMsg;
    } else if (replyMsg.getReplyTopicMsg() != null) {
      this.replyRootMsg = replyMsg.getReplyTopicMsg();
    } else {
      this.replyRootMsg = replyMsg;
    }

    // The banner uses one template for priv 1 and another otherwise, each with the root's sender
    // and a preview of at most 100 characters.
    vh.replyPan.setVisibility(View.VISIBLE);
    if (userPartTopic.getPriv().byteValue() == 1) {
      vh.replyTxt.setText(getResources().getString(R.string.im_repTxtRefTmpl, this.replyRootMsg.getCreateUserName(), genReplyTxt(100, this.replyRootMsg)));
    } else {
      vh.replyTxt.setText(getResources().getString(R.string.im_repTxtFwTmpl, this.replyRootMsg.getCreateUserName(), genReplyTxt(100, this.replyRootMsg)));
    }
    this.showInput(false);
  }

  /**
   * 重新发送
   * 
   * @param sended
   */
  public void resendMsg(final TopicMsg sended) {
    // Every resend gets a new token, and the message is added to the list again under it. The path
    // is chosen by the first ext entry's content type. A message with no ext, or a type other than
    // img, audio or file, goes the text path.
    JSONObject ext = null;
    // 塞扩展
    if (!StringUtils.isBlank(sended.getExt())) {
      ext = getFisrtExt(sended.getExt());
    }
    sended.setToken(GlobalTokenManager.getInstance().genToken());

    if (ext != null && StringUtils.equalsIgnoreCase(ext.optString("gContentType"), "img")) {
      sendLocalPicInner(sended);
    } else if (ext != null && StringUtils.equalsIgnoreCase(ext.optString("gContentType"), "audio")) {
      sendAudioInner(sended);
    } else if (ext != null && StringUtils.equalsIgnoreCase(ext.optString("gContentType"), "file")) {
      sendLocalAndShareInner(sended);
    } else {
      sendTextFaceInner(sended);
    }
  }

  /**
   * 语音记录按钮
   */
  private class AudioTouchListener implements View.OnTouchListener {

    /**
     * Wall-clock time taken after startRecording returns. doInActionUp compares against it for the
     * 1 s minimum and 60 s cap.
     */
    private long downStartTime = 0;

    /**
     * True from a permitted press until release or cancel. It lets doInActionUp and doCancel tell
     * a real recording from a stray event.
     */
    private boolean doing = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // Touches are ignored and not consumed while the record pane is hidden.
      if (vh.recPane.getVisibility() != View.VISIBLE) {
        return false;
      }
      final int pointerIndex = MotionEventCompat.getActionIndex(event);
      final int action = MotionEventCompat.getActionMasked(event);

      switch (action) {
      case MotionEvent.ACTION_DOWN:
        Log.i(getLogTag(), "action:MotionEvent.ACTION_DOWN");
        // The RECORD_AUDIO check uses the current Binder caller's pid and uid. Without the grant,
        // a toast is shown and doCancel runs; since doing is still false, it only resets the pane.
        int permissionStatus = imSessionActivity.getApplicationContext().checkPermission(Manifest.permission.RECORD_AUDIO, Binder.getCallingPid(), Binder.getCallingUid());
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
          Toast.makeText(imSessionActivity, R.string.im_permission_record_raduio_deny, Toast.LENGTH_SHORT).show();
          this.doCancel();
          return true;
        }
        // doing is set before startRecording so that a max-duration callback finds a recording in
        // progress.
        this.doing = true;
        vh.recPane.setText(R.string.im_btns_releaseToFinishRec);
        startRecording(this);
        downStartTime = System.currentTimeMillis();

        imSessionActivity.showFloatingErr("FLOATING_ERR_TYPE_AUDIO_FINGER_UP_CANCEL_SEND", null);

        return true;
      case MotionEvent.ACTION_MOVE:
        if (!doing) {
          // 异常逻辑，未在录音时直接按抬起处理
          doInActionUp(null, null);
          return false;
        } else {
          // A y above 0 means the finger is still within or below the pane's top, so release
          // sends. A y below 0 means it was dragged above, so release cancels. Exactly 0 changes
          // nothing.
          if (MotionEventCompat.getY(event, pointerIndex) > 0) {
            if (!getResources().getString(R.string.im_btns_releaseToFinishRecAndSend).equals(vh.recPane.getText())) {
              vh.recPane.setText(R.string.im_btns_releaseToFinishRecAndSend);
            }
            imSessionActivity.showFloatingErr("FLOATING_ERR_TYPE_AUDIO_FINGER_UP_CANCEL_SEND", null);
            if (recorder != null) {
            }
          } else if (MotionEventCompat.getY(event, pointerIndex) < 0) {
            if (!getResources().getString(R.string.im_btns_releaseToFinishRecAndCancelSend).equals(vh.recPane.getText())) {
              vh.recPane.setText(R.string.im_btns_releaseToFinishRecAndCancelSend);
            }
            imSessionActivity.showFloatingErr("FLOATING_ERR_TYPE_AUDIO_CANCEL_SEND", null);
            imSessionActivity.showFloatingErr("FLOATING_ERR_TYPE_AUDIO_FENBEI", null);
          }
        }
        return true;
      case MotionEvent.ACTION_UP:
        Log.i(getLogTag(), "action:MotionEvent.ACTION_UP");
        // The release position decides whether to send.
        doInActionUp(event, pointerIndex);
        return true;
      case MotionEvent.ACTION_CANCEL:
        Log.i(getLogTag(), "action:MotionEvent.ACTION_CANCEL");
        // 异常逻辑
        doCancel();

        return true;
      }

      return false;
    }

    /**
     * 手指抬起后的处理（event为null时表示录音已达最长时长）
     */
    public void doInActionUp(MotionEvent event, Integer pointerIndex) {
      // A null event means the 60 s cap was reached and always takes the send branch. Under 1000
      // ms only a toast is shown. At 60000 ms or more the clamped audio is sent with an extra
      // toast. Otherwise it is sent when getDuration is above 0. A release above the pane discards
      // it, and a y of exactly 0 neither sends nor clears.
      if (!doing) {
        // 异常逻辑，只重置界面
        Log.i(getLogTag(), "shouldNotBeHere");
        vh.recPane.setText(R.string.im_btns_pressToSay);
        imSessionActivity.hideFloatingErr();
      } else {
        // 收缩
        stopRecording();

        // A null event short-circuits here, so getY is never called with a null pointer index.
        if (event == null || MotionEventCompat.getY(event, pointerIndex) > 0) {
          long endTime = System.currentTimeMillis();
          long timeRec = endTime - downStartTime;

          if (timeRec < 1000L) {
            // 时间太短的不会发送的
            Toast t = Toast.makeText(imSessionActivity, R.string.im_tipTalkTimeTooShork, Toast.LENGTH_SHORT);
            t.show();
            clearRecorderFile(recorderFile);
          } else if (timeRec >= 60000L) {
            long duration = getDuration(recorderFile);
            if (duration > 0) {
              sendAudio(new File(recorderFile), duration);

              // 时间太长只能发送一分钟哦
              Toast t = Toast.makeText(imSessionActivity, R.string.im_tipTalkTimeGt60, Toast.LENGTH_SHORT);
              t.show();
            } else {
              Toast.makeText(imSessionActivity, R.string.im_record_audio_failed, Toast.LENGTH_SHORT).show();
            }
          } else {
            long duration = getDuration(recorderFile);
            if (duration > 0) {
              sendAudio(new File(recorderFile), duration);
            } else {
              Toast.makeText(imSessionActivity, R.string.im_record_audio_failed, Toast.LENGTH_SHORT).show();
            }
          }
        } else if (MotionEventCompat.getY(event, pointerIndex) < 0) {
          clearRecorderFile(recorderFile);
        }
        vh.recPane.setText(R.string.im_btns_pressToSay);
        imSessionActivity.hideFloatingErr();
        // Clearing doing last means a later cap callback or a second release only resets the pane.
        doing = false;
      }
    }

    /**
     * 取消录音的处理
     */
    public void doCancel() {
      // Stops and discards any recording in progress and resets the pane text and the floating
      // hint. When nothing is recording, it only resets the UI.
      if (!doing) {
        // 异常逻辑，只重置界面
        Log.i(getLogTag(), "shouldNotBeHere");
        vh.recPane.setText(R.string.im_btns_pressToSay);
        imSessionActivity.hideFloatingErr();
      } else {
        // 收缩
        stopRecording();
        clearRecorderFile(recorderFile);
        vh.recPane.setText(R.string.im_btns_pressToSay);
        imSessionActivity.hideFloatingErr();
        doing = false;
      }
    }

  }

  /**
   * 所在activity按返回键的时候调用
   * 
   * @return true表示已关闭底部菜单，此时不应再回退
   */
  public boolean doOnBackPressed() {
    boolean ret = false;
    // Returns true when a panel was open and has been closed, so the activity should not go back.
    if (vh.footerFace.getVisibility() == View.VISIBLE || vh.footerMore.getVisibility() == View.VISIBLE) {
      closeLayer(vh.footerLayer);
      ret = true;
    }
    return ret;
  }

  /**
   * imSession onstop的时候调用一下
   */
  public void doOnStop() {
    // Stops and releases a recording still in progress when the activity stops. The touch
    // listener's doing flag is left as it is.
    if (recorder != null) {
      this.stopRecording();
    }
  }

  public void notifyUserPartTopicChange(UserPartTopic userPartTopic) {
    // Later sends and reply-mode checks use the new topic. Reply state and typed text are kept.
    this.userPartTopic = userPartTopic;
  }

}

/*
 * Shows one or more pictures described by the incoming message body in a swipeable pager, and lets
 * the user save the current one either to the album through a download service or through a
 * callback supplied in the message body. doOnCreate builds the file list and adapter, and
 * instantiateItem builds each page. Each page is tagged with its own token object; destroyItem
 * clears that tag, so every load callback and click handler compares the token first and ignores
 * work that arrives for a page already torn down. Download receivers are collected in dlReceivers
 * so onDestroy can unregister any that have not finished.
 */
package com.zentevio.mobile.commons.activity.local;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.library.base.ZentevioEnv;
import com.zentevio.mobile.library.component.photoview.PhotoViewAttacher;
import com.zentevio.mobile.platform.IntentUtil;
import com.zentevio.mobile.util.image.PicShowUtil;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示并下载图片
 */
public class PicDownloadLocalActivity extends BaseLocalActivity {
    private static final String TAG = PicDownloadLocalActivity.class.getSimpleName();

    /**
     * Action of the local broadcast that each live page listens for; on receipt the page hides its
     * header bar.
     */
    static final String NOTIFY_HIDE_HEADER = "com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity.NOTIFY_HIDE_HEADER";

    /**
     * Kept for the whole activity because the save-to-gcd button later looks up and calls the
     * save2GcdCb function stored in it.
     */
    protected JSONObject messageBody;

    /**
     * One JSON object per page, read by pager position; each entry's url is loaded and its
     * optional name is shown as the title.
     */
    private JSONArray files = null;

    private GViewPager viewPager = null;

    /**
     * When true, tapping the image hides the header instead of showing it, so the save buttons
     * never appear.
     */
    private boolean notShowDownload;

    /**
     * Global receivers waiting for download broadcasts; each removes itself once its download
     * ends, and onDestroy unregisters whatever is left.
     */
    private final Set<BroadcastReceiver> dlReceivers = new HashSet<BroadcastReceiver>();

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
        this.messageBody = messageBody;
        setContentView(R.layout.l_common_pic_download);
        viewPager = (GViewPager) findViewById(R.id.commonPdViewPager);
        // Falls back to a single "file" object when "files" is absent or empty, e.g. a message
        // carrying only "file" yields a pager with one page.
        files = messageBody.optJSONArray("files");
        JSONObject file = messageBody.optJSONObject("file");
        if (files == null || files.length() == 0) { // 如果files为空，将file放入files
            files = new JSONArray();
            files.put(file);
        }
        // optInt defaults to 0, so a message without "current" opens on the first page.
        int current = messageBody.optInt("current");

        notShowDownload = messageBody.optBoolean("notShowDownload", false);

        SamplePagerAdapter adapter = new SamplePagerAdapter();
        // Keeps one page on each side alive; pages further away go through destroyItem, which
        // recycles their bitmaps.
        viewPager.setOffscreenPageLimit(1); // 设置左右所缓存view个数
        viewPager.setAdapter(adapter);
        // false jumps straight to the requested page without a scroll animation.
        viewPager.setCurrentItem(current, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestory");
        // Detaches the adapter before unregistering receivers, so the pager can release its pages.
        viewPager.setAdapter(null);
        // Only receivers whose download never reported completion are still in the set; finished
        // ones already unregistered themselves.
        for (BroadcastReceiver receiver : dlReceivers) {
            unregisterReceiver(receiver);
        }
        dlReceivers.clear();
    }

    @Override
    public void onBackPressed() {
        // Detaches the adapter before the default back handling finishes the activity.
        viewPager.setAdapter(null);
        super.onBackPressed();
    }

    /**
     * Builds a name of 16 random lowercase letters or digits plus ".jpg", used when a file entry
     * has no usable name.
     */
    private String genPicFileName() {
        return RandomStringUtils.random(16, "abcdefghijklmnopqrstuvwxyz1234567890") + ".jpg";
    }

    /**
     * Supplies one page per entry in files; each page is the inflated view itself, which
     * isViewFromObject relies on.
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return files.length();
        }

        @Override
        public View instantiateItem(final ViewGroup container, final int position) {
            // Inflated without attaching, because the next step adds it to the container
            // explicitly.
            final View retView = getLayoutInflater().inflate(R.layout.l_common_pic_download_frag, container, false);
            // A fresh object per page: while the page lives its tag equals this token, and after
            // destroyItem sets the tag to null every token check fails.
            final Object token = new Object();
            retView.setTag(token);
            // 先加入到view中
            container.addView(retView);

            final JSONObject file = files.optJSONObject(position);
            // optString returns an empty string when "url" is missing, and that string is still
            // passed to the loader.
            String url = file.optString("url");
            // 设置文件名
            if (StringUtils.isNotBlank(file.optString("name"))) {
                // Shows the file's name as the page title when it is not blank; otherwise the
                // title view is removed from the layout.
                gapiFindTextView(R.id.commonFileName, retView).setText(file.optString("name"));
            } else {
                gapiFindTextView(R.id.commonFileName, retView).setVisibility(View.GONE);
            }
            final ImageView imageViewer = (ImageView) retView.findViewById(R.id.imageViewer);
            // 注册隐藏头部的广播接收器
            final LocalBroadcastManager bcm = LocalBroadcastManager.getInstance(PicDownloadLocalActivity.this);
            // The receiver is per page and stored under commonPicDlRecTag, so destroyItem can
            // unregister exactly this page's receiver.
            IntentFilter filter = new IntentFilter(NOTIFY_HIDE_HEADER);
            BroadcastReceiver hideHeaderRec = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    gapiFindViewGroup(R.id.commonPicDlHeader, retView).setVisibility(View.GONE);
                }
            };
            bcm.registerReceiver(hideHeaderRec, filter);
            retView.setTag(R.id.commonPicDlRecTag, hideHeaderRec);

            // 获取图片路径并显示
            PicShowUtil.genPicPath(url, 1388, 1388, 50, PicDownloadLocalActivity.this, new PicShowUtil.PicPathCb() {
                // Created lazily on the first progress callback and shared with progressFin, so
                // each page has at most one progress dialog.
                private AlertDialog dialog = null;
                private ProgressBar myProgressBar = null;

                @Override
                public void progressFin(String filePath) {
                    try {
                        // The page was destroyed while loading: the dialog is closed if one was
                        // opened, and the result is ignored.
                        if (!token.equals(retView.getTag())) {
                            if (dialog != null) {
                                dialog.cancel();
                            }
                            return;
                        }
                        // An empty path means processing failed, so a toast replaces the image.
                        if (!StringUtils.isEmpty(filePath)) {
                            imageViewer.setImageURI(Uri.parse(filePath));
                            // Adds zoom and tap handling to the image; the attacher is stored
                            // under commonPicDlPvTag so destroyItem can clean it up.
                            PhotoViewAttacher pv = new PhotoViewAttacher(imageViewer);
                            pv.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                                @Override
                                public void onViewTap(View view, float x, float y) {
                                    // Tapping reveals the header with the save buttons unless
                                    // downloading is disabled for this message.
                                    if (notShowDownload) { // 不显示保存
                                        gapiFindViewGroup(R.id.commonPicDlHeader, retView).setVisibility(View.GONE);
                                    } else {
                                        gapiFindViewGroup(R.id.commonPicDlHeader, retView).setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            retView.setTag(R.id.commonPicDlPvTag, pv);
                        } else {
                            Toast.makeText(PicDownloadLocalActivity.this, "图片处理出错", Toast.LENGTH_SHORT).show();
                        }
                        // The dialog is closed on both success and failure.
                        if (dialog != null) {
                            dialog.cancel();
                        }
                    } catch (Exception e) {
                        Log.e(getLogTag(), "", e);
                    }
                }

                @Override
                public void progress(long transferred, long total) {
                    try {
                        // Progress for a destroyed page is dropped before any dialog is created.
                        if (!token.equals(retView.getTag())) {
                            return;
                        }
                        // First progress event for this page: builds the themed dialog with a
                        // 0–100 progress bar.
                        if (dialog == null) {
                            dialog = new AlertDialog.Builder(new ContextThemeWrapper(PicDownloadLocalActivity.this,
                                    R.style.AlertDialogCustom)).create();
                            RelativeLayout confirm = (RelativeLayout) getLayoutInflater().inflate(
                                    R.layout.l_common_progress, null);
                            dialog.setView(confirm, 0, 0, 0, 0);
                            dialog.show();
                            myProgressBar = (ProgressBar) dialog.findViewById(R.id.commonProgressBar);
                            myProgressBar.setMax(100);
                            myProgressBar.setProgress(0);
                        }
                        // Neighbouring pages also load in the background, so the dialog is shown
                        // only while its page is the current one; e.g. page 2 loading while page 1
                        // is visible keeps its dialog hidden.
                        if (position == viewPager.getCurrentItem()) {
                            dialog.show();
                        } else {
                            dialog.hide();
                        }
                        // Computes a percentage in long arithmetic to avoid int overflow on large
                        // sizes, e.g. 512 of 2048 bytes gives 25.
                        myProgressBar.setProgress((int) ((100L * transferred) / total));
                    } catch (Exception e) {
                        Log.e(getLogTag(), "", e);
                    }
                }
            });

            retView.findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicks on a destroyed page do nothing.
                    if (!token.equals(retView.getTag())) {
                        return;
                    }
                    gapiProcClose();
                }
            });

            retView.findViewById(R.id.btn_save_to_gcd).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!token.equals(retView.getTag())) {
                        return;
                    }
                    // The argument carries a "cb" function and the file; cb shows a toast only
                    // when the result object has "ok" set to true.
                    JSONObject p = new JSONObject();
                    gapiSetFuncToJson(p, "cb", new IGcontext.JsonFunc() {

                        @Override
                        public void exe(JSONObject o) {
                            if (o.optBoolean("ok", false)) {
                                Toast toast = Toast.makeText(PicDownloadLocalActivity.this, "已保存至一盘", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    });
                    try {
                        p.put("file", file);
                    } catch (JSONException e) {
                        Log.e(getLogTag(), "", e);
                    }
                    // Hands the request to the save2GcdCb function taken from the message body.
                    gapiExeJsonFunc(messageBody, "save2GcdCb", p);
                }
            });

            retView.findViewById(R.id.btn_save_to_album).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!token.equals(retView.getTag())) {
                        return;
                    }
                    try {
                        // getString throws when "url" is missing; the outer catch logs it and no
                        // download starts.
                        String url = file.getString("url");
                        if (StringUtils.isEmpty(url)) {
                            Log.e(getLogTag(), "url is empty!");
                            return;
                        }

                        final String downloadingTag = "downloading";
                        final Button dlBtn = (Button) v;
                        // The button's tag marks a download in progress, so repeated taps are
                        // ignored until the receiver clears it on completion.
                        if (downloadingTag.equals(dlBtn.getTag())) {
                            Log.i(getLogTag(), "downloading alerady!");
                            return;
                        } else {
                            dlBtn.setTag(downloadingTag);
                        }

                        JSONObject dlOptions = new JSONObject();
                        dlOptions.put("operate", "download");

                        String fileName = file.optString("name");
                        // Uses the entry's name when present, otherwise a generated random .jpg
                        // name.
                        if (StringUtils.isBlank(fileName)) {
                            fileName = genPicFileName();
                        }
                        dlOptions.put("name", fileName);
                        dlOptions.put("url", url);

                        // A random id lets this receiver pick out its own broadcasts, because
                        // every download shares the same action.
                        final String downloadId = UUID.randomUUID().toString();
                        dlOptions.put("downloadId", downloadId);
                        // 后台进行文件下载
                        BroadcastReceiver dlReceiver = new BroadcastReceiver() {

                            @Override
                            public void onReceive(Context context, Intent intent) {
                                String downloadCtxStr = intent.getStringExtra("downloadCtx");
                                // Broadcasts without a download context are ignored.
                                if (StringUtils.isEmpty(downloadCtxStr)) {
                                    return;
                                }
                                try {
                                    JSONObject downloadCtx = new JSONObject(downloadCtxStr);
                                    String did = downloadCtx.getString("downloadId");

                                    if (!downloadId.equals(did)) // 不是当前下载感知器内容广播，直接退出
                                        return;

                                    // A state of 0 means the download is still running, so the
                                    // receiver stays registered; any other value ends it.
                                    int state = downloadCtx.getInt("state");
                                    if (state != 0) { // 下载已结束
                                        // If a file named finalName exists in the public Pictures
                                        // directory, the toast shows its full path; otherwise it
                                        // shows a generic album message.
                                        File dir = ZentevioEnv.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                                        File finalFile = new File(dir, downloadCtx.optString("finalName"));
                                        String text;
                                        if (finalFile.exists()) {
                                            text = "已存储到目录：" + finalFile.getAbsolutePath();
                                        } else {
                                            text = "已存储到相册";
                                        }
                                        Toast toast = Toast.makeText(PicDownloadLocalActivity.this, text,
                                                Toast.LENGTH_LONG);
                                        toast.show();

                                        // Unregisters and drops itself from dlReceivers so
                                        // onDestroy does not unregister it a second time.
                                        unregisterReceiver(this);
                                        dlReceivers.remove(this);
                                        // 下载完成，将正在下载标志位删除
                                        dlBtn.setTag(null);
                                    }
                                } catch (JSONException e) {
                                    Log.e(getLogTag(), e.getMessage(), e);
                                }
                            }
                        };

                        IntentFilter filter = new IntentFilter();
                        filter.addAction("com.zentevio.mobile.fileDownloadProcess");
                        // Registered globally with a permission, so only broadcasters holding that
                        // permission can deliver progress to it.
                        registerReceiver(dlReceiver, filter, "com.zentevio.mobile.permission.gleasyapp", null);
                        dlReceivers.add(dlReceiver);
                        // The service receives the options operate, name, url and downloadId; the
                        // downloadId is the one the receiver above matches against.
                        startService(IntentUtil.genDownloadServiceIntent(dlOptions));
                    } catch (Exception e) {
                        Log.e(getLogTag(), "", e);
                    }
                }
            });

            // Without a save2GcdCb function in the message body the button is hidden but keeps its
            // layout space.
            if (!gapiIsJsonFunc(messageBody, "save2GcdCb")) {
                retView.findViewById(R.id.btn_save_to_gcd).setVisibility(View.INVISIBLE);
            }
            return retView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((View) object).setTag(null);
            // 回收bitmap
            PhotoViewAttacher pv = (PhotoViewAttacher) ((View) object).getTag(R.id.commonPicDlPvTag);
            // Releases the zoom attacher stored when the image finished loading; pages that never
            // loaded have none.
            if (pv != null) {
                pv.cleanup();
            }

            // Recycles the page's bitmap directly instead of waiting for garbage collection; the
            // cast assumes the image view holds a BitmapDrawable.
            ImageView imageViewer = (ImageView) ((ViewGroup) object).findViewById(R.id.imageViewer);
            BitmapDrawable drawable = (BitmapDrawable) imageViewer.getDrawable();
            if (drawable != null) {
                if (drawable.getBitmap() != null) {
                    drawable.getBitmap().recycle();
                    Log.i(getLogTag(), "destroyItem and recycle");
                }
            }
            // 依次删除内部组件
            ((ViewGroup) object).removeAllViews();

            // Child views are removed first, then the page itself is detached from the pager.
            container.removeView((View) object);

            // 将BroadcastReceiver清除
            LocalBroadcastManager bcm = LocalBroadcastManager.getInstance(PicDownloadLocalActivity.this);
            // Unregisters the hide-header receiver this page registered in instantiateItem.
            bcm.unregisterReceiver((BroadcastReceiver) ((View) object).getTag(R.id.commonPicDlRecTag));

            // 尝试强制垃圾回收
            System.gc();
            // Logged after the page's resources have been released.
            Log.i(getLogTag(), "destroyItem");
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

    }
}

/*
 * Takes an attendance photo through the camera app, shows a scaled preview, and signs in or out by
 * uploading that photo with the current coordinates. A location client feeds one listener, and the
 * mSigning flag decides what each fix does: normally it only updates the address label, but after
 * confirm is pressed it triggers compression and a multipart upload. Control runs from gotoCamera
 * to onActivityResult (preview plus a location request), then confirm, the listener, the upload
 * callbacks, and finally the result dialog. The host activity must be a BaseActivity that
 * implements ISignData. setSheetId and setSignType should be called before confirm, because their
 * values go into the upload.
 */
package com.zentevio.mobile.attendance.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zentevio.mobile.attendance.BaseActivity;
import com.zentevio.mobile.attendance.KqConstants;
import com.zentevio.mobile.attendance.R;
import com.zentevio.mobile.attendance.activity.local.AttendanceSignActivity;
import com.zentevio.mobile.attendance.common.CommonFunc;
import com.zentevio.mobile.attendance.interfaces.ISignData;
import com.zentevio.mobile.attendance.listener.GLocationListener;
import com.zentevio.mobile.library.base.ZentevioEnv;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.image.PicShowUtil;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.util.HttpClient;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

public class PhotoFragment extends Fragment {
    /**
     * Request code that onActivityResult matches to recognise the camera's return.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    private View mRoot;
    private ImageView mImageView;
    /**
     * Preview decoded from the scaled copy; the previous one is recycled before each replacement
     * and again in onDestroy.
     */
    private Bitmap bitMap;
    private TextView mLocationTextView;
    private Button mRetakeBtn;
    private Button mConfirmBtn;
    /**
     * Sent as "sheetId"; stays 0 unless setSheetId is called.
     */
    private long mSheetId = 0;
    /**
     * Path the camera was told to write to, kept in saved state so it survives the activity being
     * recreated while the camera app is in front.
     */
    private String mCurrentPhotoPath;// 图片路径
    /**
     * Set only after the file is seen to exist at mCurrentPhotoPath; the upload and preview read
     * from this path.
     */
    private String mExistPhotoPath;//当前拍好的图片路径
    private BaseActivity mActivity;
    private ISignData mIData;
    /**
     * Sent as "inOrOut" and passed to AttendanceSignActivity to build the dialog title and result
     * text.
     */
    private int mInOrOut = 0;// 是签入还是签出
    /**
     * True from the confirm click until the upload ends or the file is missing; it switches the
     * location listener from labelling to uploading.
     */
    private boolean mSigning = false;
    public LocationClient mLocationClient = null;//定位服务
    public GLocationListener mLocationListener;//定位监听

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target path, so onActivityResult can still find the file after
        // recreation.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mLocationListener = new GLocationListener(getActivity());
        // The host must be a BaseActivity that also implements ISignData, or these casts throw
        // ClassCastException.
        mActivity = (BaseActivity) getActivity();
        mIData = (ISignData) mActivity;
        // The layout's root must be a LinearLayout for this cast.
        mRoot = (LinearLayout) inflater.inflate(R.layout.l_attendance_photo, container, false);
        mImageView = (ImageView) mRoot.findViewById(R.id.attImage);
        mLocationTextView = (TextView) mRoot.findViewById(R.id.locationText);
        mRetakeBtn = (Button) mRoot.findViewById(R.id.retakeBtn);
        mConfirmBtn = (Button) mRoot.findViewById(R.id.confirmBtn);

        mLocationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks again while the client is running and no sign is in progress; the label
                // shows the requesting text until the listener replaces it.
                if (!mSigning && mLocationClient != null && mLocationClient.isStarted()) {
                    mLocationTextView.setText(getString(R.string.location_requesting));
                    mLocationClient.requestLocation();
                }
            }
        });
        mRetakeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both paths and launches the camera again, replacing the current photo.
                gotoCamera();
            }
        });
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before requesting a location so the fix is routed to the upload branch. Both
                // buttons stay disabled until the result dialog is dismissed or the sign fails.
                mSigning = true;
                mConfirmBtn.setEnabled(false);
                mConfirmBtn.setText(getString(R.string.sign_being));
                mRetakeBtn.setEnabled(false);
                // The client is created further down this method, so it exists before any click
                // can arrive. The fix this triggers is handled in onLocation.
                mLocationClient.requestLocation();
            }
        });
        //定位
        mLocationClient = new LocationClient(getActivity());
        mLocationClient.setAK("YOUR_BAIDU_LOCATION_AK");
        mLocationClient.registerLocationListener(mLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(100);
        // Cache disabled so each request returns a fresh fix rather than a stored one.
        option.disableCache(true);
        mLocationClient.setLocOption(option);
        // The label click checks isStarted before asking again; the other requestLocation calls
        // rely on this start.
        mLocationClient.start();
        mLocationListener.setLocationListener(new GLocationListener.LocationListener() {
            @Override
            public void onLocation(double longitude, double latitude, String address) {
                // While signing, the fix supplies the upload's coordinates; otherwise it only
                // refreshes the address label.
                if(mSigning){
                    final Map<String,Object> param = new HashMap<String, Object>();
                    param.put("sheetId", mSheetId);
                    param.put("lng", longitude);
                    param.put("lat", latitude);
                    param.put("inOrOut", mInOrOut);
                    // "mobile" is always 1; the photo stream is added later under "is".
                    param.put("mobile", 1);
                    // The progress dialog is shown before compression starts, so it covers both
                    // compression and upload.
                    final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(mActivity,R.style.AlertDialogCustom)).create();
                    RelativeLayout confirm = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.l_common_progress, null);
                    dialog.setView(confirm, 0, 0, 0, 0);
                    dialog.show();
                    TextView textView = (TextView) confirm.findViewById(R.id.commonProgressText);
                    textView.setText(getString(R.string.sign_being));
                    // The bar is looked up through the dialog after show(), once the inflated view
                    // is attached.
                    final ProgressBar myProgressBar = (ProgressBar) dialog.findViewById(R.id.commonProgressBar);
                    myProgressBar.setMax(100);
                    myProgressBar.setProgress(0);
                    // Makes a scaled copy with arguments 1024, 768 and 50 and hands its path to
                    // progressFin; the upload sends that copy, not the original.
                    PicShowUtil.genPicPath(mExistPhotoPath, 1024, 768, 50, mActivity, new PicShowUtil.PicPathCb() {
                        @Override
                        public void progress(long transferred, long total) {

                        }

                        @Override
                        public void progressFin(String filePath) {
                            try {
                                File file=new File(filePath);
                                // The open stream goes into the same map, so it is posted as a
                                // multipart part next to the plain fields.
                                param.put("is", new FileInputStream(file));
                                HcFactory.getGlobalHc().postMultiPartAsyn(KqConstants.URL_ATTENDANCE_SIGN,
                                        param, new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
                                }, new HttpClient.UploadListenter<Map<String, Object>>() {
                                    @Override
                                    public void start(HttpPost httpPost) {
                                    }
                                    @Override
                                    public void transferred(HttpPost httpPost, int percent) {
                                        // Upload percent, 0 to 100, drives the bar set up with max
                                        // 100.
                                        myProgressBar.setProgress(percent);
                                    }
                                    @Override
                                    public void end(HttpPost httpPost, ZentevioRestapiRes<Map<String, Object>> res) {
                                        // Cleared first so later fixes go back to only updating
                                        // the label.
                                        mSigning = false;
                                        myProgressBar.setProgress(100);
                                        dialog.cancel();
                                        // Only status 0 is a done sign. A refusal or a failed upload
                                        // is told, and the photo stays with the buttons back on.
                                        if (res == null || res.getStatus() == null || res.getStatus() != 0) {
                                            Toast.makeText(mActivity, res != null && res.getDescription() != null ? res.getDescription() : "网络异常", Toast.LENGTH_SHORT).show();
                                            mRetakeBtn.setEnabled(true);
                                            mConfirmBtn.setEnabled(true);
                                            mConfirmBtn.setText(getString(R.string.confirm));
                                            return;
                                        }
                                        // Result text is built from whatever address the label
                                        // shows now, plus the sign type.
                                        String alertContent = AttendanceSignActivity.getSignedStr(mLocationTextView.getText().toString(), mInOrOut);
                                        // Buttons stay disabled here; showAlert's confirm handler
                                        // re-enables them.
                                        showAlert(alertContent);
                                    }
                                });
                            } catch (FileNotFoundException e) {
                                Log.d("attendance", "文件不存在："+mCurrentPhotoPath);
                                mSigning = false;
                                dialog.cancel();
                                mRetakeBtn.setEnabled(true);
                                mConfirmBtn.setEnabled(true);
                                mConfirmBtn.setText(getString(R.string.confirm));
                            } catch (Exception e){
                                String detailmsg = "attenance::PhotoActivity::mCurrentPhotoPath"+mCurrentPhotoPath+",filePath:"+filePath+",errorInfo:"+e.toString();
                                BaseApplication.getApp().synSendErrEmail("安卓错误报告",detailmsg, e);
                                throw new RuntimeException(detailmsg);
                            }
                        }
                    });
                }else{
                    // An empty address string shows the unknown-address text instead.
                    mLocationTextView.setText(address.equals("")?getString(R.string.location_unkown_address):address);
                }
            }
        });
        return mRoot;
    }

    public void gotoCamera(){
        // Both paths are cleared first, so a failed capture cannot fall back to an earlier photo.
        mCurrentPhotoPath = null;
        mExistPhotoPath = null;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // create a file to save the image
        File mediaFile = getOutputMediaFile();
        // No DCIM directory: the camera is not launched, the fragment hides and the host returns
        // to its unsigned state.
        if (mediaFile == null) {
            CommonFunc.hideFragment(this);
            mIData.setUnSignState();
            return;
        }
        // Passed as EXTRA_OUTPUT, so the camera writes the full image to this file; the returned
        // intent's data is not read.
        Uri fileUri = Uri.fromFile(mediaFile);
        // set the image file name
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // start the image capture Intent
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    private void recycleBitmap(){
        // Guard stops a second recycle call, since bitMap is set to null after the first.
        if(bitMap != null && !bitMap.isRecycled()){
            bitMap.recycle(); //回收bitmap空间
            bitMap = null;
        }
    }

    private File getOutputMediaFile() {
        // Only an existing public DCIM directory is used; it is never created here, and null tells
        // gotoCamera to give up.
        File mediaStorageDir = ZentevioEnv.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        if(!mediaStorageDir.exists()){
            return null;
        }
        // Timestamp has one-second resolution, so two captures in the same second get the same
        // file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.CHINA).format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");
        // Stores the same path as a string for onActivityResult and onSaveInstanceState.
        mCurrentPhotoPath = mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg";
        return mediaFile;
    }

    /**
     * Shows the sign result with the in/out text as its title; only its confirm button finishes
     * the flow.
     */
    private void showAlert(String content){
        new AlertDialog.Builder(mActivity)
                .setTitle(AttendanceSignActivity.getInOrOutStr(mInOrOut))
                .setMessage(content)
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Finishing hides the fragment, restores the button texts and states,
                        // drops both paths and tells the host to reset.
                        CommonFunc.hideFragment(PhotoFragment.this);
                        mRetakeBtn.setEnabled(true);
                        mConfirmBtn.setEnabled(true);
                        mRetakeBtn.setText(getString(R.string.retake));
                        mConfirmBtn.setText(getString(R.string.confirm));
                        mCurrentPhotoPath = null;
                        mExistPhotoPath = null;
                        mIData.resetData();
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; whether a file now exists at mCurrentPhotoPath decides if a
        // photo was taken.
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            File file = new File(mCurrentPhotoPath);
            if(file.isFile() && file.exists()){
                mExistPhotoPath = mCurrentPhotoPath;
            }
            // No photo: the fragment hides and the host is set back to unsigned.
            if(mExistPhotoPath == null){
                CommonFunc.hideFragment(this);
                mIData.setUnSignState();
            }else{
                // A capture from the hidden state brings the fragment back so the preview is
                // visible.
                if (isHidden()) {
                    CommonFunc.showFragment(PhotoFragment.this);
                }
                // Preview copy is scaled with arguments 1024, 1024 and 50. The old bitmap is
                // recycled before the new one is decoded and set.
                PicShowUtil.genPicPath(mExistPhotoPath, 1024, 1024, 50, mActivity, new PicShowUtil.PicPathCb() {
                    @Override
                    public void progress(long transferred, long total) {

                    }

                    @Override
                    public void progressFin(String filePath) {
                        recycleBitmap();
                        bitMap = BitmapFactory.decodeFile(filePath);
                        mImageView.setImageBitmap(bitMap);
                    }
                });
            }
            // Each camera return asks for a fresh fix, so the label shows the address at photo
            // time.
            mLocationClient.requestLocation();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The Long is unboxed on assignment, so passing null throws NullPointerException.
     */
    public void setSheetId(Long sheetId){
        this.mSheetId = sheetId;
    }

    /**
     * Read when the upload parameters and result texts are built, so it must be set before
     * confirm.
     */
    public void setSignType(int inOrOut){
        this.mInOrOut = inOrOut;
    }

    @Override
    public void onDestroyView() {
        // The client is created in onCreateView, so it is stopped here. A recreated view builds a
        // new client and listener.
        mLocationClient.unRegisterLocationListener(mLocationListener);
        mLocationClient.stop();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The preview bitmap outlives the view and is only released when the fragment is
        // destroyed.
        recycleBitmap();
        super.onDestroy();
    }
}

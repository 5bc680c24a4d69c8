/*
 * Takes an attendance photo with the system camera, shows a scaled preview and the current Baidu
 * address, and on confirm uploads the photo with fresh coordinates to sign in or out. doOnCreate
 * wires the buttons, starts a LocationClient and then opens the camera; onActivityResult keeps the
 * photo if its file exists and asks for a location. One location callback does both jobs, chosen
 * by mSigning: when false it only shows the address, when true it compresses the photo and posts
 * it as a multipart request behind a progress dialog. The exit paths pass a ProcParam naming
 * AttendanceSignActivity to gapiSendMsgToProc and then call gapiProcClose.
 */
package com.zentevio.mobile.attendance.activity.local;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zentevio.mobile.attendance.ActivityCounter;
import com.zentevio.mobile.attendance.KqConstants;
import com.zentevio.mobile.attendance.R;
import com.zentevio.mobile.attendance.listener.GLocationListener;
import com.zentevio.mobile.library.base.ZentevioEnv;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.image.PicShowUtil;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.IGcontext;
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

public class PhotoActivity extends GActivity {
	/**
	 * Path the camera was told to write to, set by getOutputMediaFile before each capture; it may
	 * name a file that was never written if the capture was cancelled.
	 */
	private String mCurrentPhotoPath;
	/**
	 * Last capture path whose file was found on return from the camera; null until one exists, and
	 * kept through a cancelled retake so the earlier photo is still the one signed with.
	 */
	private String mExistPhotoPath;

	private Button mConfirmBtn;
	private Button mRetakeBtn;

	/**
	 * Both come from the launching intent (0 when absent) and are sent unchanged as sheetId and
	 * inOrOut; mInOrOut also picks the success alert's title and text.
	 */
	private long mSheetId = 0L;
	private int mInOrOut = 0;

	private TextView mLocationTextView;
	private ImageView mImage;
	private Bitmap bitMap;

	/**
	 * Chooses what the next location fix does: true after confirm means upload, false means only
	 * show the address; set back to false when the upload ends.
	 */
	private boolean mSigning = false;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// Paired with acitivtyDestory in onDestroy.
		ActivityCounter.getInstance().activityAdded();
		setContentView(R.layout.l_attendance_photo);

		this.mInOrOut = this.getIntent().getIntExtra("inOrOut", 0);
		this.mSheetId = this.getIntent().getLongExtra("sheetId", 0L);
		mImage = (ImageView) this.findViewById(R.id.attImage);

		mLocationTextView = (TextView) findViewById(R.id.locationText);
		mRetakeBtn = (Button) findViewById(R.id.retakeBtn);
		mConfirmBtn = (Button) findViewById(R.id.confirmBtn);

		mLocationTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The address text works as a refresh button, but only once the client has been
				// started.
				if (mLocationClient != null && mLocationClient.isStarted()) {
					mLocationTextView.setText(getString(R.string.location_requesting));
					mLocationClient.requestLocation();
				}
			}
		});

		mRetakeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoCamera();
			}
		});

		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The buttons stay disabled so a second tap cannot start a second upload; they
				// come back only when the server refuses or the request fails. The upload itself
				// waits for the fix requested below.
				mSigning = true;
				mConfirmBtn.setEnabled(false);
				mConfirmBtn.setText(getString(R.string.sign_being));
				mRetakeBtn.setEnabled(false);

				mLocationClient.requestLocation();
			}
		});

		// 开启获取地址
		mLocationClient = new LocationClient(getApplicationContext());
		// 设置ak
		mLocationClient.setAK("YOUR_BAIDU_LOCATION_AK");
		// 注册监听函数
		mLocationClient.registerLocationListener(mLocationListener);

		/**
		 * 声明LocationClient类实例并配置定位参数
		 */
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setScanSpan(100);
		option.disableCache(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();

		// mLocationListener is built by its field initializer, so it is already non-null when
		// registered above; this sets the callback that receives longitude, latitude and address.
		mLocationListener.setLocationListener(new GLocationListener.LocationListener() {

			@Override
			public void onLocation(double longitude, double latitude, String address) {

				if (mSigning) {
					// 签到
					final Map<String, Object> param = new HashMap<String, Object>();
					// Request parameters; the photo stream is added under "is" once compression
					// finishes.
					param.put("sheetId", PhotoActivity.this.mSheetId);
					param.put("lng", longitude);
					param.put("lat", latitude);
					param.put("inOrOut", mInOrOut);
					param.put("mobile", 1);

					final AlertDialog dialog = new AlertDialog.Builder(
							new ContextThemeWrapper(
									PhotoActivity.this,
									R.style.AlertDialogCustom)).create();
					RelativeLayout confirm = (RelativeLayout) getLayoutInflater()
							.inflate(R.layout.l_common_progress, null);
					dialog.setView(confirm, 0, 0, 0, 0);
					dialog.show();

					TextView textView = (TextView) confirm
							.findViewById(R.id.commonProgressText);
					textView.setText(getString(R.string.sign_being));

					// Looked up through the dialog after show(); the upload's percentages drive
					// this 0 to 100 bar.
					final ProgressBar myProgressBar = (ProgressBar) dialog
							.findViewById(R.id.commonProgressBar);
					myProgressBar.setMax(100);
					myProgressBar.setProgress(0);

					// Uploads the last photo that really exists, compressed again with the
					// upload's own size and quality arguments rather than reusing the preview
					// file.
					PicShowUtil.genPicPath(mExistPhotoPath, 1024, 768, 50, PhotoActivity.this, new PicShowUtil.PicPathCb() {
						@Override
						public void progressFin(String filePath) {
							try {
								File file = new File(filePath);
								Log.d(getLogTag(), "文件大小：" + file.length());
								param.put("is", new FileInputStream(file));
								HcFactory.getGlobalHc().postMultiPartAsyn(KqConstants.URL_ATTENDANCE_SIGN, param,
										new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
										},
										new HttpClient.UploadListenter<Map<String, Object>>() {
											@Override
											public void start(HttpPost request) {

											}

											@Override
											public void transferred(HttpPost request, int percent) {
												myProgressBar.setProgress(percent);
											}

											@Override
											public void end(HttpPost request, ZentevioRestapiRes<Map<String, Object>> response) {
												// Cleared first so later fixes go back to only
												// updating the address text.
												mSigning = false;
												myProgressBar.setProgress(100);
												dialog.cancel();
												// Only status 0 is a done sign. A refusal or a failed
												// upload is told, and the screen stays with the
												// buttons back on.
												if (response == null || response.getStatus() == null || response.getStatus() != 0) {
													Toast.makeText(PhotoActivity.this, response != null && response.getDescription() != null ? response.getDescription() : "网络异常", Toast.LENGTH_SHORT).show();
													mRetakeBtn.setEnabled(true);
													mConfirmBtn.setEnabled(true);
													mConfirmBtn.setText(getString(R.string.confirm));
													return;
												}

												// The alert quotes the address shown on screen, not
												// the coordinates that were sent.
												String alertContent = AttendanceSignActivity.getSignedStr(mLocationTextView.getText().toString(), mInOrOut);
												showAlert(alertContent);
											}
										});
							} catch (FileNotFoundException e) {
								Log.d("attendance", "文件不存在：" + mCurrentPhotoPath);
							} catch (Exception e) {
								// Any other failure before the post is queued is mailed as an
								// error report and rethrown with both paths in the message.
								String detailmsg = "attenance::PhotoActivity::mCurrentPhotoPath" + mCurrentPhotoPath + ",filePath:" + filePath + ",errorInfo:" + e.toString();
								BaseApplication.getApp().synSendErrEmail("安卓错误报告", detailmsg, e);
								throw new RuntimeException(detailmsg);
							}
						}

						@Override
						public void progress(long transferred, long total) {

						}
					});
				} else {
					// An empty address shows the unknown-address text instead of a blank line.
					if (address.equals("")) {
						address = getString(R.string.location_unkown_address);
					}
					mLocationTextView.setText(address);
				}
			}
		});

		this.gotoCamera();
	}

	@Override
	protected void onActivityResult(
			int requestCode, int resultCode, Intent data) {
		// 根据拍照前生成的路径判断照片是否存在
		File file = new File(mCurrentPhotoPath);
		// The result code is not checked; the file at mCurrentPhotoPath decides whether a photo
		// was taken.
		if (file.isFile() && file.exists()) {
			System.out.println("photo------------1:");
			mExistPhotoPath = mCurrentPhotoPath;
		}

		if (mExistPhotoPath == null) {
			System.out.println("mExistPhotoPath------------2:");
			IGcontext.ProcParam param = new IGcontext.ProcParam(AttendanceSignActivity.class.getName(), null, null, null);
			this.gapiSendMsgToProc(param);
			this.gapiProcClose();
		} else {
			System.out.println("mExistPhotoPath not null------------3:" + mExistPhotoPath);
			// The preview is decoded from a scaled copy; the previous bitmap is recycled first so
			// two previews are never held together.
			PicShowUtil.genPicPath(mExistPhotoPath, 1024, 1024, 50, PhotoActivity.this, new PicShowUtil.PicPathCb() {
				@Override
				public void progressFin(String filePath) {
					recycleBitmap();
					bitMap = BitmapFactory.decodeFile(filePath);
					mImage.setImageBitmap(bitMap);
				}

				@Override
				public void progress(long transferred, long total) {

				}
			});
		}

		// Requested on every return from the camera; with mSigning false the fix only refreshes
		// the address.
		this.mLocationClient.requestLocation();
	}

	/**
	 * Success dialog titled sign-in or sign-out; its OK button leaves for AttendanceSignActivity
	 * the same way back does.
	 */
	private void showAlert(String content) {
		new AlertDialog.Builder(this)
			.setTitle(AttendanceSignActivity.getInOrOutStr(mInOrOut))
			.setMessage(content)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							IGcontext.ProcParam param = new IGcontext.ProcParam(AttendanceSignActivity.class.getName(), null, null, null);
							PhotoActivity.this.gapiSendMsgToProc(param);
							PhotoActivity.this.gapiProcClose();
						}
					}).show();
		}

	private void gotoCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File mediaFile = getOutputMediaFile();
		if (mediaFile == null) {
			// Without a photo to keep, control goes back to the sign activity.
			if (mExistPhotoPath == null) {
				IGcontext.ProcParam param = new IGcontext.ProcParam(AttendanceSignActivity.class.getName(), null, null, null);
				this.gapiSendMsgToProc(param);
				this.gapiProcClose();
			}
			// With a photo already kept, a retake that cannot get a file simply leaves the screen
			// as it is.
			return;
		}
		Uri fileUri = Uri.fromFile(mediaFile);
		// EXTRA_OUTPUT makes the camera write the full image to this file, which onActivityResult
		// then checks by path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image
															// file name

		startActivityForResult(intent, KqConstants.REQUEST_CODE_CAMERA);
	}

	private void recycleBitmap() {
		if (bitMap != null && !bitMap.isRecycled()) {
			bitMap.recycle();
			bitMap = null;
		}
	}

	private File getOutputMediaFile() {
		File mediaStorageDir = ZentevioEnv.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM);

		// No file when the storage directory does not exist
		if (!mediaStorageDir.exists()){
			return null;
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.CHINA).format(new Date());
		// Names have second resolution (IMG_yyyyMMdd_HHmmss.jpg), so two captures within one
		// second share a name; the fixed Locale keeps the name independent of the device locale.
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ "IMG_" + timeStamp + ".jpg");
		// Stored so onActivityResult can look for the file after the camera returns.
		mCurrentPhotoPath = mediaStorageDir.getPath() + File.separator
				+ "IMG_" + timeStamp + ".jpg";

		return mediaFile;
	}

	@Override
	public void onBackPressed() {
		// Back does not call super; it frees the preview and leaves like the other exits.
		this.recycleBitmap();
		IGcontext.ProcParam param = new IGcontext.ProcParam(AttendanceSignActivity.class.getName(), null, null, null);
		this.gapiSendMsgToProc(param);
		this.gapiProcClose();
	}

	/*----------------------------------------------------
	 * 获取当前地址的接口
	 ----------------------------------------------------*/
	public LocationClient mLocationClient = null;
	public GLocationListener mLocationListener = new GLocationListener(this);

	@Override
	protected void onDestroy() {
		this.recycleBitmap();
		if (mLocationClient != null) {
			// Unregistered and stopped so no further fix reaches this screen after it is
			// destroyed.
			mLocationClient.unRegisterLocationListener(mLocationListener);
			mLocationClient.stop();
		}
		ActivityCounter.getInstance().acitivtyDestory();
		super.onDestroy();
	}
}

package com.zentevio.mobileapp.framework;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.util.AsyncTaskPostExe;

import org.json.JSONObject;

/**
 * Activity-bound process API: launch message, modal and floating loading views, button locks,
 * camera capture, view lookup and closing.
 */
public interface IGproc extends IGcontext{
	/**
	 * 获得当前 process 的 titlebar 高度
	 */
	public int gapiGetTitlebarHeight();

	/**
	 * 获得本次activit启动时的 eventId
	 */
	public String gapiGetInitEventId();

	/**
	 * 获得本次activit启动时的 消息体
	 */
	public JSONObject gapiGetInitMessageBody();

	/**
	 * 给定一个obj, 检测此对象是否被锁定
	 * 如果没有被锁定，将此obj锁定一段时间
	 * 
	 * 主要用于限制按钮连续点击
	 * 
	 * @param obj
	 * @return
	 */
	public boolean gapiLockAndChkBtn(Object obj);

	/**
	 * 清除按钮锁定
	 * 
	 * @param obj
	 */
	public void gapiRemoveLockBtn(Object obj);

	/**
	 * 打开相机，绑定事件
	 * @param reqWidth 目标文件宽度
	 * @param reqHeight 目标文件高度
	 * @param thumbnailCb 缩略图回调
	 * @param finalPhotoCb 最后结果回调
	 * 
	 * 默认生成文件质量为100.
	 */
	public void gapiOpenCamera(Integer reqWidth, Integer reqHeight, AsyncTaskPostExe<Bitmap> thumbnailCb, AsyncTaskPostExe<String> finalPhotoCb);

	/**
	 * 打开相机，绑定事件
	 * @param reqWidth 目标文件宽度
	 * @param reqHeight 目标文件高度
	 * @param qua 目标文件质量
	 * @param thumbnailCb 缩略图回调
	 * @param finalPhotoCb 最后结果回调
	 */

	public void gapiOpenCamera(Integer reqWidth, Integer reqHeight, Integer qua, AsyncTaskPostExe<Bitmap> thumbnailCb, AsyncTaskPostExe<String> finalPhotoCb);

	/*findView*/
	public TextView gapiFindTextView(int id, View v);

	public ImageView gapiFindImageView(int id, View v);

	public Button gapiFindButton(int id, View v);

	public EditText gapiFindEditText(int id, View v);

	public ViewGroup gapiFindViewGroup(int id, View v);


	public ImageButton gapiFindImageButton(int id, View v);


	/**
	 * A null view means the currently focused view.
	 */
	public void hideInputMethod(View edit);

	/**
	 * A non-null view gets focus first. The keyboard is toggled, not forced open.
	 */
	public void showInputMethod(View edit);

	/* 阻塞提示窗口,模态窗口,在窗口关闭之前禁止一切操作*/
	public void gapiShowLoadingAlert(String tag);

	/**
	 * The listener and tap-outside cancel apply only when the dialog is first created.
	 */
	public void gapiShowLoadingAlert(String tag,
			DialogInterface.OnCancelListener cancelLsn);

	/**
	 * The dialog closes only after every tag shown has been hidden.
	 */
	public void gapiHideLoadingAlert(String tag);

	/**
	 * 不阻塞,浮于所有层级之上显示提示界面
	 * 
	 * @param alertView 为null时默认为loading
	 */
	public void gapiShowNonblockLoading(View alertView);

	/**
	 * Hides the overlay and removes all its child views.
	 */
	public void gapiHideNonblockLoading();

	/**
	 * Runs now if the activity has started, otherwise queues the task until it starts.
	 */
	public void gapiRunInForeground(BaseRunnalble baseRunnalble);

	/**
	 * Chooses close animations that reverse the animation the activity was launched with.
	 */
	public void gapiProcClose();

	/**
	 * Arguments are animation field names resolved by reflection, not resource ids.
	 */
	public void gapiProcCloseSetAnim(String enterAnimStr, String exitAnimStr);

}

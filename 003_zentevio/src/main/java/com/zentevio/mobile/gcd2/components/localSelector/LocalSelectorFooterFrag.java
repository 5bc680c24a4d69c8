/*
 * Bottom action bar of the local file selector, which runs in one of two modes chosen from its
 * fragment arguments. In upload mode it shows a confirm button and a destination folder button; in
 * attachment mode it shows a choose button and a cancel button. The host activity must implement
 * the listener interface declared at the end, and the bar forwards confirm and choose clicks to
 * it. The destination button opens a folder selector through a gapi message, and the reply
 * replaces the stored folder and its label. The host calls refresh(size) to keep the visible
 * button's count up to date.
 */
package com.zentevio.mobile.gcd2.components.localSelector;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.gcd2.activity.GcdSelectorActivity;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地文件选择器底部操作条
 *
 */
public class LocalSelectorFooterFrag extends BaseFragment {

	public static final String TAG = LocalSelectorFooterFrag.class.getSimpleName();

	/**
	 * Argument key: true switches the bar to attachment-choosing mode, and a missing key reads as
	 * false, which means upload mode.
	 */
	public static final String ARG_CHOOSE_FILE_AS_ADD_ON = "chooseAsAddOn";

	public static final String ARG_KIND = "kind";

	/**
	 * Argument key whose value is the destination folder as JSON text; initComponents parses it
	 * with Gson into folder.
	 */
	public static final String ARG_FOLDER_IN_JSONOBJECT = "folderStr";

	private Bundle params = null;

	private boolean 				chooseAsAddOn = false;

	private String kind = null;

	/**
	 * Set in onAttach from the host activity; it receives the confirm and choose clicks.
	 */
	protected onLocalSelectorFooterOptSelectedListener parentActivity 	= null;

	private RelativeLayout layout 					= null;

	private Button confirmBtn						= null;

	private Button destinationBtn					= null;

	private View toTextView							= null;

	private Button chooseBtn						= null;

	private Button cancelBtn						= null;

	/**
	 * Current upload destination. When it is null, confirm only shows a toast and the destination
	 * label shows the cabinet title.
	 */
	private File folder 							= null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement the interface, the error is logged and rethrown,
			// so attaching to the wrong host fails at once instead of failing on the first click.
			parentActivity = (onLocalSelectorFooterOptSelectedListener) activity;
		} catch (ClassCastException e) {
			Log.e(getLogTag(), activity.toString() + " must implement onLocalSelectorFooterOptSelectedListener");
			throw new ClassCastException(activity.toString()
					+ " must implement onLocalSelectorFooterOptSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// initComponents has to run before configEvent, because the listeners are attached to the
		// buttons it looks up.
		View v = initComponents(inflater);
		configEvent();
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Relabels whichever button the current mode shows: a size of zero or less gives the plain
	 * label, and a size of 3 puts 3 into the format string. It must not be called before
	 * onCreateView, because the buttons are still null until then.
	 */
	public void refresh(int size) {
		if (!chooseAsAddOn) {
			if (size <= 0) {
				confirmBtn.setText(getString(R.string.gcd2_localSelector_upload_confirm));
			}
			else {
				confirmBtn.setText(String.format(getString(R.string.gcd2_localSelector_upload_confirm_with_size), size));
			}
		}
		else {
			if (size <= 0) {
				chooseBtn.setText(getString(R.string.gcd2_localSelector_confirm));
			}
			else {
				chooseBtn.setText(String.format(getString(R.string.gcd2_localSelector_confirm_selected_attachment), size));
			}
		}
	}

	public File getFolder(){
		return folder;
	}

	private View initComponents(LayoutInflater inflater) {
		layout = (RelativeLayout) inflater.inflate(R.layout.l_gcd2_local_selector_footer, null);
		confirmBtn 		= (Button) layout.findViewById(R.id.gcd2LocalSelectorFooterBtnConfirm);
		destinationBtn 	= (Button) layout.findViewById(R.id.gcd2LocalSelectorFooterBtnDestination);
		toTextView 		= layout.findViewById(R.id.gcd2LocalSelectorFooterTo);
		chooseBtn 		= (Button) layout.findViewById(R.id.gcd2LocalSelectorFooterBtnChoose);
		cancelBtn 		= (Button) layout.findViewById(R.id.gcd2LocalSelectorFooterBtnCancel);
		// Without arguments the bar stays in upload mode with no folder and a null kind.
		if (this.getArguments() != null) {
			params = this.getArguments();
			if(params.getString(ARG_FOLDER_IN_JSONOBJECT) != null) {
				folder = MobileJsonUtil.getGson().fromJson(params.getString(ARG_FOLDER_IN_JSONOBJECT), new TypeToken<File>(){}.getType());
			}
			chooseAsAddOn = params.getBoolean(ARG_CHOOSE_FILE_AS_ADD_ON);
			kind = params.getString(ARG_KIND);
		}
		if (!chooseAsAddOn) {
			confirmBtn.setVisibility(View.VISIBLE);
			destinationBtn.setVisibility(View.VISIBLE);
			toTextView.setVisibility(View.VISIBLE);
			chooseBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
			confirmBtn.setText(getString(R.string.gcd2_localSelector_upload_confirm));
			// The label reflects the parsed argument folder, or the cabinet root title if no
			// folder was passed.
			if (folder != null) {
				destinationBtn.setText(" " + folder.getName());
			}
			else {
				destinationBtn.setText(" " + getString(R.string.gcd2TitleNetDiskCabinet));
			}
		}
		else {
			confirmBtn.setVisibility(View.GONE);
			destinationBtn.setVisibility(View.GONE);
			toTextView.setVisibility(View.GONE);
			chooseBtn.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.VISIBLE);
			chooseBtn.setText(getString(R.string.gcd2_localSelector_confirm));
		}
		return layout;
	}

	private void configEvent() {
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An upload needs a destination, either from the arguments or picked through
				// destinationBtn; without one the host is not called.
				if(folder!=null){
					parentActivity.doUploadConfirm();
				}else{
					Toast.makeText(getActivity(), R.string.gcd2_localSelector_current_folder_is_not_valid, Toast.LENGTH_SHORT).show();
				}
			}
		});
		destinationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Builds the folder selector request: folder-only listing, a new-folder option,
				// select mode, and shared files hidden. It starts from the current folder, or from
				// the super root when there is none.
				JSONObject msgBodyJO = new JSONObject();
				try {
					msgBodyJO.put("selectorType", GcdFileListFrag.SelectorType.FOLDER.getType());
					msgBodyJO.put("showNewFolder", 1);
					msgBodyJO.put("mode", "select");
					msgBodyJO.put("hideSharedFiles", true);
					if(folder!=null){
						msgBodyJO.put("folderJO", folder.toJSONObject());
					}else{
						msgBodyJO.put("superRoot",true);
					}
					msgBodyJO.put("kind", kind);
					// called back with the folder chosen in the selector
					getLocalActivity().gapiSetFuncToJson(msgBodyJO, "select", new IGcontext.JsonFunc(){
						@Override
						public void exe(JSONObject jo) {
							// Replies without a "folder" object are ignored. Otherwise the chosen
							// folder replaces the old one, so the next confirm uploads there.
							if(jo!=null && jo.optJSONObject("folder")!=null ){
								File tempFolder = MobileJsonUtil.getGson().fromJson(jo.optJSONObject("folder").toString(), new TypeToken<File>(){}.getType());
								folder = tempFolder;
								destinationBtn.setText(" " + tempFolder.getName());
							}
						}});
				} catch (JSONException e1) {
					// A JSON error is only logged, and the request below is still sent with
					// whatever fields were already put.
					Log.e(getLogTag(), e1.getMessage());
				}
				IGcontext.ProcParam proc = new IGcontext.ProcParam(GcdSelectorActivity.class.getName(),
							null, msgBodyJO, null, null);
				// Opens GcdSelectorActivity as a pop-up process that carries the request body.
				getLocalActivity().gapiSendMsgToProcPop(proc);
			}
		});
		chooseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				parentActivity.doChooseConfirm();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the whole selector process, not just this fragment.
				getLocalActivity().gapiProcClose();
			}
		});
	}

	/**
	 * Contract the host activity implements: doUploadConfirm is called by confirm and
	 * doChooseConfirm by choose. getSelectedNum is not called in this file.
	 */
	public interface onLocalSelectorFooterOptSelectedListener {
		public void doUploadConfirm();
		public void doChooseConfirm();
		public int getSelectedNum();
	}
}

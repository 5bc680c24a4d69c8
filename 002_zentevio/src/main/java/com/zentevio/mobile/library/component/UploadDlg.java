/*
 * Builds a bottom action sheet for choosing files to upload, with buttons for the remote selector,
 * local files, local documents, album pictures and the camera. Each picker button puts options in
 * a JSON message together with a "select" callback, sends it to the matching proc activity and
 * dismisses the sheet. The chosen files come back later as JSON, are turned into GcdFile or
 * LocalFile lists and are handed to the callback set for that button. Callbacks are read only when
 * a result arrives, so they can be set with the chained setters any time before then. Instances
 * are made through create, which also registers the three selector contexts with GprocRoster if
 * they are absent.
 */
package com.zentevio.mobile.library.component;

import android.app.Dialog;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zentevio.mobile.library.base.R;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.GprocRoster;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadDlg {
	
	private String getLogTag() {
		return "zentevio:" + UploadDlg.class.getSimpleName();
	}
	
	private Dialog alertDialog = null;
	private RelativeLayout actionsheet = null;
	private GActivity gActivity = null;
	
	private UploadGcdCb uploadGcdCb = null;
	private UploadLocalCb uploadLocalCb = null;
	private UploadLocalCb uploadDocCb = null;
	private UploadLocalCb uploadPicCb = null;
	private UploadLocalCb uploadCameraCb = null;
	
	private boolean takeImageOnly;
	
	/**
	 * Without the flag the remote selector is not limited to images.
	 */
	private UploadDlg(final GActivity context) {
		this(context, false);
	}
	
	private UploadDlg(final GActivity context, boolean takeImageOnly) {
		
		// Read only when the remote-selector button is tapped, and sent there as "takeImageOnly".
		this.takeImageOnly = takeImageOnly;
		
		// register proc contexts
		String zentevioPkg = "com.zentevio.mobile";
		String gcdSelectorActivity = "com.zentevio.mobile.gcd2.activity.GcdSelectorActivity";
		String localSelector = "com.zentevio.mobile.gcd2.activity.LocalSelectorActivity";
		String albumBrowserLocalActivity = "com.zentevio.mobile.commons.activity.local.AlbumBrowserLocalActivity";
		
		// gcd selector activity
		GprocRoster.GprocCtx gcdSelectorp = GprocRoster.getInstance().getCtx(gcdSelectorActivity);
		// Each context is added only when getCtx returns null, so building a second UploadDlg does
		// not register the same context again.
		if (gcdSelectorp == null) {
			GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(gcdSelectorActivity,
					gcdSelectorActivity, "", zentevioPkg));
		}
		
		// local selector activity
		GprocRoster.GprocCtx localSelectp = GprocRoster.getInstance().getCtx(localSelector);
		if (localSelectp == null) {
			GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(localSelector,
					localSelector, "", zentevioPkg));
		}

		// album browser activity
		GprocRoster.GprocCtx albumBrowserLocalActivityCtx = 
				GprocRoster.getInstance().getCtx(albumBrowserLocalActivity);
		if (albumBrowserLocalActivityCtx == null) {
			GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(albumBrowserLocalActivity,
					albumBrowserLocalActivity, "", zentevioPkg));
		}
		
		gActivity = context;
		
		// The custom theme, transparent window background and bottom gravity together make the
		// dialog look like a sheet sliding up from the bottom.
		Dialog dialog = new Dialog(new ContextThemeWrapper(context, com.zentevio.mobile.library.base.R.style.AlertDialogCustom));
		Window dialog_win = dialog.getWindow();
		dialog_win.setBackgroundDrawableResource(android.R.color.transparent);
		dialog_win.setGravity(Gravity.BOTTOM); // displays dialog at the bottom of the screen
		dialog_win.setWindowAnimations(R.style.actionsheetAnimation); // action sheet animation
		
		actionsheet = (RelativeLayout) gActivity.getLayoutInflater().inflate(R.layout.l_upload_actionsheet, null);
		
		alertDialog = dialog;
		// The content is set before the window layout, which then uses -1 (MATCH_PARENT) for the
		// width and -2 (WRAP_CONTENT) for the height.
		alertDialog.setContentView(actionsheet);
		
		// make dialog full width
		dialog_win.setLayout(-1, -2);
		
		// The buttons are looked up inside the inflated actionsheet view rather than the
		// activity's own layout.
		Button uploadGcd = gActivity.gapiFindButton(R.id.uiUploadGcd, actionsheet);
		Button uploadLocal = gActivity.gapiFindButton(R.id.uiUploadLocal, actionsheet);
		Button uploadDoc = gActivity.gapiFindButton(R.id.uiUploadDoc, actionsheet);
		Button uploadPic = gActivity.gapiFindButton(R.id.uiUploadPic, actionsheet);
		Button uploadCamera = gActivity.gapiFindButton(R.id.uiUploadCamera, actionsheet);
		Button uploadCancel = gActivity.gapiFindButton(R.id.uiUploadCancel, actionsheet);
		
		uploadGcd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Any exception from building or sending the message is logged, and the sheet is
				// dismissed either way.
				try {
					String pname = "com.zentevio.mobile.gcd2.activity.GcdSelectorActivity";
					JSONObject messageBody = new JSONObject();
					messageBody.put("selectorType", "file");
					messageBody.put("autoFlush", true);
					messageBody.put("takeImageOnly", UploadDlg.this.takeImageOnly);
					
					// set up callback
					gActivity.gapiSetFuncToJson(messageBody, "select", new IGcontext.JsonFunc() {
						@Override
						public void exe(JSONObject selectRet) {
							// No callback runs if the result is null or has no "selectedFiles"
							// array; an empty array gives an empty list to uploadGcdCb.
							if (null != selectRet) {
								JSONArray jSelectGcds = 
										selectRet.optJSONArray("selectedFiles");
								if (null != jSelectGcds) {
									TypeToken<List<JsonObject>> typeToken = 
						                    new TypeToken<List<JsonObject>>(){};
									// The array is parsed into generic JsonObjects so that each
									// field can be read and defaulted by hand.
									List<JsonObject> jretGcdFiles = 
											MobileJsonUtil.getGson().fromJson(
													jSelectGcds.toString(), typeToken.getType());
									List<GcdFile> retGcdFiles = new ArrayList<GcdFile>();
									if (null != jretGcdFiles) {
										for (JsonObject jgcd : jretGcdFiles) {
											GcdFile gcdFile = new GcdFile();
											gcdFile.id = jgcd.get("id").getAsLong();
											JsonElement jext = jgcd.get("extension");
											// A missing extension or name becomes an empty string
											// instead of null.
											gcdFile.ext = jext == null ? "" : jext.getAsString();
											JsonElement jname = jgcd.get("name");
											gcdFile.name = jname == null ? "" : jname.getAsString();
											gcdFile.size = jgcd.get("size").getAsLong();
											
											retGcdFiles.add(gcdFile);
										}
									}
									if (uploadGcdCb != null) {
										uploadGcdCb.select(retGcdFiles);
									}
								}
							}
						}
					});
					gActivity.gapiSendMsgToProcPop(new IGcontext.ProcParam(pname, null, messageBody, null, null));
				} catch (Exception e) {
					Log.e(getLogTag(), "", e);
				}
				// The sheet closes as soon as the message is sent; the selection arrives later
				// through the "select" callback.
				alertDialog.dismiss();
			}
		});
		
		uploadLocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String pname = "com.zentevio.mobile.gcd2.activity.LocalSelectorActivity";
					JSONObject messageBody = new JSONObject();
					// The local selector is opened with "all" here and with "doc" for the document
					// button; every other handling step is the same.
					messageBody.put("selType", "all");
					messageBody.put("chooseAsAddOn", true);
					
					// set up callback
					gActivity.gapiSetFuncToJson(messageBody, "select", new IGcontext.JsonFunc() {
						@Override
						public void exe(JSONObject selectRet) {
							if (null != selectRet) {
								JSONArray jfiles = selectRet.optJSONArray("files");
								if (null != jfiles) {
									TypeToken<List<LocalFile>> typeToken = 
						                    new TypeToken<List<LocalFile>>(){};
									// Gson fills LocalFile directly by field name (name, ext,
									// size, fullPath), so a key missing from an element leaves
									// that field null.
									List<LocalFile> localFiles = 
											MobileJsonUtil.getGson().fromJson(
													jfiles.toString(), typeToken.getType());
									if (uploadLocalCb != null) {
										uploadLocalCb.select(localFiles);
									}										
								}
							}
						}
					});
					
					gActivity.gapiSendMsgToProcPop(new IGcontext.ProcParam(pname, null, messageBody, null, null));
				} catch (Exception e) {
					Log.e(getLogTag(), "", e);
				}
				
				alertDialog.dismiss();
			}
		});
		
		uploadDoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String pname = "com.zentevio.mobile.gcd2.activity.LocalSelectorActivity";
					JSONObject messageBody = new JSONObject();
					messageBody.put("selType", "doc");
					messageBody.put("chooseAsAddOn", true);
					
					// set up callback
					gActivity.gapiSetFuncToJson(messageBody, "select", new IGcontext.JsonFunc() {
						@Override
						public void exe(JSONObject selectRet) {
							if (null != selectRet) {
								JSONArray jfiles = selectRet.optJSONArray("files");
								if (null != jfiles) {
									TypeToken<List<LocalFile>> typeToken = 
						                    new TypeToken<List<LocalFile>>(){};
									List<LocalFile> localFiles = 
											MobileJsonUtil.getGson().fromJson(
													jfiles.toString(), typeToken.getType());
									if (uploadDocCb != null) {
										uploadDocCb.select(localFiles);
									}
								}
							}
						}
					});
					gActivity.gapiSendMsgToProcPop(new IGcontext.ProcParam(pname, null, messageBody, null, null));
				} catch (Exception e) {
					Log.e(getLogTag(), "", e);
				}
				
				alertDialog.dismiss();
			}
		});
		
		uploadPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				try {
					String pname = "com.zentevio.mobile.commons.activity.local.AlbumBrowserLocalActivity";
					JSONObject messageBody = new JSONObject();
					// The album browser receives the class name of the bottom fragment it should
					// use. Its result is parsed like a local selection but goes to uploadPicCb.
					messageBody.put("bottomCls", 
							"com.zentevio.mobile.commons.fragments.CommonPhotoListBottom");
					
					// set up callback
					gActivity.gapiSetFuncToJson(messageBody, "select", new IGcontext.JsonFunc() {
						@Override
						public void exe(JSONObject selectRet) {
							if (null != selectRet) {
								JSONArray jfiles = selectRet.optJSONArray("files");
								if (null != jfiles) {
									TypeToken<List<LocalFile>> typeToken = 
						                    new TypeToken<List<LocalFile>>(){};
									List<LocalFile> localFiles = 
											MobileJsonUtil.getGson().fromJson(
													jfiles.toString(), typeToken.getType());
									if (uploadPicCb != null) {
										uploadPicCb.select(localFiles);
									}
								}
							}
						}
					});
					
					gActivity.gapiSendMsgToProcPop(new IGcontext.ProcParam(pname, null, messageBody, null, null));
				} catch (Exception e) {
					Log.e(getLogTag(), "", e);
				}
				
				alertDialog.dismiss();
			}
		});
		
		uploadCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera returns a file path, and the LocalFile is filled from that file on
				// disk.
				gActivity.gapiOpenCamera(1024, 1024, 50, null, new AsyncTaskPostExe<String>() {
					@Override
					protected void onPostExecute(String filePath) {
						try {
							File file = new File(filePath);
							LocalFile localFile = new LocalFile();
							localFile.name = file.getName();
							localFile.size = file.length();
							// For example, "photo.jpg" of 2048 bytes gives name "photo.jpg", ext
							// ".jpg" and size 2048.
							localFile.ext = getExt(localFile.name);
							localFile.fullPath = file.getAbsolutePath();
							// The single-item list is built only when a camera callback has been
							// set; otherwise the photo is not passed anywhere.
							if (uploadCameraCb != null) {
								List<LocalFile> localFiles = new ArrayList<LocalFile>();
								localFiles.add(localFile);
								uploadCameraCb.select(localFiles);
							}
						} catch (Exception e) {
							Log.e(getLogTag(), "", e);
						}
					}
				});
				// The sheet is dismissed at once, before the camera result arrives.
				alertDialog.dismiss();
			}
		});
		
		uploadCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dialog is the same object held in alertDialog.
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Returns everything from the first dot on, dot included: "a.tar.gz" gives ".tar.gz",
	 * ".hidden" gives ".hidden", and "README" gives "".
	 */
	private String getExt(String name) {
		String ret = "";
		int idx = name.indexOf('.');
		if (idx != -1) {
			ret = name.substring(idx);
		}
		return ret;
	}
	
	/**
	 * Receives the files picked in the remote selector.
	 */
	public static interface UploadGcdCb {
		public void select(List<GcdFile> gcdFiles);
	}
	
	/**
	 * One interface shared by the local, document, picture and camera buttons, each of which has
	 * its own field.
	 */
	public static interface UploadLocalCb {
		public void select(List<LocalFile> localFiles);
	}
	
	/**
	 * Fields shared by both kinds of picked file; size is a boxed Long, so it can be null when the
	 * parsed data had no size.
	 */
	public static class CommonFile {
		public String name;
		public String ext;
		public Long size;
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getExt() {
			return ext;
		}
		public void setExt(String ext) {
			this.ext = ext;
		}
		public Long getSize() {
			return size;
		}
		public void setSize(Long size) {
			this.size = size;
		}
		@Override
		public String toString() {
			return "CommonFile [name=" + name + ", ext=" + ext + ", size="
					+ size + "]";
		}
	}
	
	/**
	 * A file on the device; the camera path sets fullPath to the absolute path of the captured
	 * file.
	 */
	public static class LocalFile extends CommonFile {
		public String fullPath;

		public String getFullPath() {
			return fullPath;
		}
		public void setFullPath(String fullPath) {
			this.fullPath = fullPath;
		}
		@Override
		public String toString() {
			return "LocalFile [fullPath=" + fullPath + ", name=" + name + ", ext="
					+ ext + ", size=" + size + "]";
		}
	}
	
	/**
	 * A file from the remote selector, identified by the "id" value in its result.
	 */
	public static class GcdFile extends CommonFile {
		public Long id;

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}
		
		@Override
		public String toString() {
			return "GcdFile [id=" + id + ", name=" + name + ", ext=" + ext
					+ ", size=" + size + "]";
		}
	}
	
	/**
	 * Each setter replaces any earlier callback for its button and returns this for chaining;
	 * passing null stops results for that button from being passed on.
	 */
	public UploadDlg setUploadGcdCb(UploadGcdCb uploadGcdCb) {
		this.uploadGcdCb = uploadGcdCb;
		return this;
	}
	
	public UploadDlg setUploadLocalCb(UploadLocalCb uploadLocalCb) {
		this.uploadLocalCb = uploadLocalCb;
		return this;
	}
	
	public UploadDlg setUploadDocCb(UploadLocalCb uploadDocCb) {
		this.uploadDocCb = uploadDocCb;
		return this;
	}
	
	public UploadDlg setUploadPicCb(UploadLocalCb uploadPicCb) {
		this.uploadPicCb = uploadPicCb;
		return this;
	}
	
	public UploadDlg setUploadCameraCb(UploadLocalCb uploadCameraCb) {
		this.uploadCameraCb = uploadCameraCb;
		return this;
	}
	
	/**
	 * The sheet can be shown again after a dismiss, because the dialog and its listeners are kept.
	 */
	public UploadDlg show() {
		alertDialog.show();
		
		return this;
	}
	
	public UploadDlg dismiss() {
		alertDialog.dismiss();
		
		return this;
	}
	
	/**
	 * The constructors are private, so these factories are the only way to build an instance.
	 */
	public static UploadDlg create(GActivity context) {
		return new UploadDlg(context);
	}
	
	public static UploadDlg create(GActivity context, boolean takeImageOnly) {
		return new UploadDlg(context, takeImageOnly);
	}
	
	public Dialog getDialog() {
		return alertDialog;
	}
	
	/**
	 * Hides the button's parent view, so the whole row holding the button disappears and not only
	 * the button itself.
	 */
	public void disableUploadDoc() {
		if (null != alertDialog) {
			ViewGroup vg = (ViewGroup) alertDialog.findViewById(R.id.uiUploadDoc).getParent();
			vg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same as disableUploadDoc, but for the local-file row.
	 */
	public void disableUploadLocal() {
		if (null != alertDialog) {
			ViewGroup vg = (ViewGroup) alertDialog.findViewById(R.id.uiUploadLocal).getParent();
			vg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same as disableUploadDoc, but for the album-picture row.
	 */
	public void disableUploadPic() {
		if (null != alertDialog) {
			ViewGroup vg = (ViewGroup) alertDialog.findViewById(R.id.uiUploadPic).getParent();
			vg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same as disableUploadDoc, but for the camera row.
	 */
	public void disableUploadCamera() {
		if (null != alertDialog) {
			ViewGroup vg = (ViewGroup) alertDialog.findViewById(R.id.uiUploadCamera).getParent();
			vg.setVisibility(View.GONE);
		}
	}
}

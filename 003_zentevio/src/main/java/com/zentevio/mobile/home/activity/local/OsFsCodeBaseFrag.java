/*
 * Shared flow for verification by a sent code; subclasses supply how a code is sent and checked,
 * and the two hint texts. Once the activity exists, it sends a first code. Only when that send
 * succeeds does it bind the views and start a 60-second countdown that disables the resend button.
 * Resend repeats the send. Login checks the typed code and, on success, calls the host activity's
 * valicateSuc, so the host must implement OsFsFragNotify. The countdown runs on a one-thread
 * executor that is shut down when the fragment is destroyed.
 */
package com.zentevio.mobile.home.activity.local;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobileapp.framework.BaseRunnalble;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;

public abstract class OsFsCodeBaseFrag extends OsFsBaseFrag {

	static class ViewHolder {
		public ViewGroup root;
		public Button resend;
		public TextView hint1;
		public TextView hint2;
		public EditText input;
		public Button login;
	}

	private ViewHolder vh = new ViewHolder();
	/**
	 * A single worker thread, so countdown tasks run one after another rather than at the same
	 * time.
	 */
	private ExecutorService excutors = Executors.newFixedThreadPool(1);

	/**
	 * Disables resend, then shows the remaining seconds from 60 down to 1, once per second. After
	 * that it restores the resend label and enables the button. Every view change is posted to the
	 * UI thread, because the loop runs on the worker.
	 */
	private void make60sDisabled() {
		excutors.execute(new BaseRunnalble() {

			@Override
			public void doRun() {
				try {
					OsFsCodeBaseFrag.this.getLocalActivity().runOnUiThread(new Runnable() {
						public void run() {
							OsFsCodeBaseFrag.this.vh.resend.setEnabled(false);
						}
					});
					for (int remain = 60; remain > 0; remain--) {
						final int r = remain;
						OsFsCodeBaseFrag.this.getLocalActivity().runOnUiThread(new Runnable() {
							public void run() {
								OsFsCodeBaseFrag.this.vh.resend.setText(r + "");
							}
						});

						// shutdownNow interrupts this sleep, which throws and ends the loop
						// through the catch below.
						Thread.sleep(1000L);
					}

					OsFsCodeBaseFrag.this.getLocalActivity().runOnUiThread(new Runnable() {
						public void run() {
							OsFsCodeBaseFrag.this.vh.resend.setText(R.string.os_sendAgain);
							OsFsCodeBaseFrag.this.vh.resend.setEnabled(true);
						}
					});
				} catch (Exception e) {
					Log.i(OsFsCodeBaseFrag.this.getLogTag(), "", e);
				}
			}
		});
	}

	protected abstract void codeSend(AsyncTaskPostExe<Void> ok);

	protected abstract String codeHint1();

	protected abstract String codeHint2();
	
	protected abstract void codeValicate(String code, final AsyncTaskPostExe<Void> ok);
	
	/**
	 * Binds views from the root inflated in onCreateView, so it must run after onCreateView; it is
	 * called only from the first send's success callback.
	 */
	private void refresh() {
		this.vh.resend = (Button)this.vh.root.findViewById(R.id.osFsCodeResend);
		this.vh.hint1 = (TextView)this.vh.root.findViewById(R.id.osFsCodeHint1);
		this.vh.hint2 = (TextView)this.vh.root.findViewById(R.id.osFsCodeHint2);
		this.vh.input = (EditText)this.vh.root.findViewById(R.id.osFsCodeInput);
		this.vh.login = (Button)this.vh.root.findViewById(R.id.osFsCodeLogin);
		this.vh.hint1.setText(this.codeHint1());
		this.vh.hint1.setVisibility(View.VISIBLE);
		this.vh.hint2.setText(this.codeHint2());
		this.vh.hint2.setVisibility(View.VISIBLE);
		
		this.vh.resend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// gapiLockAndChkBtn decides whether the tap goes ahead. Only then is a new code
				// requested, and the countdown restarts once the send reports success.
				if (OsFsCodeBaseFrag.this.getLocalActivity().gapiLockAndChkBtn(v)) {
					codeSend(new AsyncTaskPostExe<Void>() {
						@Override
						protected void onPostExecute(Void t) {
							make60sDisabled();
						}
					});
				}
			}
		});
		
		this.vh.login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = OsFsCodeBaseFrag.this.vh.input.getText().toString();
				// A blank code shows a prompt instead of sending a request; the cast below
				// requires the host activity to implement OsFsFragNotify.
				if (StringUtils.isNotBlank(code)) {
					codeValicate(code, new AsyncTaskPostExe<Void>() {
						@Override
						protected void onPostExecute(Void t) {
							((OsFsFragNotify)OsFsCodeBaseFrag.this.getLocalActivity()).valicateSuc();
						}
					});
				} else {
					Toast.makeText(OsFsCodeBaseFrag.this.getLocalActivity(), R.string.os_pleaEnterCode, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.l_os_fs_code_frag, container, false);
		this.vh.root = (ViewGroup)view;
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		this.commonInitHeader();
		// Views are bound only after the first send succeeds, so if it fails the hints are not
		// filled and the buttons get no listeners.
		this.codeSend(new AsyncTaskPostExe<Void>() {
			@Override
			protected void onPostExecute(Void t) {
				OsFsCodeBaseFrag.this.refresh();
				OsFsCodeBaseFrag.this.make60sDisabled();
			}
		});
	}

	@Override
	public void onDestroy() {
		// Interrupts a running countdown so the worker thread stops.
		this.excutors.shutdownNow();
		super.onDestroy();
	}
}

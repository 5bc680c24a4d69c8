/*
 * Demonstrates a horizontal progress bar that a background thread sets to a random value each
 * second and that the left and right D-pad keys move by 10. The thread runs until onDestroy
 * interrupts it.
 */
package com.zentevio.mobile.gcd2.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.zentevio.mobile.activity.BaseLocalTopActivity;

import org.json.JSONObject;

/**
 * 这个是关于ProgressBar的样例
 * 
 */
public class ProgressBarActivitySample extends BaseLocalTopActivity {
	
	private ProgressBar progressBar;
	private Thread progressThread;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody) {
		init();
	}

	private void init(){
		progressBar = new ProgressBar(this,
				null, 
				android.R.attr.progressBarStyleHorizontal);
		setContentView(progressBar);
		//子线程中每秒随机更新一次进度
		progressThread = new Thread(){	
			public void run(){	
				while (true) {	
					// The cast truncates, giving values from 0 to 99.
					int progress = (int)(Math.random()*100);	
					progressBar.setProgress(progress);	
					try{
						Thread.sleep(1000);
					}
					catch(InterruptedException e){
						// onDestroy interrupts the thread, which ends it here.
						return;
					}
				}
			}
		};
		progressThread.start();
	}

	@Override
	protected void onDestroy() {
		if (progressThread != null) {
			progressThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//方向键右键增加进度，方向键左键减少进度
		if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){ 
			int progress = progressBar.getProgress();
			int max = progressBar.getMax();
			// Steps up by 10 and clamps to max. For example, 95 with a max of 100 becomes 105 and
			// then 100.
			if(progress < max){ 
				progress += 10;
			}
			if(progress > max){ 
				progress = max;
			}
			progressBar.setProgress(progress); 
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			int progress = progressBar.getProgress(); 
			// Steps down by 10 and clamps to 0. For example, 5 becomes -5 and then 0.
			if(progress > 0){ 
				progress -= 10;
			}
			if(progress < 0){
				progress = 0;
			}
			progressBar.setProgress(progress);
		}
		// Returns false for every key, so the event is never reported as handled.
		return false;
	}
}

/*
 * Background task that scrolls a ListView to the first row whose adapter id CrmModel reports as
 * located, then clears CrmModel's locate id and type. After a two-second pause, rows are scanned
 * in order and ids of zero or below are skipped.
 */
package com.zentevio.mobile.crm.list;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;

import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobileapp.framework.BaseApplication;

public class Locate extends AsyncTask<Object, Object, Object> {
    @Override
    protected Object doInBackground(Object... objs) {
        try {
            // Anything but a ListView as the first argument ends the task without touching
            // CrmModel.
            if (objs == null || objs.length <= 0 || !(objs[0] instanceof ListView)) {
                return null;
            }
            Log.d("LOCATE", "listview !!!");
            final ListView list = (ListView) objs[0];

            // An interrupt during this pause jumps to the catch, so the locate id and type stay
            // set.
            Thread.sleep(2000);

            for (int i = 0; i < list.getCount(); i++) {
                if (list.getAdapter().getItemId(i) <= 0) {
                    continue;
                }
                if (CrmModel.getInstance().isLocated(list.getAdapter().getItemId(i))) {
                    final int index = i; // 官方说明：内部类只访问only final variable。
                    // setSelection has to run on the main thread; the loop breaks right after
                    // posting, so at most one row is selected.
                    BaseApplication.getApp().runInMain(new BaseApplication.IRunInMain() {
                        @Override
                        protected void exe() {
                            try {
                                list.setSelection(index);
                            } catch (Exception e) {
                                Log.e("LOCATE", e.toString());
                            }
                        }
                    });

                    Log.d("LOCATE", "selection !!!");
                    break;
                }
            }

            CrmModel.getInstance().locate(0l);
            CrmModel.getInstance().locateType(-999);
        } catch (InterruptedException ie) {
            Log.i(getClass().getName(), ie.toString());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
    }

    protected void onProgressUpdate(Object progress) {

    }
}

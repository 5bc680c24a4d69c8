/*
 * Background task that prints an empty line to standard output and returns nothing.
 */
package com.zentevio.mobile.attendance.task;

import android.os.AsyncTask;

public class TestTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        System.out.println("");
        return null;
    }
}

/*
 * Registers screens with the framework's GprocRoster so they can be found by name. Seven
 * attendance activities are keyed by their own class names, plus one commons and one contacts
 * activity named by string, and only those two also pass APPLICATION_PACKAGE_NAME.
 * AttendanceApplication.onCreate calls init once at startup.
 */
package com.zentevio.mobile.attendance;

import com.zentevio.mobile.attendance.activity.local.AttendanceDetailActivity;
import com.zentevio.mobile.attendance.activity.local.AttendanceMineActivity;
import com.zentevio.mobile.attendance.activity.local.AttendancePositionActivity;
import com.zentevio.mobile.attendance.activity.local.AttendancePositionSearchActivity;
import com.zentevio.mobile.attendance.activity.local.AttendanceSettingActivity;
import com.zentevio.mobile.attendance.activity.local.AttendanceSignActivity;
import com.zentevio.mobile.attendance.activity.local.PhotoActivity;
import com.zentevio.mobileapp.framework.GprocRoster;

public class Reg {

    /**
     * Each GprocCtx gets the same fully qualified name twice and an empty third argument. The
     * attendance entries use Class.getName, so a rename shows up at compile time, while the
     * commons and contacts entries at the end are plain strings that no compiler checks, so moving
     * those classes leaves stale names here.
     */
    public static void init() {
        /***
         * local function
         */
        // localfunc of attendance
        GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(
                AttendanceSignActivity.class.getName(), AttendanceSignActivity.class.getName(), ""));
        // To add a screen, register it here in the same form as the others; anything left out
        // cannot be looked up through the roster by its name.
        GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(
                AttendanceMineActivity.class.getName(), AttendanceMineActivity.class.getName(), ""));
        GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(
                AttendancePositionActivity.class.getName(), AttendancePositionActivity.class.getName(), ""));
        GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(
                AttendancePositionSearchActivity.class.getName(), AttendancePositionSearchActivity.class.getName(), ""));
        GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(
                AttendanceSettingActivity.class.getName(), AttendanceSettingActivity.class.getName(), ""));
        GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(
                AttendanceDetailActivity.class.getName(), AttendanceDetailActivity.class.getName(), ""));
        // PhotoActivity sits in the same activity.local package as the attendance screens and is
        // registered the same way. The two entries after it use the four-argument constructor,
        // adding the package name as a fourth argument.
        GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(
                PhotoActivity.class.getName(), PhotoActivity.class.getName(), ""));

        // localfunc of commons
        GprocRoster.getInstance().addGprocCtx(
                new GprocRoster.GprocCtx("com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity",
                        "com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity", "", KqConstants.APPLICATION_PACKAGE_NAME));

        // localfunc of contacts
        GprocRoster.getInstance().addGprocCtx(
                new GprocRoster.GprocCtx("com.zentevio.mobile.contact.activity.local.CardInfoActivity",
                        "com.zentevio.mobile.contact.activity.local.CardInfoActivity", "", KqConstants.APPLICATION_PACKAGE_NAME));
    }

}

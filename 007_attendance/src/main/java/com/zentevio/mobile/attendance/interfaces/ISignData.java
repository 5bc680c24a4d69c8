/*
 * Host callbacks from PhotoFragment: resetData after a finished sign, and setUnSignState when no
 * photo was taken.
 */
package com.zentevio.mobile.attendance.interfaces;

public interface ISignData {
    public void resetData();
    public void setUnSignState();
}

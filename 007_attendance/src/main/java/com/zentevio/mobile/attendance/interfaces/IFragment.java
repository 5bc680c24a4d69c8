/*
 * Visibility controls for a view: plain and sliding show and hide, plus a hidden-state query.
 */
package com.zentevio.mobile.attendance.interfaces;

public interface IFragment {
    public void show();
    public void hide();
    public boolean isHidden();
    public void slideShow();
    public void slideHide();
}

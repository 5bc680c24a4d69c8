package com.zentevio.mobile.calendar.interfaces;

public interface ICallBack {
	void run(Object data);
}

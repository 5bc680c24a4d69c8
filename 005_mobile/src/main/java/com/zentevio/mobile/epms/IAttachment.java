/*
 * Receives upload lifecycle events: start and init get their parameter plus an extra map, while
 * process, error and success get only the matching parameter.
 */
package com.zentevio.mobile.epms;

import com.zentevio.mobile.library.fileupload.ErrorCb;
import com.zentevio.mobile.library.fileupload.InitCb;
import com.zentevio.mobile.library.fileupload.ProcessCb;
import com.zentevio.mobile.library.fileupload.StartCb;
import com.zentevio.mobile.library.fileupload.SuccessCb;

import java.util.Map;

public interface IAttachment
{
	void start(StartCb.StartCbParam param,Map<String,Object> extra);
	void init(InitCb.InitCbParam param,Map<String,Object> extra);
	void process(ProcessCb.ProcessCbParam param);
	void error(ErrorCb.ErrorCbParam param);
	void success(SuccessCb.SuccessCbParam param);
}

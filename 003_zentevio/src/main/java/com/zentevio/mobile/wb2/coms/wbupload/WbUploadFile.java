package com.zentevio.mobile.wb2.coms.wbupload;

public class WbUploadFile {
	/**
	 * Null until the upload is stored or the storage ids return.
	 */
	public Long id;
	public String type; // 目前空串就可以
	public String name; // 文件名
	public String ext; // 扩展名
	public String size; // 文件字节数
	public String fullPath; // 本地文件路径
	public Object selfData; // 与业务相关的数据信息
}

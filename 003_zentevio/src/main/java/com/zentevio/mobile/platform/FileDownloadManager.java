/*
 * Checks whether a recorded download's final file is on disk. It uses DownloadCtxDAO, which must
 * already be initialised, because its getInstance returns null before initInstance runs.
 */
package com.zentevio.mobile.platform;

import java.io.File;

public class FileDownloadManager {

	private FileDownloadManager(){}
	
	private static FileDownloadManager instance;
	
	public synchronized static FileDownloadManager getInstance(){
		if(null==instance){
			instance=new FileDownloadManager();
		}
		return instance;
	}
	
	/**
	 * True only when a record exists for the URL and localDir/finalName is an existing regular
	 * file.
	 */
	public boolean checkDownloadExists(String url){
		DownloadCtxDAO downloadCtxDAO= DownloadCtxDAO.getInstance();
		DownloadCtx d=downloadCtxDAO.queryByUrl(url);
		if(d!=null){
			File dir=new File(d.localDir);
			File fileToChk=new File(dir, d.finalName);
			if(fileToChk.isFile() && fileToChk.exists()){
				return true;
			}
		}
		return false;
	}
	
}

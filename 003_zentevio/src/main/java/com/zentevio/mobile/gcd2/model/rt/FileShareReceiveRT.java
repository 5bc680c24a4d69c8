/*
 * Plain bean that carries one FileShareReceive value, reachable both as a public field and through
 * a getter and setter pair.
 */
package com.zentevio.mobile.gcd2.model.rt;

import com.zentevio.mobile.gcd2.domain.FileShareReceive;

public class FileShareReceiveRT {
	public FileShareReceive fileShareReceive = null;

	public FileShareReceive getFileShareReceive() {
		return fileShareReceive;
	}

	public void setFileShareReceive(FileShareReceive fileShareReceive) {
		this.fileShareReceive = fileShareReceive;
	}

}

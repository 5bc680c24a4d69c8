/*
 * Exposes a linker id and type, and lists produces of a given type through an OnFetchListener.
 */
package com.zentevio.mobile.crm.interfaces;

import com.zentevio.mobile.util.OnFetchListener;

public interface IProduceLinker {
	
	Long getLinkerId();
	int getLinkerType();
	
	void listProduces(int type,OnFetchListener onListProduces);
}

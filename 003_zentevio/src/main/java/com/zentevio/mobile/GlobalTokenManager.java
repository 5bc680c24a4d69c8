/*
 * Hands out random string tokens and remembers only the 50 most recent, so a later isInTokens call
 * can tell whether a token came from this process and is still recent. One shared instance is
 * created lazily by the synchronized getInstance.
 */
package com.zentevio.mobile;

import android.util.Log;

import java.util.Vector;

public class GlobalTokenManager {
	private static GlobalTokenManager instance = null;
	
	private Vector<String> tokens = new Vector<String>();
	private int maxSize = 50;
	
	public String genToken() {
		String token = "" + Math.random();
		tokens.add(token);
		if(tokens.size() > maxSize) {
			// drop the oldest tokens beyond the limit
			int overflow = tokens.size() - maxSize;
			// When the 51st token is added, overflow is 1 and the oldest entry at index 0 is
			// removed.
			for(int i = 0; i < overflow;i++) {
				try {
					tokens.removeElementAt(0);
				} catch(Exception e) {
					Log.e(GlobalTokenManager.class.getSimpleName(), "", e);
				}
			}
		}
		
		return token;
	}
	
	public boolean isInTokens(String token) {
		return tokens.contains(token);
	}
	
	public static synchronized GlobalTokenManager getInstance() {
		if(instance == null) {
			instance = new GlobalTokenManager();
		}
		return instance;
	}

}

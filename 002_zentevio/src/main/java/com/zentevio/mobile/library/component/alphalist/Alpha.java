/*
 * Holds one index letter and the TextView that shows it. Equality and hash code use only the
 * letter string, so two instances with different views, or a null view, are still equal when their
 * letters match.
 */
package com.zentevio.mobile.library.component.alphalist;

import android.widget.TextView;

public class Alpha implements AlphaAble<Alpha>{
	public Alpha(String alpha, TextView tv) {
		this.alpha = alpha;
		this.tv = tv;
	}

	public String alpha;
	public TextView tv;

	@Override
	public String alpha() {
		return alpha;
	}

	@Override
	public void setAlpha(String alpha) {
		this.alpha = alpha;
	}

	@Override
	public int hashCode() {
		return alpha.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Alpha) {
			Alpha ao = (Alpha) obj;
			if (this.alpha.equals(ao.alpha))
			{
				return true;
			}
		}
		return false;
	}
}

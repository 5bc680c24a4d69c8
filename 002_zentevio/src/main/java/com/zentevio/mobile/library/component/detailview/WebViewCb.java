/*
 * Receives page image taps with parsed attributes, readiness and refresh requests from DetailView,
 * on the main thread.
 */
package com.zentevio.mobile.library.component.detailview;

import java.util.Map;

public interface WebViewCb {
	public void imgClick(DetailView dv, Map<String, String> attrs);

	public void ready(DetailView dv);

	public void doRefresh();
}

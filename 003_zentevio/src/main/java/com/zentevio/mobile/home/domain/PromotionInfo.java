package com.zentevio.mobile.home.domain;

import java.io.Serializable;

/**
 * Promotion data that the app list may carry for an app; nothing in the app reads its fields.
 */
public class PromotionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}

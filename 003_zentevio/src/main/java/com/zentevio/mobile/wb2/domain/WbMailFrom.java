/*
 * Sender entry of a mail; it adds only a serialization id to WbMailPersonBase.
 */
package com.zentevio.mobile.wb2.domain;

import java.io.Serializable;

public class WbMailFrom extends WbMailPersonBase implements Serializable {
	private static final long serialVersionUID = 1L;
}

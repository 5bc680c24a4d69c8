/*
 * Long orderings: the descending one reverses natural order, and the ascending one reverses it
 * again, giving natural order.
 */
package com.zentevio.util.hpc;

import java.util.Collections;
import java.util.Comparator;

public class Comparators {
	
	public static Comparator<Long> LONG_DESCORDER_COMPARATOR = Collections.reverseOrder();
	
	public static Comparator<Long> LONG_ASCORDER_COMPARATOR = Collections.reverseOrder(LONG_DESCORDER_COMPARATOR);
	
}

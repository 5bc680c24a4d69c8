package com.zentevio.mobile.crm.list;

import java.util.Random;

/**
 * Sample names for the test screen's @-mention demo.
 */
public class Name {
	private static final String[] NAMES = { "张三", "李四", "王五", "赵六", "Tom", "Lucy" };
	private static final Random RANDOM = new Random();

	public static String getRandomName() {
		return NAMES[RANDOM.nextInt(NAMES.length)];
	}
}

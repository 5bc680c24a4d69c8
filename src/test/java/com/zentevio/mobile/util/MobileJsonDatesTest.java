/*
 * Checks the shared Gson from MobileJsonUtil. createTime is read from epoch milliseconds and from
 * each server date text, and is written back as epoch milliseconds, while Byte fields accept JSON
 * booleans.
 */
package com.zentevio.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zentevio.mobile.report.domain.Message;
import com.zentevio.mobile.report.domain.Temple;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** The shared Gson: dates read from epoch ms or server text and written as epoch ms; Byte takes booleans. */
public class MobileJsonDatesTest {

	private static Date at(String text) throws Exception {
		// SimpleDateFormat uses the default time zone, so these expectations hold when the Gson
		// parses server text in that same zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
	}

	private static Date createTime(String json) {
		// The raw JSON token is wrapped into a one-field object, so each format is tried on the
		// same property.
		return MobileJsonUtil.getGson().fromJson("{\"createTime\":" + json + "}", Message.class).getCreateTime();
	}

	@Test
	public void datesAreReadInEveryServerFormat() throws Exception {
		assertEquals(new Date(1767225600000L), createTime("1767225600000"));
		assertEquals(at("2026-01-02 03:04:05"), createTime("\"2026-01-02 03:04:05\""));
		assertEquals(at("2026-01-02 03:04:05"), createTime("\"2026-01-02T03:04:05\""));
		// Text without seconds reads as zero seconds, and a date alone reads as midnight.
		assertEquals(at("2026-01-02 03:04:00"), createTime("\"2026-01-02 03:04\""));
		assertEquals(at("2026-01-02 00:00:00"), createTime("\"2026-01-02\""));
		// Text that no format matches yields null instead of throwing.
		assertNull(createTime("\"yesterday\""));
	}

	@Test
	public void datesAreWrittenAsEpochMsAndByteTakesBooleans() throws Exception {
		Message m = new Message();
		m.setCreateTime(new Date(1767225600000L));
		assertEquals("{\"createTime\":1767225600000}", MobileJsonUtil.getGson().toJson(m));
		assertEquals(Byte.valueOf((byte) 1), MobileJsonUtil.getGson().fromJson("{\"status\":true}", Temple.class).getStatus());
		assertEquals(Byte.valueOf((byte) 0), MobileJsonUtil.getGson().fromJson("{\"status\":false}", Temple.class).getStatus());
		// A numeric status passes through unchanged; only booleans are mapped to 1 and 0.
		assertEquals(Byte.valueOf((byte) 2), MobileJsonUtil.getGson().fromJson("{\"status\":2}", Temple.class).getStatus());
	}
}

/*
 * Exposes a news log and the ids of its attachments.
 */
package com.zentevio.mobile.epms;

import com.zentevio.mobile.epms.domain.NewsLog;

import java.util.Set;

public interface INews
{
	NewsLog getNews();
	Set<Long> getAttIds();
}

/*
 * Small org.json helpers plus one lazily built Gson that fixes the app's JSON wire format: static
 * fields are skipped, a Date is written as epoch milliseconds and read back from milliseconds or
 * several text layouts, and a Byte can be read from a number or a boolean.
 * JSONObjectAble.toJSONObject and toJSONArray both go through getGson, so changing its adapters
 * changes every bean converted that way.
 */
package com.zentevio.mobile.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileJsonUtil {
	private static final String PATTERN_CHARS = "GyMdkHmsSEDFwWahKzZLc";

	/**
	 * Tries an array parse first, then an object parse; any exception from either counts as not
	 * JSON.
	 */
	public static boolean isJson(String jsonStr) {
		try {
			new JSONArray(jsonStr);
			return true;
		} catch (Exception e) {
			// ignore
		}

		try {
			new JSONObject(jsonStr);
			return true;
		} catch (Exception e) {
			// ignore
		}

		return false;
	}

	public static boolean isJsonObjNull(Object obj) {
		return obj == null || JSONObject.NULL.equals(obj);
	}

	/**
	 * Returns null instead of throwing when the key is absent or the lookup fails for any reason.
	 */
	public static String getString(JSONObject json, String key) {
		String ret = null;
		try {
			ret = json.getString(key);
		} catch (Exception e) {
		}

		return ret;
	}

	/**
	 * A null list yields an empty array; every element must be a JSONObjectAble or the cast throws
	 * ClassCastException.
	 */
	public static JSONArray toJSONArray(List beans) {
		JSONArray ret = new JSONArray();
		if (beans != null) {
			for (Object bean : beans) {
				ret.put(((JSONObjectAble) bean).toJSONObject());
			}
		}

		return ret;
	}

	private static Gson gson = null;
	public static Gson getGson() {
		if (gson == null) {
			GsonBuilder gsonBuilder = new GsonBuilder();
			// Setting this replaces Gson's default exclusion of static and transient fields, so
			// transient fields are serialised too.
			gsonBuilder.excludeFieldsWithModifiers(java.lang.reflect.Modifier.STATIC);

			gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
				@Override
				public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
					// Tries, in order, a numeric millisecond value, then text as yyyy-MM-dd
					// HH:mm:ss, then yyyy-MM-dd HH:mm, then yyyy-MM-dd, and returns null when none
					// parses; text shaped yyyy-MM-ddTHH:mm gets its T turned into a space and
					// matches the second text layout.
					Date ret = null;
					// 优先使用long型时间戳(long_ms)解析时间
					try {
						long timems = json.getAsLong();
						ret = new Date(timems);
					} catch (Exception e) {
						// ignore
					}
					if (ret == null) {
						try {
							String text = json.getAsString();
							text = fixDateText(text);
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
							ret = sdf.parse(text);
						} catch (Exception e) {
							// ignore
						}
					}
					if (ret == null) {
						try {
							String text = json.getAsString();
							text = fixDateText(text);
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
							ret = sdf.parse(text);
						} catch (Exception e) {
							// ignore
						}
					}
					if (ret == null) {
						try {
							String text = json.getAsString();
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
							ret = sdf.parse(text);
						} catch (Exception e) {
							// ignore
						}
					}

					return ret;
				}

			});
			gsonBuilder.registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
				@Override
				public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
					// Matches the first deserializer branch, so Date values round-trip as
					// milliseconds.
					return src == null ? JsonNull.INSTANCE : new JsonPrimitive(src.getTime());
				}
			});

			gsonBuilder.registerTypeAdapter(Byte.class, new JsonDeserializer<Byte>() {
				@Override
				public Byte deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
					// A numeric value wins; otherwise getAsBoolean decides, giving 1 for true and
					// 0 for false.
					Byte ret = null;
					// 优先按数值解析, 失败时按布尔值解析
					try {
						ret = json.getAsByte();
					} catch (Exception e) {
						// ignore
					}
					if (ret == null) {
						boolean flag = json.getAsBoolean();
						if (flag) {
							ret = 1;
						} else {
							ret = 0;
						}
					}

					return ret;
				}

			});

			gson = gsonBuilder.create();
		}

		return gson;
	}

	/**
	 * Replaces every T with a space so ISO-style text fits the space-separated patterns.
	 */
	private static String fixDateText(String text) {
		return text.indexOf('T') > -1 ? text.replace('T', ' ') : text;
	}
}

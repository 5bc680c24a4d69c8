/*
 * Copies values between a map and an object by reflection. convert2Bean calls each public method
 * whose name starts with "set", passing the map value found under a key made from the rest of the
 * name; getPropValMap reads every non-static field of the object's class and its superclasses,
 * gathered by getAllDeclaredFields, into a map keyed by the upper-cased field name. With default
 * settings both directions use the same upper-case keys.
 */
package com.zentevio.util;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Map 与 Bean 互相转换<br>
 * 根据setter方法名为匹配<br>
 */

public class ConvertUtil {
	public static final String setMethodModify = "set";
	public static final String TAG = ConvertUtil.class.getSimpleName();
	/**
	 * 根据set方法名, 把map中的值转换处理, 并放入传入的obj中<br>
	 * set方法以后缀作为map的key, 全部大写<br>
	 * 
	 * @param map
	 * @param obj
	 * @return
	 */
	public static Object convert2Bean(Map<String, Object> map, Object obj) {
		return convert2Bean(map, obj, false);
	}

	/**
	 * 根据set方法名, 把map中的值转换处理, 并放入传入的obj中<br>
	 * set方法以后缀作为map的key, 全部大写<br>
	 *
	 * @param map
	 * @param obj
	 * @param ingoreCase
	 * true时, set方法以后缀作为map的key, 首字母小写
	 * @return
	 */
	public static Object convert2Bean(Map<String, Object> map, Object obj,
			boolean ingoreCase) {
		// obj must not be null, since its class drives the method lookup.
		Class<?> class1 = obj.getClass();

		Method[] methods = class1.getMethods();

		for (Method method : methods) {
			String methodName = method.getName();
			if (methodName.startsWith(setMethodModify)) {
				String propertyName;
				if (!ingoreCase) {
					// E.g. setUserName reads key USERNAME; with ingoreCase true it reads userName.
					propertyName = methodName.substring(3).toUpperCase(Locale.getDefault());
				} else {
					propertyName = methodName.substring(3);
					propertyName = propertyName.substring(0, 1).toLowerCase()
							+ (propertyName.length() > 1 ? propertyName
									.substring(1) : "");
				}
				Object value = map.get(propertyName);
				try {
					// Setters with no matching key are still invoked with null; where the call
					// fails, such as a primitive parameter or a second parameter, the exception is
					// logged and the loop continues.
					method.invoke(obj, value);
				} catch (IllegalArgumentException e) {
					Log.i(TAG, e.toString());
				} catch (IllegalAccessException e) {
					Log.i(TAG, e.toString());
				} catch (InvocationTargetException e) {
					Log.i(TAG, e.toString());
				}
			}
		}

		return obj;
	}

	/**
	 * 获取Object中非静态字段的prop和val, 并封成一个map.
	 *
	 * @param obj
	 * @return Key : property name in upper case; Val : the field value
	 */
	public static Map<String, Object> getPropValMap(Object obj) {

		Map<String, Object> map = new HashMap<String, Object>();
		if (obj == null) {
			return map;
		}
		List<Field> fields = getAllDeclaredFields(obj.getClass());
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				if (!Modifier.isStatic(field.getModifiers())) {
					String prop = field.getName();
					Object val = field.get(obj);
					// Fields arrive subclass first, so a superclass field with the same
					// upper-cased name overwrites the subclass value in the map.
					map.put(prop.toUpperCase(), val);
				}
			} catch (Exception ignored) {
			}
		}
		return map;
	}

	public static List<Field> getAllDeclaredFields(Class<?> cls) {
		List<Field> results = new ArrayList<Field>();
		
		// Walks up through Object, collecting each class's declared fields of any visibility,
		// subclass fields first.
		while (cls != null) {
			try {
				Field[] f = cls.getDeclaredFields();
				if (f != null && f.length > 0) {
					results.addAll(Arrays.asList(f));
				}
			} catch (SecurityException ignored) {
			}
			cls = cls.getSuperclass();
		}
		return results;
	}
}

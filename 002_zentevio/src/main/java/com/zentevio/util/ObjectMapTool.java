/*
 * Reads typed values out of raw maps by taking the stored value's toString text and handing it to
 * the parsers in Util and DateUtil. When the map is null or Util.isEmpty judges the key empty, the
 * getters return null, except getStringSet, which returns an empty set, and getBoolean, which
 * returns false. The list getters accept one bare value, comma-separated text or bracketed list
 * text. generateConvert uses reflection over a class's declared fields to emit Java source that
 * fills a new instance through these same getters, with setter names built by getFieldSetter.
 */
package com.zentevio.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({ "unchecked", "rawtypes"})
public class ObjectMapTool {
	// Iterates over a copy of the key set so that removing entries during the loop does not
	// disturb the iteration. Each entry whose value Util.isEmpty judges empty is removed from the
	// map in place.
	public static void removeNullItem(Map<? extends Object, ? extends Object> map) {
		Set<Object> keys = new HashSet<>(map.keySet());
		Object val;
		for(Object key : keys) {
			val = map.get(key);
			if(Util.isEmpty(val)) {
				map.remove(key);
			}
		}
	}
	
	// Parses the value's text with the fixed pattern yyyy-MM-dd HH:mm:ss through DateUtil. Any
	// non-null value is handed to the parser, so the handling of text that does not match rests
	// with DateUtil.
	public static Date getDate(Map param,String key)
	{
		Date date = null;
		if(param != null && !Util.isEmpty(key))
		{		
			Object v =  param.get(key);
			if(v != null)
				date=DateUtil.getDateFromString(v.toString(),"yyyy-MM-dd HH:mm:ss");
		}
		return date;
	}
	
	// Epoch milliseconds of the date that getDate reads, or null whenever getDate yields null.
	public static Long getDateMs(Map param,String key)
	{
		Date d = getDate(param, key);
		Long ret = null;
		if(d != null) ret = d.getTime();
		return ret;
	}
	
	// Passes the text of any non-null value to Util.parseLong as it is, blank text included;
	// getLongV2 differs only in skipping blank values.
	public static Long getLong(Map param,String key)
	{
		Long l = null;
		if(param != null && !Util.isEmpty(key))
		{
			Object v =  param.get(key);
			if(v != null)
				l= Util.parseLong(v.toString());
		}
		return l;
	}
	
	// Text that is only whitespace returns null without parsing. Otherwise the untrimmed text goes
	// to Util.parseLong, so "  " gives null while " 7" is parsed as written.
	public static Long getLongV2(Map param,String key)
	{
		Long l = null;
		if(param != null && !Util.isEmpty(key))
		{
			Object v =  param.get(key);
			if(v != null){
				if (!Util.isEmpty(v.toString().trim())) {
					l= Util.parseLong(v.toString());
				}
			}
		}
		return l;
	}

	// Builds on getStringList and collapses duplicates. When Util.isEmpty judges the list empty,
	// the result is the immutable Collections.emptySet, so callers must not add to it.
	public static Set<String> getStringSet(Map param,String key)
	{
		List<String> list = getStringList(param, key);
		return Util.isEmpty(list) ? Collections.<String>emptySet() : new HashSet<String>(list);
	}

	// The text is trimmed, every space is removed and square brackets are dropped, then it is
	// split on commas with empty pieces skipped: "[a, b,,c]" becomes "a,b,,c" and yields [a, b,
	// c]. Text left empty after stripping, such as "[]", gives an empty list rather than null.
	public static List<String> getStringList(Map param,String key)
	{
		List<String> ids = null;
		if(param != null && !Util.isEmpty(key))
		{
			Object v =  param.get(key);
			if(!Util.isEmpty(v))
			{
				ids = new ArrayList<>();
				String vs = v.toString();
				vs = vs.trim().replace(" ", "");
				if(vs.contains("[") || vs.contains("]")) {
					vs = vs.replace("[", "").replace("]", "");
				}
				
				if(!Util.isEmpty(vs)) {
					if(!vs.contains(",")) {
						ids.add(vs);
					}else {
						String[] keyArr = vs.split(",");
						for (int i = 0; i < keyArr.length; i++) {
							if(!Util.isEmpty(keyArr[i])) {ids.add(keyArr[i]);}
						}
					}
				}
			}
		}
		return ids;
	}
	
	// Uses the same stripping and splitting as getStringList, with each piece passed to
	// Util.parseLong, so "[1, 2]" yields the pieces "1" and "2".
	public static List<Long> getLongList(Map param,String key)
	{
		List<Long> ids = null;
		if(param != null && !Util.isEmpty(key))
		{
			Object v =  param.get(key);
			if(!Util.isEmpty(v))
			{
				ids = new ArrayList<>();
				String vs = v.toString();
				vs = vs.trim().replace(" ", "");
				if(vs.contains("[") || vs.contains("]")) {
					vs = vs.replace("[", "").replace("]", "");
				}
				
				if(!Util.isEmpty(vs)) {
					if(!vs.contains(",")) {
						ids.add(Util.parseLong(vs));
					}else {
						String[] keyArr = vs.split(",");
						for (int i = 0; i < keyArr.length; i++) {
							if(!Util.isEmpty(keyArr[i])) {ids.add(Util.parseLong(keyArr[i]));}
						}
					}
				}
			}
		}
		return ids;
	}
	
	// Unlike getLongList, spaces are not removed and brackets are stripped only when the text
	// contains "[". Each comma-separated piece therefore reaches Util.parseDouble exactly as
	// written; "[1.5,2]" gives the pieces "1.5" and "2".
	public static List<Double> getDoubleList(Map param,String key)
	{
		List<Double> ids = null;
		if(param != null && !Util.isEmpty(key))
		{
			Object v =  param.get(key);
			if(v!= null && !Util.isEmpty(v))
			{
				ids = new ArrayList<>();
				String vs = v.toString();
				if(vs.contains("[")) {
					vs = vs.replace("[", "").replace("]", "");
				}
				if(!Util.isEmpty(vs)) {
					if(!vs.contains(",")) {
						ids.add(Util.parseDouble(vs));
					}else {
						String[] keyArr = vs.split(",");
						for (int i = 0; i < keyArr.length; i++) {
							if(!Util.isEmpty(keyArr[i])) {ids.add(Util.parseDouble(keyArr[i]));}
						}
					}
				}
			}
		}
		return ids;
	}
	
	public static Double getDouble(Map param,String key)
	{
		Double d = null;
		if(param != null && !Util.isEmpty(key))
		{
			Object v =  param.get(key);
			if(v != null)
				d= Util.parseDouble(v.toString());
		}
		return d;
	}
	
	// Like getLongV2: blank text gives null, and other text is parsed untrimmed.
	public static Double getDoubleV2(Map param,String key)
	{
		Double d = null;
		if(param != null && !Util.isEmpty(key))
		{
			Object v =  param.get(key);
			if(v != null) {
				if (!Util.isEmpty(v.toString().trim())) {
					d= Util.parseDouble(v.toString());
				}
			}
		}
		return d;
	}
	
	public static Float getFloat(Map param,String key)
	{
		Float f = null;
		if(param != null && !Util.isEmpty(key))
		{
			Object v =  param.get(key);
			if(v != null)
				f= Util.parseFloat(v.toString());
		}
		return f;
	}
	
	// Parses like getDoubleList, with each piece passed to Util.parseInt.
	public static List<Integer> getIntegerList(Map param,String key)
	{
		List<Integer> ids = null;
		if(param != null && !Util.isEmpty(key))
		{
			Object v =  param.get(key);
			if(v != null && !Util.isEmpty(v))
			{
				ids = new ArrayList<>();
				String vs = v.toString();
				if(vs.contains("[")) {
					vs = vs.replace("[", "").replace("]", "");
				}
				
				if(!Util.isEmpty(vs)) {
					if(!vs.contains(",")) {
						ids.add(Util.parseInt(vs));
					}else {
						String[] keyArr = vs.split(",");
						for (int i = 0; i < keyArr.length; i++) {
							if(!Util.isEmpty(keyArr[i])) {ids.add(Util.parseInt(keyArr[i]));}
						}
					}
				}
			}
		}
		return ids;
	}
	
	public static Integer getInteger(Map param,String key)
	{
		Integer integer = null;
		if(param != null && !Util.isEmpty(key))
		{
			Object v =  param.get(key);
			if(v != null)
				integer= Util.parseInt(v.toString());
		}
		return integer;
	}
	
	// Like getLongV2: blank text gives null, and other text is parsed untrimmed.
	public static Integer getIntegerV2(Map param,String key)
	{
		Integer integer = null;
		if(param != null && !Util.isEmpty(key))
		{
			Object v =  param.get(key);
			if(v != null) {
				if (!Util.isEmpty(v.toString().trim())) {
					integer= Util.parseInt(v.toString());
				}
			}
		}
		return integer;
	}

	// Returns the value's toString text unchanged, with no trimming.
	public static String getString(Map param,String key)
	{
		String s = null;
		if(param != null && !Util.isEmpty(key))
		{
			Object v =  param.get(key);
			if(v != null)
				s = v.toString();
		}
		return s;
	}
	// Returns a primitive, so an absent key and an explicit false both give false. Only "true" in
	// any letter case, or "1", after trimming, gives true.
	public static boolean getBoolean(Map param,String key)
	{
		boolean z = false;
		if(param != null && !Util.isEmpty(key))
		{
			Object v =  param.get(key);
			if(v != null) {
				String vb=v.toString().trim();
				 if("true".equalsIgnoreCase(vb) || "1".equalsIgnoreCase(vb))
					 z=true;
			}

		}
		return z;
	}
	
	// Parses the text as an int and narrows it with byteValue, which keeps the low eight bits, so
	// "300" becomes 44.
	public static Byte getByte(Map param,String key)
	{
		Byte b = null;
		if(param != null && !Util.isEmpty(key))
		{
			Object v =  param.get(key);
			if(v != null){
				Integer parsed = Util.parseInt(v.toString());
				b = parsed.byteValue();
			}
		}
		return b;
	}
	// Narrows the parsed int to 16 bits, so "70000" becomes 4464.
	public static Short getShort(Map param,String key)
	{
		Short s = null;
		if(param != null && !Util.isEmpty(key))
		{
			Object v =  param.get(key);
			if(v != null){
				Integer parsed = Util.parseInt(v.toString());
				s = parsed.shortValue();
			}
		}
		return s;
	}
	
    // Emits Java source text: a null check on the map variable, construction of the object by its
    // simple class name, then one setter line for each declared field whose type is String, Long,
    // Double, Integer, Float, Boolean, Date, Byte or Short. Fields of any other type, primitives
    // included, get no line. For a Long field userId, with the names map and obj, the line is
    // obj.setUserId(ObjectMapTool.getLong(map, "userId"));
    public static String generateConvert(Class clazz, String mapName, String objName) {
    	if(clazz == null)
    		return "";
    	StringBuffer bf = new StringBuffer();
    	Field[] fields = clazz.getDeclaredFields();

    	bf.append("if("+mapName+" == null) return null;\n");
    	bf.append(clazz.getSimpleName()+" "+objName+" = new "+clazz.getSimpleName()+"();\n");
		for(int i=0;i<fields.length;i++){
			Field field = fields[i];
    		String methodStartWith = field.getName().substring(0, 1).toUpperCase(); // 方法名首字母大写
    		if(field.getType() == String.class) {
        		bf.append(objName+"."+getFieldSetter(field.getName())+"ObjectMapTool.getString("+mapName+", \""+field.getName()+"\")); \n");
    		}else if(field.getType() == Long.class) {
        		bf.append(objName+"."+getFieldSetter(field.getName())+"ObjectMapTool.getLong("+mapName+", \""+field.getName()+"\")); \n");
    		}else if(field.getType() == Double.class) {
        		bf.append(objName+"."+getFieldSetter(field.getName())+"ObjectMapTool.getDouble("+mapName+", \""+field.getName()+"\")); \n");
    		}else if(field.getType() == Integer.class) {
        		bf.append(objName+"."+getFieldSetter(field.getName())+"ObjectMapTool.getInteger("+mapName+", \""+field.getName()+"\")); \n");
    		}else if(field.getType() == Float.class) {
        		bf.append(objName+"."+getFieldSetter(field.getName())+"ObjectMapTool.getFloat("+mapName+", \""+field.getName()+"\")); \n");
    		}else if(field.getType() == Boolean.class) {
        		bf.append(objName+"."+getFieldSetter(field.getName())+"ObjectMapTool.getBoolean("+mapName+", \""+field.getName()+"\")); \n");
    		}else if(field.getType() == Date.class) {
        		bf.append(objName+"."+getFieldSetter(field.getName())+"ObjectMapTool.getDate("+mapName+", \""+field.getName()+"\")); \n");
    		}else if(field.getType() == Byte.class) {
        		bf.append(objName+"."+getFieldSetter(field.getName())+"ObjectMapTool.getByte("+mapName+", \""+field.getName()+"\")); \n");
    		}else if(field.getType() == Short.class) {
        		bf.append(objName+"."+getFieldSetter(field.getName())+"ObjectMapTool.getShort("+mapName+", \""+field.getName()+"\")); \n");
    		}
    	}	
		
		return bf.toString();
    }
  
    // Upper-cases only the first character, so "userId" gives "getUserId()". An empty name throws
    // StringIndexOutOfBoundsException from substring.
    public static String getFieldGetter(String fieldName) {  
        StringBuilder sb = new StringBuilder();  
        return sb.append("get").append(fieldName.substring(0, 1).toUpperCase())  
                .append(fieldName.length() > 1 ? fieldName.substring(1) : "")  
                .append("()").toString();  
    }  
  
    // Returns the setter name with only an opening parenthesis, leaving the argument and the
    // closing parenthesis to the caller, as generateConvert does.
    public static String getFieldSetter(String fieldName) {  
        StringBuilder sb = new StringBuilder();  
        return sb.append("set").append(fieldName.substring(0, 1).toUpperCase())  
                .append(fieldName.length() > 1 ? fieldName.substring(1) : "")  
                .append("(").toString();  
    }  
	
	public static void main(String[] args) {
	}
}

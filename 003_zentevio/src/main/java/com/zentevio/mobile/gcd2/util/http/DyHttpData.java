/*
 * Holds the data map of a parsed response and offers typed reads of its values. Number getters
 * parse the value's text form and return null when the key is missing or the text does not parse.
 * The File readers build domain objects from nested maps.
 */
package com.zentevio.mobile.gcd2.util.http;

import android.util.Log;

import com.zentevio.mobile.gcd2.domain.File;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DyHttpData extends HashMap<String, Object> {

	private static final long serialVersionUID = 1646107634519291643L;
	
	public String getString(String key){
		Object value=get(key);
		return value!=null?value.toString():null;
	}
	
	/**
	 * Parses the value's text form, so "12" gives 12, while "12.5" gives null here but 12.5 from
	 * getDouble.
	 */
	public Integer getInteger(String key){
		Object value=get(key);
		Integer integer = null;
		if(value!=null){
			try{
				integer = Integer.parseInt(value.toString());
			}catch(Exception e){
				
			}
		}
		return integer;
	}
	public Long getLong(String key){
		Object value=get(key);
		Long l = null;
		if(value!=null){
			try{
				l = Long.parseLong(value.toString());
			}catch(Exception e){
				
			}
		}
		return l;
	}
	/**
	 * Values outside -128..127, such as "200", fail to parse and give null.
	 */
	public Byte getByte(String key){
		Object value=get(key);
		Byte b = null;
		if(value!=null){
			try{
				b = Byte.parseByte(value.toString());
			}catch(Exception e){
				
			}
		}
		return b;
	}
	public Double getDouble(String key){
		Object value=get(key);
		Double d = null;
		if(value!=null){
			try{
				d = Double.parseDouble(value.toString());
			}catch(Exception e){
				
			}
		}
		return d;
	}

	/**
	 * Only Map values are converted; other types give null, and a parse failure is logged and also
	 * gives null.
	 */
	public File getFile(String key){
		Object value=get(key);
		File file = null;
		if(value!=null && value instanceof Map){
			try{
				@SuppressWarnings("unchecked")
				Map<String, Object> map=(Map<String, Object>)value;
				file = File.parseFile(map);
				
			}catch(Exception e){
				Log.e(DyHttpData.class.getSimpleName(), e.getMessage());
			}
		}
		return file;
	}
	
	/**
	 * Never returns null: a missing key or a non-list value gives an empty list. Null items,
	 * non-map items and items that fail to parse are dropped silently.
	 */
	public List<File> getFiles(String key){
		List<File> r_files=new ArrayList<File>();
		Object value=get(key);
		if(value!=null && value instanceof List){
			@SuppressWarnings("unchecked")
			List<Object> list=(List<Object>)value;
			for(Object item:list){
				if(item!=null && item instanceof Map){
					try{
						@SuppressWarnings("unchecked")
						Map<String, Object> map=(Map<String, Object>)item;
						r_files.add(File.parseFile(map));
						
					}catch(Exception e){
						
					}
				}
			}
		}
		return r_files;
	}
}

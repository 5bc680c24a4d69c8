/*
 * Applies a reversible layered encoding selected by a mode string: URL-encode as UTF-8, Base64 the
 * result, then URL-encode again, while decode strips the layers in reverse order. Any other mode,
 * a null argument or empty content returns the content unchanged.
 */
package com.zentevio.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class CoDecUtil {
  
  public static final String CODEC_URLCODE_PLUS_BASE64_PlUS_URLCODE = "urlcode_plus_base64_plus_urlcode";
  
  public static String encode(String content, String charsetName) throws UnsupportedEncodingException {
	  if (content != null && charsetName != null && content.length() != 0) {
			if (CODEC_URLCODE_PLUS_BASE64_PlUS_URLCODE.equals(charsetName)) {
			  content = URLEncoder.encode(content, "utf-8");
			  // After the first URL-encoding the text is ASCII, so getBytes() with the platform
			  // charset gives the same bytes under common charsets.
			  content = URLEncoder.encode(new String(Base64.encode(content.getBytes()), "utf-8"), "utf-8");
			}
	  }
	  return content;
  }
  
  public static String decode(String content, String charsetName) throws UnsupportedEncodingException {
      if (content != null && charsetName != null && content.length() != 0) {
  		if (CODEC_URLCODE_PLUS_BASE64_PlUS_URLCODE.equals(charsetName)) {
  		  content = URLDecoder.decode(content, "utf-8");
  		  // The outer URL layer comes off first, then the Base64 layer, then the inner URL layer.
  		  content = URLDecoder.decode(new String(Base64.decode(content), "utf-8"), "utf-8");
  		}
      }
      return content;
  }

  
  public static void main(String[] args) throws UnsupportedEncodingException {
    String content = "张三 !@#$%^&*() 李四";
    String charsetName = CODEC_URLCODE_PLUS_BASE64_PlUS_URLCODE;
    String result = encode(content, charsetName);
    System.out.println(result);
    System.out.println(decode(result, charsetName));
  }

}

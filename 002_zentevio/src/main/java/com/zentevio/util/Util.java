/*
 * Static helpers: lenient number parsing that returns a fixed default instead of throwing, Base64
 * text of strings, files and URL contents, and saving uploads under path/upload/<year>/ with
 * random names. The upload methods share resolveUploadFile, which keeps each target inside that
 * folder. encryptMsg and decryptMsg pair through byteArrayToString: bytes become comma-separated
 * unsigned decimals and are parsed back.
 */
package com.zentevio.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class Util {
	public static String INNER_KEY = "CHANGE_ME_INNER_KEY";
	
	/**
	 * Returns 0.0 on any parse failure, null included, whereas parseLong, parseInt and parseFloat
	 * fall back to -1.
	 */
	public static Double parseDouble(String input){
		double result = 0d;
		try{
			result = Double.parseDouble(input);
		}catch(Exception e){
			return new Double(0d);
		}
		return result;
	}
	
	public static String base64Encode(String input){
		if(input==null || input.length()==0)
			return "";
		return new String(Base64.encode(input.getBytes()));
	}
	
	
	public static String savePicture(String content, String path, String ext){
		String result = null;
		try {
			String year = DateUtil.getCurrentDateTime("yyyy");
			// The id is seeded by Math.random, so the stored name does not depend on the content.
			String physicalName = Util.genUniqueId(Math.random()+"");
			
			result = "upload/" + year + "/" + physicalName + "." + ext;
			File target = resolveUploadFile(path, result);
			byte[] picture = Base64.decode(content);
			FileUtils.writeByteArrayToFile(target, picture);
			
		} catch (IOException e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}
	
	public static String saveFile(File inputFile, String path, String fileName){
	    String relativePathName = null;

		if(fileName==null || fileName.length()==0){
		    return null;
		}else{
		    String type = "";
		    
		    // The extension is the text after the last dot, e.g. photo.jpg gives jpg; a name
		    // without a dot leaves type empty, so the stored name ends in a bare dot.
		    String[] splites = fileName.split("\\.");
		    int len = splites.length;
		    
		    if(len>1){
		        type = splites[len-1];
		    }
            
            String year = DateUtil.getCurrentDateTime("yyyy");
            
            String physicalName = Util.genUniqueId(fileName);

            relativePathName = "upload/" + year + "/" + physicalName + "." + type;
			try {
				FileUtils.copyFile(inputFile, resolveUploadFile(path, relativePathName));
			} catch (IOException e) {
				e.printStackTrace();
				relativePathName = null;
			}
		}
		return relativePathName;
	}
	
	
	
	/**
	 * path is joined by plain concatenation, so it must end with a separator. Both paths are made
	 * canonical, resolving '..' segments and links, and the target must lie below the upload
	 * folder; otherwise the IOException reaches the catch blocks of savePicture and saveFile.
	 */
	private static File resolveUploadFile(String path, String relativePathName) throws IOException {
		String base = new File(path + "upload/").getCanonicalPath();
		File target = new File(path + relativePathName).getCanonicalFile();
		if (!target.getPath().startsWith(base + File.separator)) {
			throw new IOException("Path is outside the upload folder: " + relativePathName);
		}
		return target;
	}
	
	public static String readFileToString(String filedName){
		String result = "";
		if(filedName!=null && filedName.length()!=0){
			try{
				// Returns Base64 text of the file's bytes, an empty string for a null or empty
				// name, and null when reading fails.
				result = new String(Base64.encode(FileUtils.readFileToByteArray(new File(filedName))));
			}catch(Exception e){
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}
	
	
	public static String readFileToString(File file){
		String result = "";
		try{
			result = (file==null ? "" : new String(Base64.encode(FileUtils.readFileToByteArray(file))));
		}catch(Exception e){
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	public static String readURLToString(URL url){
		String result = "";
		if(url==null){
			result = "";
		}else{
			// try-with-resources closes the stream; a failure is swallowed and leaves the empty
			// string, the same result as a null url.
			try (InputStream is = url.openStream()) {
				result = new String(Base64.encode(IOUtils.toByteArray(is)));
			} catch (Exception ioe) {

			}
		}
		return result;
	}
	
	public static String getFileType(String fileName) {
		String result = "";
		// a.tar.gz gives gz, and a name with no dot gives an empty string.
		if (fileName.contains(".")) {
			String[] arr = fileName.split("\\.");
			int len = arr.length;
			result = arr[len - 1];
		}
		return result;
	}
	
	public static String decryptMsg(String msg, String key){
		String result = "";
		// Any exception inside, such as a non-numeric item, leaves the empty result.
		try{
			byte[] keybytes = key.getBytes();
			msg = trimZeroWords(msg);
			// Items are decimal byte values 0 to 255, as byteArrayToString writes them;
			// Integer.byteValue maps 255 back to -1. Blank items are skipped and do not advance j.
			String[] arr= msg.split(",");
			byte[] convert = new byte[arr.length];
			int j = 0;
			for(int i=0; i<arr.length;i++){
				String tstr = arr[i].trim();
				if(tstr.length()>0){
					Integer tmp = Integer.parseInt(tstr);
					byte value = tmp.byteValue();
					convert[j] = value;
					j++;
				}
			}
			byte[] decMsg = XXTEA.decrypt(convert, keybytes);
			result = new String(decMsg);
		}catch(Exception e){
			
		}
		return result;
	}
	
	public static String byteToNumString(byte b) {
		int _b = b;
		if (_b < 0) {
			_b += 256;
		}
		return String.valueOf(_b);
	}
	
	public static String byteArrayToString(byte[] b){
		StringBuffer resultSb = new StringBuffer();
        for (int i=0; i<b.length; i++) {
            // Each value is read as unsigned and followed by a comma, e.g. {-1, 5} gives 255,5,.
            resultSb.append(byteToNumString(b[i])+",");
        }
        return resultSb.toString();
	}
	
	
	public static String encryptMsg(String msg, String key){
		byte[] keybytes = key.getBytes();
		byte[] source = msg.getBytes();		
		return byteArrayToString(XXTEA.encrypt(source, keybytes));
	}
	
	public static String trimZeroWords(String input){
		// Trims whitespace at both ends, then drops every NUL character (code 0) anywhere in the
		// text.
		String s = input.trim();
		StringBuffer output = new StringBuffer();
		for(int i=0; i<s.length(); i++){
			char c = s.charAt(i);
			if(c!=0){
				output.append(c);
			}
		}
		return output.toString();
	}
	
	
	public static String exceptionMsg(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.toString();
	}
	
	public static boolean isEmpty(String input) {
		return input == null || input.length() < 1;
	}

	/**
	 * Only a String gets a length test; any other non-null object counts as non-empty.
	 */
	public static boolean isEmpty(Object input) {
		if (input instanceof String) {
			return isEmpty((String) input);
		} else {
			return input == null;
		}
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.size() < 1;
	}

	public static boolean isNotEmpty(Collection<?> c) {
		return !isEmpty(c);
	}

	public static boolean isEmpty(Object[] objs) {
		return objs == null || objs.length < 1;
	}

	public static boolean isNullString(String str) {
		return isEmpty(str) || "null".equals(str);
	}

	public static Long parseLong(String input) {
		Long result = new Long(-1l);
		try {
			long tmp = Long.parseLong(input);
			result = tmp;
		} catch (Exception e) {

		}
		return result;
	}

	public static int parseInt(String input) {
		int result = -1;
		try {
			int tmp = Integer.parseInt(input);
			result = tmp;
		} catch (Exception e) {
		}
		return result;
	}

	public static Float parseFloat(String input) {
		Float result = new Float(-1f);
		try {
			float tmp = Float.parseFloat(input);
			result = tmp;
		} catch (Exception e) {

		}
		return result;
	}

	public static String genUniqueId(String sead) {
		// The seed is joined with a random double and System.nanoTime before hashing, so equal
		// seeds do not give equal input.
		return Md5Encrypt.md516(Math.random()+";"+sead+";"+System.nanoTime());
	}

	public static Long genUniqueLongId() {
		// Appends one random digit to the decimal nanoTime, e.g. 123456789 and 7 give 1234567897.
		return parseLong(""+System.nanoTime()+(int)(Math.random()*10));
	}

	public static String fillZero(long id, int size) {
		String pattern = "";
		for (int i = 0; i < size; i++) {
			pattern += "0";
		}
		// The pattern holds size zeros, so fillZero(42, 5) gives 00042; longer numbers are not
		// shortened.
		DecimalFormat df = new DecimalFormat(pattern);
		return df.format(id);
	}

	public static void main(String[] args) {
		long p1 = System.currentTimeMillis();
		int total = 100000;
		for(int i=0;i<total;i++){
			Md5Encrypt.md516("xxxxxxyyddfdfdf adfe ereri jeirj ekrere "+i);
		}
		long tt = System.currentTimeMillis()-p1;
		System.out.println("t:"+tt+";avg:"+(double)tt/total);
	}

	/**
	 * Number of pages needed for the given total at the given page size.
	 * @param total
	 * @param pagesize
	 * @return
	 */
	public static long getTotalPages(long total, int pagesize) {
		if (total < 1 || pagesize < 1) {
			return 0;
		} else {
			// Rounds up: 25 items at 10 per page give 2 + 1 = 3 pages.
			return total / pagesize + (total % pagesize>0?1:0);
		}
	}

	public static boolean inRange(int num, int start, int end) {
		// Excludes start and includes end: inRange(5, 5, 10) is false, inRange(10, 5, 10) is true.
		if (num > start && num <= end) {
			return true;
		} else {
			return false;
		}
	}

	public static void removeNull(Collection<?> c) {
		if (isNotEmpty(c)) {
			// Each remove call drops one null and returns true, so the loop repeats until none is
			// left.
			while (c.remove(null))
				;
		}
	}
	
	public static String readablizeBytes(long bytes){
		String result = "";
		if(bytes == 0){
			result = "0 bytes";
		}else{
			String[] units = {"bytes", "KB", "MB", "GB", "TB", "PB"};
			// 1536 bytes give exponent 1 and size 1.5, printed as 1.50 KB with the default
			// locale's decimal separator.
			int exponent   = (int)Math.floor(Math.log(bytes)/Math.log(1024));
			double size = bytes / Math.pow(1024, exponent);
			DecimalFormat df = (DecimalFormat)DecimalFormat.getInstance();
			df.applyPattern("0.00");
			result = df.format(size) + " " + units[exponent];
		}
		return result;
	}
	
	public static Number defaultValueIfNull(Number num, Number defaultVal){
		return num!=null?num:defaultVal;
	}
	
	/**
	 * Size in bytes in the platform default charset.
	 * @param str
	 * @return
	 */
	public static int getSize(String str){
		return org.apache.commons.lang.StringUtils.isEmpty(str)?0:str.getBytes().length;
	}
	
	public static String getRandomString(int length) {
		long seed = new Random().nextLong();
	    long skip = Long.parseLong("187649984473770");
	    
		char[] ch = {'0','1','2','3','4','5',
                 '6','7','8','9','a','b',
                 'c','d','e','f','g','h',
                 'i','j','k','l','m','n',
                 'o','p','q','r','s','t',
                 'u','v','w','x','y','z'};		
		int maxNum = ch.length;
		// Only lengths 1 to 36 pass; 36 is cut to 35.
		if (length > maxNum || length <= 0) {
			throw new IllegalArgumentException();
		}

		if (length == maxNum) {
			length--;
		}
		
		Random r = new Random(seed);
		// Each step swaps ch[i] with a drawn position, raised to i + 1 when below i, then reseeds
		// r with seed advanced by skip. Characters are only swapped, so the returned prefix never
		// repeats one.
		for (int i = 0; i < length; i++) {
			int rNum = r.nextInt(maxNum);
			seed += skip;
			r.setSeed(seed);
			
			if (rNum < i) {
				rNum = i + 1;
			}
			
			char temp = ch[i];
			ch[i] = ch[rNum];
			ch[rNum] = temp;
		}		
		return new String(ch, 0, length);
	}
}

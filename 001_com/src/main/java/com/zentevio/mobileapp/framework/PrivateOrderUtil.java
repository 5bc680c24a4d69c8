/*
 * Works out which branded build of the app is running by reading the application's display label
 * from the PackageManager and testing it for fixed substrings, one substring per is-check. The
 * checks keep no state and share nothing, so every call asks the PackageManager again and follows
 * whatever label is installed. isPrivateOrder reports whether any check matches.
 * getDownloadApkName and getName turn the first matching check into an apk file name and a display
 * name. When a label contains two of the substrings, the order of the chains, not the order of
 * declaration, decides the result.
 */
package com.zentevio.mobileapp.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import org.apache.commons.lang.StringUtils;

/**
 * All members are static and use only the given Context's application info and package manager.
 */
public class PrivateOrderUtil {

	/**
	 * Reads the label of the application this Context belongs to. Every other is-check repeats
	 * these three steps with a different substring.
	 */
	public static boolean isXmtco(Context content) {
		// Any Context of the app, such as an Activity or a Service, gives the same label here.
		PackageManager pm = content.getApplicationContext().getPackageManager();
		// getApplicationLabel is declared to return a CharSequence, and the cast requires it to be
		// a String at runtime.
		String appName = (String)pm.getApplicationLabel(content.getApplicationInfo());
		// trimToEmpty turns a null label into the empty string, whose indexOf is -1, so a missing
		// label gives false instead of throwing. The test is a case-sensitive substring match
		// anywhere in the label.
		return StringUtils.trimToEmpty(appName).indexOf("科技云") >= 0;
	}
	
	public static boolean isLangman(Context content){
		PackageManager pm = content.getApplicationContext().getPackageManager();
		String appName = (String)pm.getApplicationLabel(content.getApplicationInfo());
		return StringUtils.trimToEmpty(appName).indexOf("朗缦") >= 0;
	}
	
	public static boolean isTrueHeart(Context content){
		PackageManager pm = content.getApplicationContext().getPackageManager();
		String appName = (String)pm.getApplicationLabel(content.getApplicationInfo());
		return StringUtils.trimToEmpty(appName).indexOf("满钻") >= 0;
	}

	public static boolean isGCCP(Context content){
		PackageManager pm = content.getApplicationContext().getPackageManager();
		String appName = (String)pm.getApplicationLabel(content.getApplicationInfo());
		return StringUtils.trimToEmpty(appName).indexOf("政务") >= 0;
	}
	
	public static boolean isLifePower(Context content){
		PackageManager pm = content.getApplicationContext().getPackageManager();
		String appName = (String)pm.getApplicationLabel(content.getApplicationInfo());
		return StringUtils.trimToEmpty(appName).indexOf("生命动力") >= 0;
	}
	
	public static boolean isFeelingwed(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		String appName = (String)pm.getApplicationLabel(context.getApplicationInfo());
		return StringUtils.trimToEmpty(appName).indexOf("飞凌") >= 0;
	}

	public static boolean isBrillview(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		String appName = (String)pm.getApplicationLabel(context.getApplicationInfo());
		return StringUtils.trimToEmpty(appName).indexOf("博睿") >= 0;
	}
	
	public static boolean isFiremaple(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		String appName = (String)pm.getApplicationLabel(context.getApplicationInfo());
		return StringUtils.trimToEmpty(appName).indexOf("火枫") >= 0;
	}
	
	public static boolean isBecomeNobility(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		String appName = (String)pm.getApplicationLabel(context.getApplicationInfo());
		return StringUtils.trimToEmpty(appName).indexOf("舒适家") >= 0;
	}
	
	public static boolean isTrade(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		String appName = (String)pm.getApplicationLabel(context.getApplicationInfo());
		return StringUtils.trimToEmpty(appName).indexOf("商务信息平台") >= 0;
	}
	
	public static boolean isSczad(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		String appName = (String)pm.getApplicationLabel(context.getApplicationInfo());
		return StringUtils.trimToEmpty(appName).indexOf("山苍子") >= 0;
	}
	
	public static boolean isYibuluo(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		String appName = (String)pm.getApplicationLabel(context.getApplicationInfo());
		return StringUtils.trimToEmpty(appName).indexOf("翼部落") >= 0;
	}
	
	public static boolean isZlgj(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		String appName = (String)pm.getApplicationLabel(context.getApplicationInfo());
		return StringUtils.trimToEmpty(appName).indexOf("中领云办公") >= 0;
	}
	
	public static boolean isCqjs(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		String appName = (String)pm.getApplicationLabel(context.getApplicationInfo());
		return StringUtils.trimToEmpty(appName).indexOf("巨尚") >= 0;
	}
	
	public static boolean isVzhi(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		String appName = (String)pm.getApplicationLabel(context.getApplicationInfo());
		return StringUtils.trimToEmpty(appName).indexOf("为之") >= 0;
	}
	
	public static boolean isZhdty(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		String appName = (String)pm.getApplicationLabel(context.getApplicationInfo());
		return StringUtils.trimToEmpty(appName).indexOf("智恒达") >= 0;
	}
	
	public static boolean isIcaiwu(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		String appName = (String)pm.getApplicationLabel(context.getApplicationInfo());
		return StringUtils.trimToEmpty(appName).indexOf("人人财务") >= 0;
	}
	
	public static boolean isKallin(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		String appName = (String)pm.getApplicationLabel(context.getApplicationInfo());
		// Unlike the other needles this one is Latin text, so the label must contain it in upper
		// case; the same word in lower case gives false.
		return StringUtils.trimToEmpty(appName).indexOf("KALLIN") >= 0;
	}
	
	public static boolean isFunhigh(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		String appName = (String)pm.getApplicationLabel(context.getApplicationInfo());
		return StringUtils.trimToEmpty(appName).indexOf("枫海") >= 0;
	}
	
	/**
	 * The || chain stops at the first check that returns true, so a match near the front saves
	 * lookups. A label that matches nothing costs all 19 checks, each reading the label again.
	 */
	public static boolean isPrivateOrder(Context context) {
		return isLangman(context) || isTrueHeart(context) || isGCCP(context) || isXmtco(context) || isLifePower(context) 
				|| isFeelingwed(context) || isBrillview(context) || isFiremaple(context) || isBecomeNobility(context)
				|| isTrade(context) || isSczad(context) || isYibuluo(context) || isZlgj(context) || isCqjs(context)
				|| isVzhi(context) || isZhdty(context) || isIcaiwu(context) || isKallin(context) || isFunhigh(context);
	}
	
	/**
	 * The first matching check in this chain wins. That is the chain's order, not the declaration
	 * order, so isXmtco is only tested after three others. A label matching none of the chained
	 * checks returns "zentevio.apk".
	 */
	public static String getDownloadApkName(Context context) {
		// Every branch calls its check afresh, so a label matching nothing reads the label 18
		// times before reaching the fallback. Example: a label holding both the isGCCP and the
		// isXmtco substrings reaches the third branch first and yields gccp.apk.
		return  (isLangman(context) ? "langman.apk" :
					isTrueHeart(context) ? "trueheart.apk" : 
						isGCCP(context) ? "gccp.apk" : 
							isXmtco(context) ? "xmtco.apk" : 
								isLifePower(context) ? "lifepower.apk" :
									isFeelingwed(context) ? "feelingwed.apk" : 
										isBrillview(context) ? "brillview.apk" : 
											isFiremaple(context) ? "firemaple.apk" :
												isBecomeNobility(context) ? "becomenobility.apk" : 
													isTrade(context) ? "trade.apk" : 
														isSczad(context) ? "sczad.apk" : 
															isYibuluo(context) ? "yibuluo.apk" : 
																isZlgj(context) ? "zlgj.apk" : 
																	isCqjs(context) ? "cqjs.apk" : 
																		isVzhi(context) ? "vzhi.apk" :
																			isZhdty(context) ? "zhdty.apk" : 
																				isIcaiwu(context) ? "icaiwu.apk" : 
																					isKallin(context) ? "kallin.apk" : "zentevio.apk");
	}

	/**
	 * This uses the same precedence as getDownloadApkName, so the display name and the apk name
	 * come from the same branch. Without a match it returns "Zentevio".
	 */
	public static String getName(Context context) {
		// Most display names are capitalised, but the isKallin branch returns its name in lower
		// case and the isBecomeNobility branch returns two words.
		return  (isLangman(context) ? "Langman" :
				isTrueHeart(context) ? "Trueheart" : 
					isGCCP(context) ? "Gccp" : 
						isXmtco(context) ? "Xmtco" : 
							isLifePower(context) ? "Lifepower" :
								isFeelingwed(context) ? "Feelingwed" : 
									isBrillview(context) ? "Brillview" : 
										isFiremaple(context) ? "Firemaple" :
											isBecomeNobility(context) ? "Become Nobility" : 
												isTrade(context) ? "Trade" : 
													isSczad(context) ? "Sczad" : 
														isYibuluo(context) ? "Yibuluo" : 
															isZlgj(context) ? "Zlgj" : 
																isCqjs(context) ? "Cqjs" : 
																	isVzhi(context) ? "Vzhi" : 
																		isZhdty(context) ? "Zhdty" : 
																			isIcaiwu(context) ? "Icaiwu" :
																				isKallin(context) ? "kallin" : "Zentevio");
	}
}

/*
 * Works out which branded build is running by searching the app's own label for fixed substrings,
 * one static check per brand. Every check reads the label through PackageManager, trims it to an
 * empty string if null, and does a case-sensitive substring search. isPrivateOrder ORs all the
 * checks. getDownloadApkName and getName test them in a fixed order, and the first match picks the
 * result; with no match they return a default. The label is read again on every check, so one call
 * to these helpers may make over twenty lookups.
 */
package com.zentevio.mobileapp.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import org.apache.commons.lang.StringUtils;

public class PrivateOrderUtil {

  /**
   * Fourth in isPrivateOrder and in both name chains, so a label that also matches isLangman,
   * isTrueHeart or isGCCP gets that earlier result.
   */
  public static boolean isXmtco(Context context) {
    PackageManager packageManager = context.getApplicationContext()
        .getPackageManager();
    String applicationName = (String) packageManager.getApplicationLabel(
        context.getApplicationInfo());

    // trimToEmpty turns a null label into "", so no substring matches and every check returns
    // false instead of throwing.
    applicationName = StringUtils.trimToEmpty(applicationName);
    // indexOf finds the text anywhere in the label, so surrounding words or a prefix still count
    // as a match.
    if (applicationName.indexOf("科技云") >= 0) {
      return true;

    }

    return false;
  }

  /**
   * First in isPrivateOrder and in both name chains, so it wins over every other check when a
   * label matches several.
   */
  public static boolean isLangman(Context context) {
    PackageManager packageManager = context.getApplicationContext()
        .getPackageManager();
    String applicationName = (String) packageManager.getApplicationLabel(
        context.getApplicationInfo());

    applicationName = StringUtils.trimToEmpty(applicationName);
    if (applicationName.indexOf("朗缦") >= 0) {
      return true;

    }

    return false;
  }
  
  /**
   * Second in the chains, so it loses only to isLangman.
   */
  public static boolean isTrueHeart(Context context) {
	    PackageManager packageManager = context.getApplicationContext()
	        .getPackageManager();
	    String applicationName = (String) packageManager.getApplicationLabel(
	        context.getApplicationInfo());

	    applicationName = StringUtils.trimToEmpty(applicationName);
	    if (applicationName.indexOf("满钻") >= 0) {
	      return true;

	    }

	    return false;
	  }

  /**
   * Third in the chains; the two-character substring it looks for can occur inside a longer label,
   * and any such label matches.
   */
  public static boolean isGCCP(Context context) {
    PackageManager packageManager = context.getApplicationContext()
        .getPackageManager();
    String applicationName = (String) packageManager.getApplicationLabel(
        context.getApplicationInfo());

    applicationName = StringUtils.trimToEmpty(applicationName);
    if (applicationName.indexOf("政务") >= 0) {
      return true;

    }

    return false;
  }

  /**
   * Fifth in the chains, after the first four brand checks.
   */
  public static boolean isLifePower(Context context) {
    PackageManager packageManager = context.getApplicationContext()
        .getPackageManager();
    String applicationName = (String) packageManager.getApplicationLabel(
        context.getApplicationInfo());

    applicationName = StringUtils.trimToEmpty(applicationName);
    if (applicationName.indexOf("生命动力") >= 0) {
      return true;

    }

    return false;
  }

  /**
   * Sixth in both chains; a label matching an earlier check never reaches it.
   */
  public static boolean isFeelingwed(Context context) {
    PackageManager packageManager = context.getApplicationContext()
        .getPackageManager();
    String applicationName = (String) packageManager.getApplicationLabel(
        context.getApplicationInfo());

    applicationName = StringUtils.trimToEmpty(applicationName);
    if (applicationName.indexOf("飞凌") >= 0) {
      return true;

    }

    return false;
  }

  /**
   * Seventh in both chains.
   */
  public static boolean isBrillview(Context context) {
    PackageManager packageManager = context.getApplicationContext()
        .getPackageManager();
    String applicationName = (String) packageManager.getApplicationLabel(
        context.getApplicationInfo());

    applicationName = StringUtils.trimToEmpty(applicationName);
    if (applicationName.indexOf("博睿") >= 0) {
      return true;

    }

    return false;
  }
  
  /**
   * Eighth in both chains; a label containing its substring next to the text isFunhigh seeks
   * matches both, and since isFunhigh is absent from the chains this check decides the name.
   */
  public static boolean isFiremaple(Context context){
	  PackageManager packageManager = context.getApplicationContext()
		        .getPackageManager();
		    String applicationName = (String) packageManager.getApplicationLabel(
		        context.getApplicationInfo());

		    applicationName = StringUtils.trimToEmpty(applicationName);
		    if (applicationName.indexOf("火枫") >= 0) {
		      return true;

		    }

		    return false;
  }
  
  /**
   * Ninth in both chains.
   */
  public static boolean isBecomeNobility(Context context) {
	    PackageManager packageManager = context.getApplicationContext()
	        .getPackageManager();
	    String applicationName = (String) packageManager.getApplicationLabel(
	        context.getApplicationInfo());

	    applicationName = StringUtils.trimToEmpty(applicationName);
	    if (applicationName.indexOf("舒适家") >= 0) {
	      return true;

	    }

	    return false;
	  }

  /**
   * Tenth in the chains; it needs the whole multi-character phrase, so a label holding only part
   * of it does not match.
   */
  public static boolean isTrade(Context context) {
	    PackageManager packageManager = context.getApplicationContext()
	        .getPackageManager();
	    String applicationName = (String) packageManager.getApplicationLabel(
	        context.getApplicationInfo());

	    applicationName = StringUtils.trimToEmpty(applicationName);
	    if (applicationName.indexOf("商务信息平台") >= 0) {
	      return true;

	    }

	    return false;
	  }

  /**
   * Eleventh in both chains.
   */
  public static boolean isSczad(Context context) {
    PackageManager packageManager = context.getApplicationContext()
        .getPackageManager();
    String applicationName = (String) packageManager.getApplicationLabel(
        context.getApplicationInfo());

    applicationName = StringUtils.trimToEmpty(applicationName);
    if (applicationName.indexOf("山苍子") >= 0) {
      return true;

    }

    return false;
  }

  /**
   * Twelfth in both chains.
   */
  public static boolean isYibuluo(Context context) {
    PackageManager packageManager = context.getApplicationContext()
        .getPackageManager();
    String applicationName = (String) packageManager.getApplicationLabel(
        context.getApplicationInfo());

    applicationName = StringUtils.trimToEmpty(applicationName);
    if (applicationName.indexOf("翼部落") >= 0) {
      return true;

    }

    return false;
  }

  /**
   * Thirteenth in the chains; like isTrade it matches only the full phrase.
   */
  public static boolean isZlgj(Context context) {
    PackageManager packageManager = context.getApplicationContext()
        .getPackageManager();
    String applicationName = (String) packageManager.getApplicationLabel(
        context.getApplicationInfo());

    applicationName = StringUtils.trimToEmpty(applicationName);
    if (applicationName.indexOf("中领云办公") >= 0) {
      return true;

    }

    return false;
  }

  /**
   * Fourteenth in both chains.
   */
  public static boolean isCqjs(Context context) {
    PackageManager packageManager = context.getApplicationContext()
        .getPackageManager();
    String applicationName = (String) packageManager.getApplicationLabel(
        context.getApplicationInfo());

    applicationName = StringUtils.trimToEmpty(applicationName);
    if (applicationName.indexOf("巨尚") >= 0) {
      return true;

    }

    return false;
  }

  /**
   * Fifteenth in both chains.
   */
  public static boolean isVzhi(Context context) {
    PackageManager packageManager = context.getApplicationContext()
        .getPackageManager();
    String applicationName = (String) packageManager.getApplicationLabel(
        context.getApplicationInfo());

    applicationName = StringUtils.trimToEmpty(applicationName);
    if (applicationName.indexOf("为之") >= 0) {
      return true;

    }

    return false;
  }

  /**
   * Sixteenth in both chains.
   */
  public static boolean isZhdty(Context context) {
    PackageManager packageManager = context.getApplicationContext()
        .getPackageManager();
    String applicationName = (String) packageManager.getApplicationLabel(
        context.getApplicationInfo());

    applicationName = StringUtils.trimToEmpty(applicationName);
    if (applicationName.indexOf("智恒达") >= 0) {
      return true;

    }

    return false;
  }

  /**
   * Seventeenth in both chains.
   */
  public static boolean isIcaiwu(Context context) {
    PackageManager packageManager = context.getApplicationContext()
        .getPackageManager();
    String applicationName = (String) packageManager.getApplicationLabel(
        context.getApplicationInfo());

    applicationName = StringUtils.trimToEmpty(applicationName);
    if (applicationName.indexOf("人人财务") >= 0) {
      return true;

    }

    return false;
  }
  
  /**
   * Eighteenth in the chains. The search is case-sensitive, so a label such as "Kallin" in mixed
   * case does not match.
   */
  public static boolean isKallin(Context context) {
	    PackageManager packageManager = context.getApplicationContext()
	        .getPackageManager();
	    String applicationName = (String) packageManager.getApplicationLabel(
	        context.getApplicationInfo());

	    applicationName = StringUtils.trimToEmpty(applicationName);
	    if (applicationName.indexOf("KALLIN") >= 0) {
	      return true;

	    }

	    return false;
	  }
  /**
   * Checked by isPrivateOrder only; getDownloadApkName and getName do not test it, so a label
   * matching only this check gets their default values.
   */
  public static boolean isFunhigh(Context context) {
	    PackageManager packageManager = context.getApplicationContext()
	        .getPackageManager();
	    String applicationName = (String) packageManager.getApplicationLabel(
	        context.getApplicationInfo());

	    applicationName = StringUtils.trimToEmpty(applicationName);
	    if (applicationName.indexOf("枫海") >= 0) {
	      return true;

	    }

	    return false;
	  }
  
  /**
   * Nineteenth in both name chains and twentieth in isPrivateOrder, where isFunhigh comes before
   * it.
   */
  public static boolean isTianJian(Context context) {
	    PackageManager packageManager = context.getApplicationContext()
	        .getPackageManager();
	    String applicationName = (String) packageManager.getApplicationLabel(
	        context.getApplicationInfo());

	    applicationName = StringUtils.trimToEmpty(applicationName);
	    if (applicationName.indexOf("天舰") >= 0) {
	      return true;

	    }

	    return false;
	  }
  
  /**
   * Twentieth in the name chains; its short two-character substring can match many longer labels.
   */
  public static boolean isZkoa(Context context) {
	    PackageManager packageManager = context.getApplicationContext()
	        .getPackageManager();
	    String applicationName = (String) packageManager.getApplicationLabel(
	        context.getApplicationInfo());

	    applicationName = StringUtils.trimToEmpty(applicationName);
	    if (applicationName.indexOf("中科") >= 0) {
	      return true;

	    }

	    return false;
	  }
  
  /**
   * Last check in every chain, so it applies only when no other brand substring is present.
   */
  public static boolean isYunCang(Context context) {
	    PackageManager packageManager = context.getApplicationContext()
	        .getPackageManager();
	    String applicationName = (String) packageManager.getApplicationLabel(
	        context.getApplicationInfo());

	    applicationName = StringUtils.trimToEmpty(applicationName);
	    if (applicationName.indexOf("云仓") >= 0) {
	      return true;

	    }

	    return false;
	  }

  /**
   * True when any brand check matches; || stops at the first true, so an unbranded label costs all
   * twenty-two lookups.
   */
  public static boolean isPrivateOrder(Context context) {

    return (PrivateOrderUtil.isLangman(context)
    		|| PrivateOrderUtil.isTrueHeart(context)
        || PrivateOrderUtil.isGCCP(context)
        || PrivateOrderUtil.isXmtco(context)
        || PrivateOrderUtil.isLifePower(context)
        || PrivateOrderUtil.isFeelingwed(context)
        || PrivateOrderUtil.isBrillview(context)
        || PrivateOrderUtil.isFiremaple(context)
        || PrivateOrderUtil.isBecomeNobility(context)
        || PrivateOrderUtil.isTrade(context)
        || PrivateOrderUtil.isSczad(context)
        || PrivateOrderUtil.isYibuluo(context)
        || PrivateOrderUtil.isZlgj(context)
        || PrivateOrderUtil.isCqjs(context)
        || PrivateOrderUtil.isVzhi(context)
        || PrivateOrderUtil.isZhdty(context)
        || PrivateOrderUtil.isIcaiwu(context)
        || PrivateOrderUtil.isKallin(context)
        || PrivateOrderUtil.isFunhigh(context)
        || PrivateOrderUtil.isTianJian(context)
        || PrivateOrderUtil.isZkoa(context)
        || PrivateOrderUtil.isYunCang(context));

  }

	/**
	 * Nested ternaries give first-match-wins: a label matching both isLangman and isYunCang
	 * returns the isLangman file name, and a label matching none returns the default file name.
	 */
	public static String getDownloadApkName(Context context) {
		return (PrivateOrderUtil.isLangman(context) ? "langman.apk"
				: (PrivateOrderUtil.isTrueHeart(context) ? "trueheart.apk"
						: (PrivateOrderUtil.isGCCP(context) ? "gccp.apk"
								: (PrivateOrderUtil.isXmtco(context) ? "xmtco.apk" :
									(PrivateOrderUtil.isLifePower(context) ? "lifepower.apk" :
										(PrivateOrderUtil.isFeelingwed(context) ? "feelingwed.apk" :
											(PrivateOrderUtil.isBrillview(context) ? "brillview.apk" :
												(PrivateOrderUtil.isFiremaple(context) ?"firemaple.apk" :
													(PrivateOrderUtil.isBecomeNobility(context) ? "becomenobility.apk" :
														(PrivateOrderUtil.isTrade(context) ? "trade.apk" :
															(PrivateOrderUtil.isSczad(context) ? "sczad.apk" :
																(PrivateOrderUtil.isYibuluo(context) ? "yibuluo.apk" :
																	(PrivateOrderUtil.isZlgj(context) ? "zlgj.apk":
																			(PrivateOrderUtil.isCqjs(context) ? "cqjs.apk": 
																				(PrivateOrderUtil.isVzhi(context) ? "vzhi.apk" :
																					(PrivateOrderUtil.isZhdty(context) ? "zhdty.apk" :
																						(PrivateOrderUtil.isIcaiwu(context) ? "icaiwu.apk" :
																							(PrivateOrderUtil.isKallin(context) ? "kallin.apk" : 
																								(PrivateOrderUtil.isTianJian(context) ? "masscloud.apk" :
																									(PrivateOrderUtil.isZkoa(context) ? "zkoa.apk" :
																										(PrivateOrderUtil.isYunCang(context) ? "yuncang.apk" : "zentevio.apk")))))))))))))))))))));
	}
	
	/**
	 * Follows the same order as getDownloadApkName, so the name and the file always come from the
	 * same check.
	 */
	public static String getName(Context context) {
		return (PrivateOrderUtil.isLangman(context) ? "Langman"
				: (PrivateOrderUtil.isTrueHeart(context) ? "Trueheart"
						: (PrivateOrderUtil.isGCCP(context) ? "Gccp"
								: (PrivateOrderUtil.isXmtco(context) ? "Xmtco" :
									(PrivateOrderUtil.isLifePower(context) ? "Lifepower" :
										(PrivateOrderUtil.isFeelingwed(context) ? "Feelingwed" :
											(PrivateOrderUtil.isBrillview(context) ? "Brillview" :
												(PrivateOrderUtil.isFiremaple(context) ?"Firemaple" :
													(PrivateOrderUtil.isBecomeNobility(context) ? "Become Nobility" :
														(PrivateOrderUtil.isTrade(context) ? "Trade" :
															(PrivateOrderUtil.isSczad(context) ? "Sczad" :
																(PrivateOrderUtil.isYibuluo(context) ? "Yibuluo" :
																	(PrivateOrderUtil.isZlgj(context) ? "Zlgj":
																			(PrivateOrderUtil.isCqjs(context) ? "Cqjs": 
																				(PrivateOrderUtil.isVzhi(context) ? "Vzhi" :
																					(PrivateOrderUtil.isZhdty(context) ? "Zhdty" :
																						(PrivateOrderUtil.isIcaiwu(context) ? "Icaiwu" :
								(PrivateOrderUtil.isKallin(context) ? "kallin" : 
									(PrivateOrderUtil.isTianJian(context) ? "masscloud" :
										(PrivateOrderUtil.isZkoa(context) ? "zkoa" :
											(PrivateOrderUtil.isYunCang(context) ? "yuncang" : "Zentevio")))))))))))))))))))));
	}

}

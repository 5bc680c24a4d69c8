/*
 * Works out which branded build of the app is running by reading the installed application's label
 * and testing it for fixed substrings. Each is* method does its own label lookup and one
 * containment test. isPrivateOrder asks whether any of those tests match. getDownloadApkName and
 * getName walk a fixed order and turn the first match into an APK file name or a display name,
 * with a default when nothing matches. No state is kept between calls, so every answer is read
 * fresh from the PackageManager and the methods can be called in any order.
 */
package com.zentevio.mobileapp.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import org.apache.commons.lang.StringUtils;

/**
 * Only static methods and no fields. Results depend only on the label of the application that owns
 * the passed Context, so any Context of that app (an activity, a service or the application
 * itself) gives the same answers. A null Context fails on the first method call instead of
 * returning false.
 */
public class PrivateOrderUtil {
    /**
     * All twenty-one is* methods follow this three-step pattern and differ only in the substring
     * searched. A change to how the label is read or compared must be made in every one of them,
     * or the checks will disagree.
     */
    public static boolean isXmtco(Context context){
        // Going through getApplicationContext means the PackageManager does not depend on a
        // short-lived activity, and the lookup itself keeps no reference to the caller's Context.
        PackageManager pm = context.getApplicationContext().getPackageManager();
        // The label comes from the manifest of the application that owns this Context, not from a
        // running activity's title. It is looked up again on every call.
        String applicationName = (String) pm.getApplicationLabel(context.getApplicationInfo());
        // trimToEmpty turns a null label into "" and strips surrounding whitespace. Because every
        // searched substring is non-empty, an empty label makes all checks false. indexOf >= 0 is
        // a plain case-sensitive contains test, so the substring may sit anywhere in the label,
        // for example at index 3 of a six-character label.
        return (StringUtils.trimToEmpty(applicationName).indexOf("科技云") >= 0);
    }
    public static boolean isLangman(Context context){
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String applicationName = (String) pm.getApplicationLabel(context.getApplicationInfo());
        return (StringUtils.trimToEmpty(applicationName).indexOf("朗缦") >= 0);
    }
    public static boolean isTrueHeart(Context context){
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String applicationName = (String) pm.getApplicationLabel(context.getApplicationInfo());
        return (StringUtils.trimToEmpty(applicationName).indexOf("满钻") >= 0);
    }
    public static boolean isGCCP(Context context){
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String applicationName = (String) pm.getApplicationLabel(context.getApplicationInfo());
        return (StringUtils.trimToEmpty(applicationName).indexOf("政务") >= 0);
    }
    public static boolean isLifePower(Context context){
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String applicationName = (String) pm.getApplicationLabel(context.getApplicationInfo());
        return (StringUtils.trimToEmpty(applicationName).indexOf("生命动力") >= 0);
    }
    public static boolean isFeelingwed(Context context){
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String applicationName = (String) pm.getApplicationLabel(context.getApplicationInfo());
        return (StringUtils.trimToEmpty(applicationName).indexOf("飞凌") >= 0);
    }
    public static boolean isBrillview(Context context){
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String applicationName = (String) pm.getApplicationLabel(context.getApplicationInfo());
        return (StringUtils.trimToEmpty(applicationName).indexOf("博睿") >= 0);
    }
    public static boolean isFiremaple(Context context){
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String applicationName = (String) pm.getApplicationLabel(context.getApplicationInfo());
        return (StringUtils.trimToEmpty(applicationName).indexOf("火枫") >= 0);
    }
    public static boolean isBecomeNobility(Context context){
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String applicationName = (String) pm.getApplicationLabel(context.getApplicationInfo());
        return (StringUtils.trimToEmpty(applicationName).indexOf("舒适家") >= 0);
    }
    public static boolean isTrade(Context context){
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String applicationName = (String) pm.getApplicationLabel(context.getApplicationInfo());
        // Matches only labels holding this whole six-character phrase. A label with just part of
        // it gives false here.
        return (StringUtils.trimToEmpty(applicationName).indexOf("商务信息平台") >= 0);
    }
    public static boolean isSczad(Context context){
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String applicationName = (String) pm.getApplicationLabel(context.getApplicationInfo());
        return (StringUtils.trimToEmpty(applicationName).indexOf("山苍子") >= 0);
    }
    public static boolean isYibuluo(Context context){
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String applicationName = (String) pm.getApplicationLabel(context.getApplicationInfo());
        return (StringUtils.trimToEmpty(applicationName).indexOf("翼部落") >= 0);
    }
    public static boolean isZlgj(Context context){
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String applicationName = (String) pm.getApplicationLabel(context.getApplicationInfo());
        // The whole five-character substring must appear. A label with only its first two
        // characters is not matched by this check.
        return (StringUtils.trimToEmpty(applicationName).indexOf("中领云办公") >= 0);
    }
    public static boolean isCqjs(Context context){
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String applicationName = (String) pm.getApplicationLabel(context.getApplicationInfo());
        return (StringUtils.trimToEmpty(applicationName).indexOf("巨尚") >= 0);
    }

    public static boolean isVzhi(Context context){
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String applicationName = (String) pm.getApplicationLabel(context.getApplicationInfo());
        return (StringUtils.trimToEmpty(applicationName).indexOf("为之") >= 0);
    }

    public static boolean isZhdty(Context context){
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String applicationName = (String) pm.getApplicationLabel(context.getApplicationInfo());
        return (StringUtils.trimToEmpty(applicationName).indexOf("智恒达") >= 0);
    }

    public static boolean isIcaiwu(Context context){
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String applicationName = (String) pm.getApplicationLabel(context.getApplicationInfo());
        return (StringUtils.trimToEmpty(applicationName).indexOf("人人财务") >= 0);
    }
    public static boolean isKallin(Context context){
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String applicationName = (String) pm.getApplicationLabel(context.getApplicationInfo());
        // Because the comparison is case-sensitive, only the upper-case spelling matches. A label
        // reading "Kallin" returns false here and falls through to later checks.
        return (StringUtils.trimToEmpty(applicationName).indexOf("KALLIN") >= 0);
    }
    public static boolean isFunhigh(Context context){
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String applicationName = (String) pm.getApplicationLabel(context.getApplicationInfo());
        return (StringUtils.trimToEmpty(applicationName).indexOf("枫海") >= 0);
    }
    public static boolean isTianJian(Context context){
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String applicationName = (String) pm.getApplicationLabel(context.getApplicationInfo());
        return (StringUtils.trimToEmpty(applicationName).indexOf("天舰") >= 0);
    }
    public static boolean isZkoa(Context context){
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String applicationName = (String) pm.getApplicationLabel(context.getApplicationInfo());
        // This two-character substring is short, so it matches any label that contains it,
        // including labels that also match earlier checks. It is tested last in getDownloadApkName
        // and getName, so in those methods every earlier match wins over it.
        return (StringUtils.trimToEmpty(applicationName).indexOf("中科") >= 0);
    }

    /**
     * True when at least one of the twenty-one is* checks matches, including isFunhigh. Since ||
     * short-circuits, evaluation stops at the first true check. A label that matches nothing runs
     * all twenty-one label lookups before returning false.
     */
    public static boolean isPrivateOrder(Context context) {
        // Unlike in the two name getters, the order of these operands never changes the result,
        // only how many lookups run before the first true one. Reordering is harmless here, but
        // adding or removing a check changes which labels count as private.
        if(isLangman(context)|| isTrueHeart(context) || isGCCP(context)
                || isXmtco(context)|| isLifePower(context) || isFeelingwed(context)
                || isBrillview(context) || isFiremaple(context) || isBecomeNobility(context)
                || isTrade(context) || isSczad(context) || isYibuluo(context)|| isZlgj(context)
                || isCqjs(context) || isVzhi(context) || isZhdty(context) || isIcaiwu(context) || isKallin(context)
                || isFunhigh(context) || isTianJian(context) || isZkoa(context)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Picks the first match in the fixed order below, so order decides the result when a label
     * contains more than one substring. For example, a label holding both "朗缦" and "中科" gives
     * "langman.apk", not "zkoa.apk". With no match the result is "zentevio.apk". The list, order and
     * fallback must stay in step with getName so the file name and display name describe the same
     * build.
     */
    public static String getDownloadApkName(Context context) {
        // The chained conditional is evaluated from the top, and each test does a fresh label
        // lookup. A label matching the first check costs one lookup, while a label matching
        // nothing costs twenty before the fallback is returned. The indentation is irregular, but
        // each ? still pairs with the string right after it.
        return isLangman(context) ?
                "langman.apk" : isTrueHeart(context) ?
                    "trueheart.apk" : isGCCP(context) ?
                        "gccp.apk" : isXmtco(context) ?
                            "xmtco.apk" :isLifePower(context) ?
                                "lifepower.apk" : isFeelingwed(context) ?
                                    "feelingwed.apk" : isBrillview(context) ?
                                        "brillview.apk" : isFiremaple(context) ?
                                            "firemaple.apk" : isBecomeNobility(context) ?
                                                "becomenobility.apk" : isTrade(context) ?
                                                    "trade.apk" : isSczad(context) ?
                                                        "sczad.apk" : isYibuluo(context) ?
                                                            "yibuluo.apk" : isZlgj(context) ?
                                                                "zlgj.apk" : isCqjs(context) ?
                                                                    "cqjs.apk" : isVzhi(context) ?
                                                                        "vzhi.apk" : isZhdty(context) ?
                                                                            "zhdty.apk" : isIcaiwu(context) ?
                                                                                "icaiwu.apk" : isKallin(context) ?
                                                                                    "kallin.apk" : isTianJian(context) ?
                                                "masscloud.apk" : isZkoa(context) ?
                                                "zkoa.apk" :"zentevio.apk";
    }

    /**
     * Uses the same check order and the same first-match rule as getDownloadApkName. With no match
     * it returns "Zentevio". The display strings are not lowercased file-name stems: some are
     * capitalised, "kallin" is not, and one contains a space. Callers should not build one value
     * from the other.
     */
    public static String getName(Context context) {
        // This repeats the twenty-test chain of getDownloadApkName, so calling both methods reads
        // the label up to forty times. A new check has to be added to both chains at the same
        // position, or the file name and display name can point to different builds for the same
        // label.
        return isLangman(context) ?
                "Langman" : isTrueHeart(context) ?
                "Trueheart" : isGCCP(context) ?
                "Gccp" : isXmtco(context) ?
                "Xmtco" :isLifePower(context) ?
                "Lifepower" : isFeelingwed(context) ?
                "Feelingwed" : isBrillview(context) ?
                "Brillview" : isFiremaple(context) ?
                "Firemaple" : isBecomeNobility(context) ?
                "Become Nobility" : isTrade(context) ?
                "Trade" : isSczad(context) ?
                "Sczad" : isYibuluo(context) ?
                "Yibuluo" : isZlgj(context) ?
                "Zlgj" : isCqjs(context) ?
                "Cqjs" : isVzhi(context) ?
                "Vzhi" : isZhdty(context) ?
                "Zhdty" : isIcaiwu(context) ?
                "Icaiwu" : isKallin(context) ?
                "kallin" : isTianJian(context) ?
                "masscloud" : isZkoa(context) ?
                "zkoa" : "Zentevio";
    }
}

/*
 * Holds the string codes that tag contact fields by kind, and fetches the server's code
 * configuration. Each group has a five-character top code such as "C0100", which in most groups
 * splits into person and company branches such as "C0101" and "C0102". Eight-character leaf codes
 * add three digits to the branch, such as "C0101001", or to the top code where a group has no
 * branches, such as "C0500001". The fields named ..._CUSTOM and DAY_OTHER all hold the same value
 * as SUBTYPE_CUSTOM, so that code alone cannot tell which group a custom entry belongs to.
 * loadCodesMap is the only method that makes a request, and callers reach it through the singleton
 * from getInstance.
 */
package com.zentevio.mobile.contact.model;

import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 类型的代码配置信息
 */
@SuppressWarnings("rawtypes")
public class CodeConfig extends BaseModel {

    public static final int CODE_CONFIG = 1;

    /**
     * Singleton slot, filled lazily by getInstance and emptied by destroyModel; this class adds no
     * instance fields, since the codes and the map are all static.
     */
    private static CodeConfig instance = null;
    /**
     * Shared by every instance and raw-typed, hence the rawtypes suppression. This class only
     * reads it: once it holds a map, loadCodesMap hands that map back without a request, and
     * destroyModel leaves it as it is.
     */
    public static Map codesMap = null;

    /** 自定义分类 */
    public static String SUBTYPE_CUSTOM = "C9999999";

    // ============= Email ===============//
    /** EMAIL */
    public static String EMAIL = "C0100";
    /** 个人邮箱 */
    public static String EMAIL_PERSON = "C0101";
    /** 个人邮箱 --子分类 */
    public static String EMAIL_PERSON_ZENTEVIO = "C0101001";
    /** 个人邮箱 --家人 */
    public static String EMAIL_PERSON_FAMILY = "C0101002";
    /** 个人邮箱 --工作 */
    public static String EMAIL_PERSON_WORK = "C0101003";
    /** 个人邮箱 --自定义 */
    public static String EMAIL_PERSON_CUSTOM = "C9999999";

    /** 公司邮箱 */
    public static String EMAIL_COMPANY = "C0102";
    /** 公司邮箱 --子分类 */
    public static String EMAIL_COMPANY_ZENTEVIO = "C0102001";
    /** 公司邮箱 --合作伙伴 */
    public static String EMAIL_COMPANY_COOPERATOR = "C0102002";
    /** 公司邮箱 --公司客服 */
    public static String EMAIL_COMPANY_SERVICE = "C0102003";
    /** 公司邮箱 --自定义 */
    public static String EMAIL_COMPANY_CUSTOM = "C9999999";
    // ===============================//

    // ============= 电话 ===============//
    /** PHONE */
    public static String PHONE = "C0200";
    /** 个人电话 */
    public static String PHONE_PERSON = "C0201";
    /** 个人电话 --子分类 */
    public static String PHONE_PERSON_PHONE = "C0201001";
    /** 个人电话 --工作 */
    public static String PHONE_PERSON_WORK = "C0201002";
    /** 个人电话 --家里 */
    public static String PHONE_PERSON_FAMILY = "C0201003";
    /** 个人电话 --个人传真 */
    public static String PHONE_PERSON_FAX = "C0201004";
    /** 个人电话 --自定义 */
    public static String PHONE_PERSON_CUSTOM = "C9999999";

    /** 公司电话 */
    public static String PHONE_COMPANY = "C0202";
    /** 公司电话 --子分类 */
    public static String PHONE_COMPANY_COOPERATOR = "C0202001";
    /** 公司电话 --公司客服 */
    public static String PHONE_COMPANY_SERVICE = "C0202002";
    /** 公司电话 --公司传真 */
    public static String PHONE_COMPANY_FAX = "C0202003";
    /** 公司电话 --自定义 */
    public static String PHONE_COMPANY_CUSTOM = "C9999999";
    // ===============================//

    // ============= 地址 ===============//
    /** 地址 */
    public static String ADDRESS = "C0300";
    /** 个人地址 */
    public static String ADDRESS_PERSON = "C0301";
    /** 个人地址 --家里 */
    public static String ADDRESS_PERSON_FAMILY = "C0301001";
    /** 个人地址 --工作 */
    public static String ADDRESS_PERSON_WORK = "C0301002";
    /** 个人地址 --自定义 */
    public static String ADDRESS_PERSON_CUSTOM = "C9999999";

    /** 公司地址 */
    public static String ADDRESS_COMPANY = "C0302";
    /** 公司地址 --公司 */
    public static String ADDRESS_COMPANY_COMPANY = "C0302001";
    /** 公司地址 --仓库 */
    public static String ADDRESS_COMPANY_WAREHOUSE = "C0302002";
    /** 公司地址 --自定义 */
    public static String ADDRESS_COMPANY_CUSTOM = "C9999999";
    // ===============================//

    // ============= WEB ===============//
    /** WEB */
    public static String WEB = "C0400";
    /** 个人WEB */
    public static String WEB_PERSON = "C0401";
    /** 个人WEB --微博 */
    public static String WEB_PERSON_TWITTER = "C0401001";
    /** 个人WEB --微信 */
    public static String WEB_PERSON_BLOG = "C0401002";
    /** 个人WEB --主页 */
    public static String WEB_PERSON_HOMEPAGE = "C0401003";
    /** 个人WEB --公司 */
    public static String WEB_PERSON_COMPANY = "C0401004";
    /** 个人WEB --自定义 */
    public static String WEB_PERSON_CUSTOM = "C9999999";

    /** 公司WEB */
    public static String WEB_COMPANY = "C0402";
    /** 公司WEB --微博 */
    public static String WEB_COMPANY_TWITTER = "C0402001";
    /** 公司WEB --微信 */
    public static String WEB_COMPANY_BLOG = "C0402002";
    /** 公司WEB --主页 */
    public static String WEB_COMPANY_HOMEPAGE = "C0402003";
    /** 公司WEB --自定义 */
    public static String WEB_COMPANY_CUSTOM = "C9999999";
    // ===============================//

    // ============= 即时通讯 ===============//
    /** 即时通讯 */
    public static String IM = "C0500";
    /** 即时通讯--qq */
    public static String IM_QQ = "C0500001";
    /** 即时通讯--msn */
    public static String IM_MSN = "C0500002";
    /** 即时通讯--wangwang */
    public static String IM_WANGWANG = "C0500003";
    /** 即时通讯--自定义 */
    public static String IM_CUSTOM = "C9999999";
    // ===============================//

    // ============= 特殊日子 ===============//
    /** 特殊日子 */
    public static String DAY = "C0600";
    /** 特殊日子--生日 */
    public static String DAY_BIRTHDAY = "C0600001";
    /** 特殊日子--周年纪念日 */
    public static String DAY_ANNIVERSARY = "C0600002";
    /** 特殊日子--自定义 */
    public static String DAY_OTHER = "C9999999";
    // ===============================//

    // ============= 行业信息 ===============//
    /** 行业信息 */
    public static String INDUSTRY = "C0700";
    /** 行业信息--it */
    public static String INDUSTRY_IT = "C0700001";
    /** 行业信息--固定收益 */
    public static String INDUSTRY_MONEY = "C0700002";
    /** 行业信息--个人购物 */
    public static String INDUSTRY_T1 = "C0700003";
    /** 行业信息--化工 */
    public static String INDUSTRY_T2 = "C0700004";
    /** 行业信息--煤炭石油 */
    public static String INDUSTRY_T3 = "C0700005";
    /** 行业信息--金融证券 */
    public static String INDUSTRY_T4 = "C0700006";
    /** 行业信息--自来水供暖电力燃气 */
    public static String INDUSTRY_T5 = "C0700007";
    /** 行业信息--建材钢铁 */
    public static String INDUSTRY_T6 = "C0700008";
    /** 行业信息--美容美发 */
    public static String INDUSTRY_T7 = "C0700009";
    /** 行业信息--移动电信通信 */
    public static String INDUSTRY_T8 = "C0700010";
    /** 行业信息--自定义 */
    public static String INDUSTRY_T9 = "C0700011";
    // ===============================//

    // ============= 公司规模 ===============//
    /** 公司规模 */
    public static String SCALE = "C0800";
    /** 公司规模--10人以下 */
    public static String SCALE_10 = "C0800001";
    /** 公司规模--11-30人 */
    public static String SCALE_30 = "C0800002";
    /** 公司规模--31-50人 */
    public static String SCALE_50 = "C0800003";
    /** 公司规模--51-100人 */
    public static String SCALE_100 = "C0800004";
    /** 公司规模--100人以上 */
    public static String SCALE_101 = "C0800005";
    // ===============================//

    // ============= 年代 ===============//
    /** 年代配置 */
    public static String AGESEG = "C1100";
    /** 年代配置--60后 */
    public static String AGESEG_1 = "C1100001";
    /** 年代配置--70后 */
    public static String AGESEG_2 = "C1100002";
    /** 年代配置--80后 */
    public static String AGESEG_3 = "C1100003";
    /** 年代配置--90后 */
    public static String AGESEG_4 = "C1100004";
    /** 年代配置--00后 */
    public static String AGESEG_9 = "C1100009";
    // ===============================//

    // ============= 其他信息 ===============//
    /** 其他信息 */
    public static String OTHER = "C9900";
    /** 其他信息--个人 */
    public static String OTHER_PERSON = "C9901";
    /** 其他信息--个人--学历 */
    public static String OTHER_PERSON_SCHOOL = "C9901001";
    /** 其他信息--个人--感言 */
    public static String OTHER_PERSON_REMARK = "C9901002";
    /** 其他信息--个人--自定义 */
    public static String OTHER_PERSON_CUSTOM = "C9999999";
    /** 其他信息--公司 */
    public static String OTHER_COMPANY = "C9902";
    /** 其他信息--公司--公司感言 */
    public static String OTHER_COMPANY_REMARK = "C9902001";
    /** 其他信息--公司--公司自定义 */
    public static String OTHER_COMPANY_CUSTOM = "C9999999";
    // ===============================//

    /** 全部 */
    public static String ALL = "C0000";

    /** 加载类型的代码配置，codesMap已存在时直接返回 */
    public void loadCodesMap(HcAsyncTaskPostExe<Map> hcAsyncTaskPostExe) {
        // A non-null map short-circuits the whole method, so the callback gets the in-memory map
        // and no network call is made.
        if (codesMap != null) {
            hcAsyncTaskPostExe.sendOkData(codesMap);
            // Without this return the method would fall through and also post a request, so the
            // callback would be fed twice.
            return;
        }
        // The address is the common host from BaseApplication joined with a fixed path, so
        // changing the host setting moves this request too.
        String url = BaseApplication.httpCommonHost() + "/person/getCodeConfigAction.json";
        // The request carries no parameters, but postAsyn still takes a map, so an empty one is
        // passed.
        Map<String, Object> parameters = new HashMap<String, Object>();
        // The anonymous TypeToken subclass keeps the generic type ZentevioRestapiRes<Map> at run
        // time, so the client knows how to read the reply. The reply goes straight to the caller's
        // callback and is not written to codesMap here.
        HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<Map>>() {
        }, hcAsyncTaskPostExe);
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private CodeConfig() {
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot both see null and build
     * two instances. After destroyModel, the next call builds a fresh instance.
     */
    public synchronized static CodeConfig getInstance() {
        if (instance == null) {
            instance = new CodeConfig();
        }
        return instance;
    }

    @Override
    public void destroyModel() {
        // Only the singleton slot is cleared. The static codes and codesMap keep their values, so
        // a map that is already held still answers loadCodesMap after this.
        instance = null;
    }

}

/*
 * Holds String constants naming each kind of form component. Being plain Strings, they match only
 * through equals and only on the exact uppercase text.
 */
package com.zentevio.mobile.bpm.util;

/**
 * 组件类型:<br/>
 * <p/>
 * 主要功能:标识流程中使用到的各种表单组件<br/>
 */
public final class ComType {
    public static final String TEXTFIELD = "TEXTFIELD";
    public static final String TEXTAREA = "TEXTAREA";
    public static final String PIC = "PIC";
    public static final String SIGN = "SIGN";
    public static final String SEAL = "SEAL";

    /**
     * NOWDATE and DATE are distinct type strings, so code matching one does not match the other.
     */
    public static final String NOWDATE = "NOWDATE";
    public static final String DATE = "DATE";

    /**
     * Likewise NOWDATETIME and DATETIME are separate values, and neither equals the date-only
     * types above.
     */
    public static final String NOWDATETIME = "NOWDATETIME";
    public static final String DATETIME = "DATETIME";

    public static final String FORMULA = "FORMULA";//计算比较组件
    public static final String COMBO = "COMBO";
    public static final String RADIO = "RADIO";
    public static final String CHECKBOX = "CHECKBOX";
    public static final String USER = "USER";//员工
    public static final String PSTN = "PSTN";//职位筛选框组件
    public static final String DEPT = "DEPT";//部门组件(之前)
    public static final String COLLEAGUE = "COLLEAGUE";
    public static final String DEPARTMENT = "DEPARTMENT";//部门筛选框组件
    public static final String AUTO = "AUTO";//流水号组件
}

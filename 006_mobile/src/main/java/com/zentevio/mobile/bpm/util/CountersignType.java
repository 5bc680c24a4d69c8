/*
 * Defines the three countersign modes as strings, and getDescription maps a mode to its Chinese
 * description.
 */
package com.zentevio.mobile.bpm.util;

/**
 * 标识会签设置类型<br/>
 */
public class CountersignType {
    /**
     * 主办人随时操作进入下一步
     */
    public static final String ANY = "ANY";
    /**
     * 同步骤的会签人全部同意，主办人才可操作进入下一步
     */
    public static final String ALL = "ALL";
    /**
     * 至少一个会签人同意，主办人才可操作进入下一步
     */
    public static final String ONE = "ONE";
    /**
     * 根据会签方式标识信息,返回适当的描述信息
     * @param type 会签方式标识
     * @return 这个标识对应的描述信息
     */
    public static String getDescription(String type) {
        // Starts empty, so an unknown mode yields "" rather than null; equals is called on the
        // constant, so a null argument also yields "" without throwing.
        String description = "";
        if (ANY.equals(type)) {
            description = "主办人随时操作进入下一步";
        } else if (ALL.equals(type)) {
            description = "同步骤的会签人全部同意，主办人才可操作进入下一步";
        } else if (ONE.equals(type)) {
            description = "至少一个会签人同意，主办人才可操作进入下一步";
        }
        return description;
    }
}

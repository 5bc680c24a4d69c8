/*
 * Defines the comparison operators for review conditions as strings, and getDescription turns one
 * into its Chinese label.
 */
package com.zentevio.mobile.bpm.util;

/**
 * 标识审核类型<br/>
 */
public class OperationType {
    public static final String EQUAL = "EQUAL";
    public static final String LESS = "LESS";
    /**
     * EQUAL_LESS and EQUAL_GREATER are the inclusive forms of LESS and GREATER.
     */
    public static final String EQUAL_LESS = "EQUAL_LESS";
    public static final String GREATER = "GREATER";
    public static final String EQUAL_GREATER = "EQUAL_GREATER";
    public static final String CONTAINS = "CONTAINS";
    public static final String EXCLUDE = "EXCLUDE";

    public static String getDescription(String type) {
        // Stays empty for an unknown operator; equals runs on the constant, so a null type also
        // returns "" instead of throwing.
        String description = "";
        if (EQUAL.equals(type)) {
            description = "等于";
        } else if (LESS.equals(type)) {
            description = "小于";
        } else if (EQUAL_LESS.equals(type)) {
            description = "小于等于";
        } else if (GREATER.equals(type)) {
            description = "大于";
        } else if (EQUAL_GREATER.equals(type)) {
            description = "大于等于";
        } else if (CONTAINS.equals(type)) {
            description = "包含";
        } else if (EXCLUDE.equals(type)) {
            description = "不包含";
        }
        return description;
    }
}

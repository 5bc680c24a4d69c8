/*
 * Declares an empty public class, with no fields or methods.
 */
package com.zentevio.mobile.plugin;

public class PluginConstants {
}

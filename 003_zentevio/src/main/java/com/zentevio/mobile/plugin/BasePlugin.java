/*
 * Declares an empty abstract base class, with no fields or methods.
 */
package com.zentevio.mobile.plugin;

public abstract class BasePlugin {
}

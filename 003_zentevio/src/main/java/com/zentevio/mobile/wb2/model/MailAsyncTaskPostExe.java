/*
 * Declares a public class with no fields or methods.
 */
package com.zentevio.mobile.wb2.model;

public class MailAsyncTaskPostExe {
}

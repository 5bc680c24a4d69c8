/*
 * Declares a package-private interface requiring one no-argument void method, p1.
 */
package com.zentevio.util;

interface ParentInterface {
  public void p1();
}

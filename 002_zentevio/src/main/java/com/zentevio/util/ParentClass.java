/*
 * Declares a package-private class whose single method m1 does nothing.
 */
package com.zentevio.util;

class ParentClass {
  public void m1(){	  
  }
}

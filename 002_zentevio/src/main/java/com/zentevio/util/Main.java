/*
 * Prints 1.434 rounded to an int; Math.round gives 1.
 */
package com.zentevio.util;

public class Main {
  public static void main(String[] args) {
	  Double a = 1.434;
	  System.out.println((int)Math.round(a));
  }
}

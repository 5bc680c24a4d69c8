package com.zentevio.mobileapp.framework;

public class ReflectUtil {

  /*
   * Reads the static field named by "package.Class.FIELD" and parses its
   * value as an int.
   */
  public static int getIntFromField(String fullName)
      throws ClassNotFoundException, NoSuchFieldException,
      NumberFormatException, IllegalArgumentException, IllegalAccessException {

    // Splits at the last dot. "a.b.C.X" gives class "a.b.C" and field "X". With no dot,
    // substring(0, -1) throws.
    int idx = fullName.lastIndexOf(".");
    String clsstr = fullName.substring(0, idx);
    String fieldName = fullName.substring(idx + 1);
    Class<?> cls = ReflectUtil.class.getClassLoader().loadClass(clsstr);
    // get(null) works only for a static field. The value's text must parse as an int: 42 or "42"
    // works, "4.2" throws NumberFormatException.
    String val = cls.getField(fieldName).get(null).toString();
    return Integer.parseInt(val);
  }

}

package com.zentevio.mobile.library.base;

/**
 * 不进行混淆类的标识
 */
public interface NotObscure {

}

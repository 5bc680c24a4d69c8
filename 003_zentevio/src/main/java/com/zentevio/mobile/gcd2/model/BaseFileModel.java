/*
 * Declares the two-step break-point upload: an init call with parent id, name and size, then block
 * uploads from an offset, each reporting to a DyHttpCallback.
 */
package com.zentevio.mobile.gcd2.model;

import com.zentevio.mobile.gcd2.util.http.DyHttpCallback;

import java.util.Map;

public interface BaseFileModel {
  public void breakPointUpload(String fullPath, Long fid, Long breakPoint, Long size, String hash, int retry,
                                             DyHttpCallback ch, Map<String, Object> token, boolean asyn);

  public void breakPointUploadInit(Long pid, String name, Long size, DyHttpCallback ch, Map<String, Object> token, boolean asyn);

}

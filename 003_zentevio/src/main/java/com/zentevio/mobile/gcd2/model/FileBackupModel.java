/*
 * Talks to the file backup endpoints: it starts a break-point upload, sends a file one block at a
 * time from a given offset, creates remote paths and lists the children of a parent id. Each call
 * builds a parameter map that skips null arguments and posts it through DyHttpClient,
 * asynchronously or blocking as asyn chooses. Results and failures reach the DyHttpCallback along
 * with the caller's token.
 */
package com.zentevio.mobile.gcd2.model;

import android.util.Log;

import com.zentevio.mobile.gcd2.util.http.DyHttpCallback;
import com.zentevio.mobile.gcd2.util.http.DyHttpClient;
import com.zentevio.mobile.gcd2.util.http.DyHttpResponse;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobileapp.framework.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileBackupModel extends BaseModel implements BaseFileModel {
  // 文件上传时块大小
  public final static int UPLOAD_BLOCK_SIZE = 16 * 1024;

  @Override
  public void breakPointUpload(String fullPath, Long fid, Long breakPoint, Long size, String hash, int retry,
                                             DyHttpCallback ch, Map<String, Object> token, boolean asyn) {
    String url = BaseApplication.httpCommonHost() + "/gcd/filebackup/breakPointUploadAction.json";

    // A LinkedHashMap keeps the fields in the order they are put, with the block stream added
    // last.
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    if (fid != null) params.put("fid", fid);
    if (breakPoint != null) params.put("breakPoint", breakPoint);
    if (size != null) params.put("size", size);
    if (hash != null) params.put("hash", hash);

    RandomAccessFile raf = null;
    ByteArrayInputStream bais = null;
    try {
      // read one block starting at the break point
      raf = new RandomAccessFile(new File(fullPath), "r");
      // Unboxing breakPoint throws here if it is null; that, like a missing file or a read error,
      // lands in the catch below.
      raf.seek(breakPoint);
      byte[] buffer = new byte[UPLOAD_BLOCK_SIZE];
      // One read fills at most one block, and only the bytes read are wrapped: a 40,000-byte file
      // at offset 32,768 yields 7,232 bytes.
      int bytesRead = raf.read(buffer);
      bais = new ByteArrayInputStream(buffer, 0, bytesRead);
      params.put("is", bais);
    } catch (Exception ex) {
      // Each failure re-runs the whole call with one fewer retry, so retry=2 allows three attempts
      // in all. When none remain, ch.error gets a STATUS_FAIL response carrying the exception
      // message.
      if (retry > 0) {
        int r = retry - 1;
        String ms = "breakPointUpload() | retry for " + r + " more time";
        Log.e(FileBackupModel.class.getSimpleName(), ms);
        breakPointUpload(fullPath, fid, breakPoint, size, hash, r, ch, token, asyn);
      } else {
        DyHttpResponse dyHttpResponse = new DyHttpResponse();
        dyHttpResponse.setStatus(DyHttpResponse.STATUS_FAIL);
        dyHttpResponse.setDescription(ex.getMessage());
        ch.error(dyHttpResponse, token);
      }
      // Returning keeps a failed attempt from posting; the nested call has already done any post
      // or error report.
      return;
    } finally {
      if (raf != null) try {
        raf.close();
      } catch (IOException e) {
        Log.e(FileBackupModel.class.getSimpleName(), "raf close error: " + e.getMessage());
      }
      // Closing a ByteArrayInputStream has no effect, so the stream is still readable when it is
      // posted below.
      if (bais != null) try {
        bais.close();
      } catch (IOException e) {
        Log.e(FileBackupModel.class.getSimpleName(), "bais close error: " + e.getMessage());
      }
    }

    if (asyn) {
      DyHttpClient.postMutiAsyn(url, params, ch, token);
    } else {
      DyHttpClient.postMuti(url, params, ch, token);
    }
  }

  @Override
  public void breakPointUploadInit(Long pid, String name, Long size, DyHttpCallback ch, Map<String, Object> token, boolean asyn) {
    // Sends only pid, name and size, with no file content, through the plain post rather than the
    // multipart one.
    String url = BaseApplication.httpCommonHost() + "/gcd/filebackup/breakPointUploadInitAction.json";
    Map<String, Object> params = new HashMap<String, Object>();
    if (pid != null) params.put("pid", pid);
    if (name != null) params.put("name", name);
    if (size != null) params.put("size", size);
    if (asyn) {
      DyHttpClient.postAsyn(url, params, ch, token);
    } else {
      DyHttpClient.post(url, params, ch, token);
    }
  }

  public void createPath(String path, DyHttpCallback ch, Map<String, Object> token, boolean asyn) {
    String url = BaseApplication.httpCommonHost() + "/gcd/filebackup/createPathAction.json";
    Map<String, Object> params = new HashMap<String, Object>();
    if (path != null) params.put("path", path);
    if (asyn) {
      DyHttpClient.postAsyn(url, params, ch, token);
    } else {
      DyHttpClient.post(url, params, ch, token);
    }
  }

  /**
   * Lists the children of pid; a null pid posts an empty map.
   */
  public void getSubFiles(Long pid, DyHttpCallback ch, Map<String, Object> token, boolean asyn) {
    String url = BaseApplication.httpCommonHost() + "/gcd/filebackup/getSubFilesAction.json";
    Map<String, Object> params = new HashMap<String, Object>();
    if (pid != null) params.put("pid", pid);
    if (asyn) {
      DyHttpClient.postAsyn(url, params, ch, token);
    } else {
      DyHttpClient.post(url, params, ch, token);
    }
  }

  private static FileBackupModel instance = null;

  @Override
  public void destroyModel() {
    instance = null;
  }

  private FileBackupModel() {
  }

  public synchronized static FileBackupModel getInstance() {
    if (instance == null) instance = new FileBackupModel();
    return instance;
  }
}

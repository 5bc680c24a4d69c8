/*
 * Sends a multipart POST over the global client's HTTP connection and returns the response body as
 * a UTF-8 string. post adds the auth parameters to the URL and turns each non-null map entry into
 * a part chosen by the value's runtime type. It then executes the request and reads the body.
 * Finally it aborts the request, which also happens when executing or reading fails.
 */
package com.zentevio.mobile.gcd.util;

import com.zentevio.mobile.util.HcFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 封装httpclient
 *
 */
public class GcdHttpClient {

    public static DefaultHttpClient getHttpClient() {
        return HcFactory.getGlobalHc().getHttpClient();
    }

    public static String post(String url, Map<String, Object> parameters) throws ParseException,
            IOException {
        // Authentication is added to the query string by the global client, not sent as form
        // parts.
        String authUrl = HcFactory.getGlobalHc().addAuthParam2Url(url);
        HttpPost httppost = new HttpPost(authUrl);
        try {
            MultipartEntity reqEntity = new MultipartEntity();
            for (Iterator<String> it = parameters.keySet().iterator(); it.hasNext(); ) {
                String key = it.next();
                Object value = parameters.get(key);
                // Null values are skipped, so their keys are absent from the request.
                if (value != null) {
                    if (value instanceof Date) {
                        // A Date is sent as text in year-month-day hour:minute:second form, using
                        // the default locale.
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        String s_date = df.format((Date) value);
                        StringBody sb = new StringBody(s_date);
                        reqEntity.addPart(key, sb);
                    } else if (value instanceof File) {
                        FileBody fb = new FileBody((File) value);
                        reqEntity.addPart(key, fb);
                    } else if (value instanceof ByteArrayInputStream) {
                        // Only a ByteArrayInputStream becomes a stream part with a known length
                        // and an empty filename. Any other InputStream falls to the last branch
                        // and is sent as its toString() text.
                        InputStreamBody isb = new GcdInputStreamBody((ByteArrayInputStream) value, "");
                        reqEntity.addPart(key, isb);
                    } else {
                        // Every other value is sent as UTF-8 text from toString(); for example, a
                        // Long 42 becomes the part "42".
                        StringBody sb = new StringBody(value.toString(), Charset.forName("UTF-8"));
                        reqEntity.addPart(key, sb);
                    }
                }
            }

            httppost.setEntity(reqEntity);

            HttpResponse response = getHttpClient().execute(httppost);
            // The whole body is read here, before the finally block aborts the request.
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (ParseException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            // Release current connection to the connection pool once you are
            // done
            httppost.abort();
        }
    }
}

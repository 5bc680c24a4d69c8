/*
 * InputStreamBody that stores the remaining byte count of a ByteArrayInputStream when it is built
 * and reports that count as its content length.
 */
package com.zentevio.mobile.gcd.util;

import java.io.ByteArrayInputStream;

import org.apache.http.entity.mime.content.InputStreamBody;

/**
 * <p>可以为长度未知的流添加长度属性
 *
 */
public class GcdInputStreamBody extends InputStreamBody {
    private int length = -1;

    public GcdInputStreamBody(ByteArrayInputStream stream, String filename) {
        super(stream, filename);
        length = stream.available();
    }

    @Override
    public long getContentLength() {
        return this.length;
    }
}

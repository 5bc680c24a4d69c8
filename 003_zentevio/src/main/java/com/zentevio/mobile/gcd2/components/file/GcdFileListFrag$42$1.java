/*
 * Gson type token for List<File>, so the element type can be recovered at runtime when parsing
 * JSON.
 */
package com.zentevio.mobile.gcd2.components.file;

import com.zentevio.mobile.gcd2.domain.File;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class GcdFileListFrag$42$1 extends TypeToken<List<File>> {
    final GcdFileListFrag$42 outer;

    GcdFileListFrag$42$1(GcdFileListFrag$42 outer) {
        super();
        this.outer = outer;
    }
}

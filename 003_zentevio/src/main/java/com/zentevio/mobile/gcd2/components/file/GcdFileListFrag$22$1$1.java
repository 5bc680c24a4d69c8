/*
 * Gson type token whose getType() yields List<File>, so the element type is still known when the
 * JSON is parsed.
 */
package com.zentevio.mobile.gcd2.components.file;

import com.zentevio.mobile.gcd2.domain.File;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class GcdFileListFrag$22$1$1 extends TypeToken<List<File>>
{
    final GcdFileListFrag$22$1 outer;

    GcdFileListFrag$22$1$1(GcdFileListFrag$22$1 outer) {
        super();
        this.outer = outer;
    }
}

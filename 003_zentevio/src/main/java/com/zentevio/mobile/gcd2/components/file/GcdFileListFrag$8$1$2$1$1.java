/*
 * Gson type token for List<Long>, used to parse the user ids chosen for a write share.
 */
package com.zentevio.mobile.gcd2.components.file;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class GcdFileListFrag$8$1$2$1$1 extends TypeToken<List<Long>> {
    final GcdFileListFrag$8$1$2$1 outer;

    GcdFileListFrag$8$1$2$1$1(GcdFileListFrag$8$1$2$1 outer) {
        super();
        this.outer = outer;
    }
}

/*
 * Gson TypeToken subclass; subclassing keeps the BpmFileRT type available at run time for
 * deserialization.
 */
package com.zentevio.mobile.bpm.fragment;

import com.zentevio.mobile.bpm.domain.rt.BpmFileRT;
import com.google.gson.reflect.TypeToken;

class BpmTmplFragment$14$3 extends TypeToken<BpmFileRT> {
    final BpmTmplFragment$14 outer;

BpmTmplFragment$14$3(BpmTmplFragment$14 param) {
        outer = param;
}
}

/*
 * Wraps a single OaActivity in a serializable holder; the activity is null until set.
 */
package com.zentevio.mobile.wb2.domain.oa;

import java.io.Serializable;

/**
 * The saved activity an editor starts from.
 */
public class OaActivityOrigInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private OaActivity activity;

    public OaActivity getActivity() {
        return activity;
    }

    public void setActivity(OaActivity activity) {
        this.activity = activity;
    }
}

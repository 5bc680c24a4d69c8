/*
 * Adapts HcAsyncTaskPostExe<JsonObject> callbacks into hooks typed by a reply class T. Each final
 * override drops its JsonObject argument and forwards only to the matching "2" hook, with and
 * without objToken. Subclasses override the "2" hooks, which default to doing nothing.
 */
package com.zentevio.mobile.wb2.model;

import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.google.gson.JsonObject;

public abstract class WbMailHcAsyncTaskPostExe<T extends ZentevioRestapiRes<JsonObject>> extends HcAsyncTaskPostExe<JsonObject> {

    protected void ok2(T t, Object objToken) {
    }

    protected void ohterErr2(int statusCode, Exception e, Object objToken) {
    }

    protected void statusCodeErr2(T restapiRes, Object objToken) {
    }

    protected void ok2(T t) {
    }

    protected void ohterErr2(int statusCode, Exception e) {
    }

    protected void statusCodeErr2(T restapiRes) {
    }

    @Override
    protected final void ok(JsonObject t, Object objToken) {

        // The typed reply is taken from getRunExecuteInput rather than from t. The cast is
        // unchecked, so a mismatched type surfaces only where a subclass uses T.
        T t2 = (T) this.getRunExecuteInput();
        ok2(t2, objToken);
    }

    @Override
    protected final void statusCodeErr(ZentevioRestapiRes<JsonObject> restapiRes, Object objToken) {

        // The status-error reply is cast to T unchecked before it is handed to statusCodeErr2.
        statusCodeErr2((T) restapiRes, objToken);
    }

    @Override
    protected final void ohterErr(int statusCode, Exception e, Object objToken) {

        ohterErr2(statusCode, e, objToken);
    }

    @Override
    protected final void ok(JsonObject t) {

        T t2 = (T) this.getRunExecuteInput();
        ok2(t2);
    }

    @Override
    protected final void statusCodeErr(ZentevioRestapiRes<JsonObject> restapiRes) {

        statusCodeErr2((T) restapiRes);
    }

    @Override
    protected final void ohterErr(int statusCode, Exception e) {

        ohterErr2(statusCode, e);
    }
}

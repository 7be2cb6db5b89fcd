/*
 * Stand-in of the host platform: the current request's user and language, from the system
 * properties kd.user.id (1 by default) and kd.lang (zh_CN by default).
 */
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return Long.getLong("kd.user.id", 1L);
    }

    public Lang getLang() {
        return Lang.valueOf(System.getProperty("kd.lang", "zh_CN"));
    }
}

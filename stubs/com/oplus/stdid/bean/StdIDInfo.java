// Stand-in for the maker's device-id service SDK (com.oplus.stdid.bean.StdIDInfo): an id query result,
// empty because the service is absent.
package com.oplus.stdid.bean;

public final class StdIDInfo {
    public static final int h = 1;
    public static final int i = 2;

    /** the id value */
    public String a() {
        return null;
    }

    /** the id value as the caller stores it */
    public String c() {
        return null;
    }
}

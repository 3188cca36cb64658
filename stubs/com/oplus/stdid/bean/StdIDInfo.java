// Stand-in for the maker's device-id service SDK (com.oplus.stdid.bean.StdIDInfo): an id query result
// holding the one id asked for (null when there is none).
package com.oplus.stdid.bean;

public final class StdIDInfo {
    /** legacy id (GUID) */
    public static final int g = 0;
    /** alternative id (OUID) */
    public static final int h = 1;
    /** identity (DUID) */
    public static final int i = 2;

    private final String value;

    public StdIDInfo() {
        this(null);
    }

    public StdIDInfo(String value) {
        this.value = value;
    }

    /** the identity (DUID) */
    public String a() {
        return value;
    }

    /** the legacy id (GUID) */
    public String b() {
        return value;
    }

    /** the alternative id (OUID) */
    public String c() {
        return value;
    }
}

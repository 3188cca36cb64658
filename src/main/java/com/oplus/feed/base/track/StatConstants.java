/*
 * All fields are public, static and non-final, so any caller can reassign them; the nested classes
 * declare no members.
 */
package com.oplus.feed.base.track;

public class StatConstants {

    public static Long productId = 0L;
    public static String signKey = "YOUR_SIGN_KEY";
    public static String channelId = "2111";

    public class CommonStat {
    }

    public class ClientSelf {
    }

    public class Setting {
    }

    public class Push {
    }

    public class TechPerformance {
    }
}

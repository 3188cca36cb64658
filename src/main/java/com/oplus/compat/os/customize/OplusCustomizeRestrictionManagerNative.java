/*
 * Resolves, once at class load, the name of the framework restriction manager class: a fixed name
 * on new platforms, otherwise a name from the compat helper. A nested holder binds by reflection
 * to the fixed name.
 */
package com.oplus.compat.os.customize;

import com.oplus.compat.utils.util.VersionUtils;
import com.oplus.compatsdk.annotation.OplusCompatibleMethod;
import com.oplus.utils.reflect.RefClass;

public class OplusCustomizeRestrictionManagerNative {
    public static final String managerClassName = resolveManagerClass();

    public static String resolveManagerClass() {
        if (VersionUtils.isNewPlatform()) {
            return "android.os.customize.OplusCustomizeRestrictionManager";
        } else {
            // A non-String result from the compat getter would throw ClassCastException here.
            return (String) getCompatManagerClassName();
        }
    }

    @OplusCompatibleMethod
    public static Object getCompatManagerClassName() {
        return OplusCustomizeRestrictionManagerNativeOplusCompat.getManagerClassName();
    }

    public static class ReflectInfo {
        // Binds this holder to the framework class looked up by name.
        static {
            RefClass.loadByName(ReflectInfo.class, "android.os.customize.OplusCustomizeRestrictionManager");
        }
    }
}

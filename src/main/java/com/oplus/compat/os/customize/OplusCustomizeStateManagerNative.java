package com.oplus.compat.os.customize;

import com.oplus.utils.reflect.RefClass;

public class OplusCustomizeStateManagerNative {
    /**
     * The lookup below runs once, when this nested class is first initialized.
     */
    public static class ReflectInfo {
        // Binds this holder to the framework class looked up by name.
        static {
            RefClass.loadByName(ReflectInfo.class, "android.os.customize.OplusCustomizeStateManager");
        }
    }
}

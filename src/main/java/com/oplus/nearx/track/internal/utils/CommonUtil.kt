/*
 * Holds small platform helpers: access to the optional ClientIdUtils object, and a choice of
 * storage context. getStorageContext relies on isFbeVersion, which reads the ro.crypto.type system
 * property on every call.
 */
package com.oplus.nearx.track.internal.utils

import android.content.Context
import android.os.Build
import com.heytap.common.util.SystemProperty
import com.heytap.baselib.utils.ClientIdUtils

internal object CommonUtil {
    private val TAG = "CommonUtil"
    val CRYPTO_TYPE_PROPERTY = "ro.crypto.type"
    val FBE_TYPE_FILE = "file"

    fun getClientIdUtils():ClientIdUtils?{
        // Accessing ClientIdUtils fails with a linkage error when that class is absent at runtime;
        // catching Throwable covers that case and returns null.
        return try {
            ClientIdUtils
        }catch (e:Throwable){
            getLogger().log("TrackRecord","No dependency on ClientId SDK")
            null
        }
    }

    /**
     * On file-based-encryption devices returns the device protected storage context,
     * otherwise the given context.
     * @return ctx
     */
    fun getStorageContext(ctx: Context): Context {
        var context: Context = ctx
        getLogger().log(TAG, "currentBuildVersion is ${Build.VERSION.SDK_INT}, isFBEVersion:${isFbeVersion()}")
        if (isFbeVersion()) {
            // This happens only when the property reads "file"; otherwise the caller's context
            // comes back unchanged.
            context = context.createDeviceProtectedStorageContext()
        }
        return context
    }

    fun isFbeVersion(): Boolean {
        // With the constant on the left, a null property value compares as false.
        return FBE_TYPE_FILE == SystemProperty.get(CRYPTO_TYPE_PROPERTY)
    }
}

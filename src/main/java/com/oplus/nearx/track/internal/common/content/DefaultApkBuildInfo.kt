/*
 * Supplies device identifiers. The local and client ids are read from the client id utilities on
 * every call, while the StdId is built once and then cached. The constructor starts a background
 * build. getOrBuildStdId builds on the caller's thread if that build has not finished. buildStdId
 * is synchronized and returns early once stdId is set, so a stdId that is already set is never
 * rebuilt.
 */
package com.oplus.nearx.track.internal.common.content

import android.content.Context
import android.os.SystemClock
import com.oplus.nearx.track.StdId
import com.oplus.nearx.track.internal.utils.CommonUtil
import com.oplus.nearx.track.internal.utils.executeAsync
import com.oplus.nearx.track.internal.utils.trackLogger
import com.oplus.stdid.sdk.StdIDSDK

class DefaultApkBuildInfo(private val context: Context) : ApkBuildInfo {

    private val tag = "DefaultApkBuildInfo"

    private var stdId: StdId? = null

    init {
        initStdID()
    }

    override fun getLocalId(): String? {
        // Returns an empty string when the utilities, the id map or its "localId" entry is
        // missing.
        return CommonUtil.getClientIdUtils()?.buildIdMap(getContext())?.get("localId") as String?
        ?: ""
    }

    override fun getClientId(): String {
        return CommonUtil.getClientIdUtils()
            ?.getClientId(getContext())
        ?: ""
    }

    override fun getStdId(): StdId? {
        return stdId
    }

    override fun getOrBuildStdId(): StdId? {
        if (stdId != null) {
            return stdId
        } else {
            buildStdId()
            return stdId
        }
    }

    private fun getContext(): Context {
        return context
    }

    @Synchronized
    internal fun buildStdId() {
        if (stdId != null) {
            trackLogger().i(tag, "StdIDSDK buildStdId but stdId is not null")
            return
        }

        val startTime = SystemClock.elapsedRealtime()

        StdIDSDK.f(getContext())
        // When this check fails, stdId stays null, so each later getOrBuildStdId call runs the
        // whole sequence again.
        if (StdIDSDK.isSupported()) {
            var ouid = ""
            val guid = StdIDSDK.b(getContext())
            // ouid stays an empty string unless getOUIDStatus reports true.
            if (StdIDSDK.getOUIDStatus(getContext())) ouid = StdIDSDK.c(getContext())
            else {
                trackLogger().i(
                    tag,
                    "getOUIDStatus is [${StdIDSDK.getOUIDStatus(getContext())}]"
                )
            }
            stdId = StdId(guid, ouid)
            if (GlobalConfigHelper.isDebug()) trackLogger().i(
                tag,
                "stdId=[$stdId]"
            )
        } else {
            trackLogger().d(
                tag,
                "StdIDSDK isSupported[" + StdIDSDK.isSupported() + "]"
            )
        }

        StdIDSDK.a(getContext())

        trackLogger().i(
            tag,
            "StdIDSDK get time=[" + (SystemClock.elapsedRealtime() - startTime) + "]"
        )
    }

    internal fun initStdID() {
        // The null check only skips a redundant call; buildStdId checks again under its lock.
        executeAsync {
            if (stdId == null) {
                buildStdId()
            }
        }
    }

}

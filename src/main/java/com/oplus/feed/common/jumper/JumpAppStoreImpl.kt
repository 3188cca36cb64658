/*
 * Forwards app-store status checks and URI jumps straight to JumpAppStore, adding no state,
 * validation or error handling.
 */
package com.oplus.feed.common.jumper

import android.content.Context
import com.nearme.jumper.appstore.JumpAppStore
import com.oplus.feed.base.utils.IJumperUtilProxy

/**
 * @Description 跳转应用商店实现类
 */
class JumpAppStoreImpl : IJumperUtilProxy {

    override fun checkAppStatusByUri(context: Context, uriStr: String): Int {
        return JumpAppStore.checkAppStatusByUri(context, uriStr)
    }

    override fun jumpByUri(context: Context, url: String, requiredVersion: Int) {
        // requiredVersion is passed through unchanged, and JumpAppStore decides what it means.
        JumpAppStore.jumpByUri(context, url, requiredVersion)
    }
}

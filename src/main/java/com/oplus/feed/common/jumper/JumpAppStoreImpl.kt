package com.oplus.feed.common.jumper

import android.content.Context
import com.nearme.jumper.appstore.JumpAppStore
import com.oplus.feed.base.utils.IJumperUtilProxy

/**
 * @Description 跳转应用商店实现类
 */
class JumpAppStoreImpl : IJumperUtilProxy {

    override fun jumpTo(context: Context, uriStr: String): Int {
        return JumpAppStore.checkAppStatusByUri(context, uriStr)
    }

    override fun openWithMode(context: Context, url: String, mode: Int) {
        JumpAppStore.jumpByUri(context, url, mode)
    }
}

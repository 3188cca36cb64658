package com.heytap.common.manager

import android.content.Context
import com.heytap.common.Logger
import com.heytap.common.iinterface.IApkInfo

/**
 * The host app's package and version name, from the PackageManager.
 */
class ApkInfo(private val context: Context, private val logger: Logger?) : IApkInfo {

    override fun getPackageName(): String = context.packageName

    override fun getVersionName(): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        logger?.w("ApkInfo", "getVersionName failed", e)
        ""
    }
}

/*
 * Exposes device, build, identity, cache and app-control helpers to React Native JavaScript as one
 * native module, named by getName. Each call either resolves its Promise with a value, or returns
 * nothing when it only performs an action. The value comes from Build, a helper utility or a fixed
 * literal. Cache reads, cache clearing and size queries run as coroutines on ThreadUtil.rnScope.
 * Each of these attaches a completion handler that resolves a fallback value if the coroutine ends
 * with an exception or cancellation, so JS still gets an answer. The class keeps no fields of its
 * own; any state lives in the utilities it calls.
 */
package com.oplus.feed.react.module

import android.os.Build
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.heytap.cdo.client.OcsTool
import com.oplus.feed.base.log.LogUtils
import com.oplus.feed.base.thread.ThreadUtil
import com.oplus.feed.base.track.IdentityHelperProxy
import com.oplus.feed.base.utils.AppUtil
import com.oplus.feed.base.utils.CacheUtil
import com.oplus.feed.base.utils.CommonUtils
import com.oplus.feed.base.utils.DeviceBrandUtils
import com.oplus.feed.base.utils.FeedPropValueUtils
import com.oplus.feed.base.utils.FileUtil
import com.oplus.feed.base.utils.IdUtils
import com.oplus.feed.base.utils.NetworkUtil
import com.oplus.feed.base.utils.SharedPrefUtil
import com.oplus.feed.init.SdkInit
import kotlinx.coroutines.launch

class CommonModule(context: ReactApplicationContext) :
        ReactContextBaseJavaModule(context) {


    /**
     * React Native reads this map and exposes each entry to JS as a constant of this module; the
     * locals only supply the integer codes, running from -1 for NETWORK_NULL to 6 for NETWORK_5G.
     */
    override fun getConstants(): MutableMap<String, Any> {
        val NETWORK_NULL = -1
        val NETWORK_UNKNOWN = 0
        val NETWORK_WIFI = 1
        val NETWORK_CELLULAR = 2
        val NETWORK_2G = 3
        val NETWORK_3G = 4
        val NETWORK_4G = 5
        val NETWORK_5G = 6
        return mutableMapOf(
                "NETWORK_NULL" to NETWORK_NULL,
                "NETWORK_UNKNOWN" to NETWORK_UNKNOWN,
                "NETWORK_WIFI" to NETWORK_WIFI,
                "NETWORK_CELLULAR" to NETWORK_CELLULAR,
                "NETWORK_2G" to NETWORK_2G,
                "NETWORK_3G" to NETWORK_3G,
                "NETWORK_4G" to NETWORK_4G,
                "NETWORK_5G" to NETWORK_5G
        )
    }

    /**
     * JS looks the module up by this string, "CommonModule", so renaming the class changes the
     * name the JS side must use.
     */
    override fun getName(): String {
        return CommonModule::class.java.simpleName
    }

    /**
     * 获取渠道号
     * @param promise
     */
    @ReactMethod
    fun getChannelString(promise: Promise) {
        val channel = "21300"
        var rtnChannel = "00000"
        // Result by case: when isRealme passes the answer is "41300", because that check runs
        // second and overrides; in every other case both this branch and the "00000" fallback
        // below lead to "21300".
        if (DeviceBrandUtils.isOtherBrand()) {
            rtnChannel = channel
        }
        if (DeviceBrandUtils.isRealme()) {
            rtnChannel = "41300"
        }
        // Catches the default "00000" left when neither brand check matched, so "00000" is never
        // what JS receives.
        if (rtnChannel.isBlank() || rtnChannel == "00000") {
            rtnChannel = channel
        }
        promise.resolve(rtnChannel)
    }

    /**
     * 获取SignAppVersion
     */
    @ReactMethod
    fun getSignAppVersion(promise: Promise) {
        // Resolves 212 when isRealme passes and 10 otherwise.
        promise.resolve(if (DeviceBrandUtils.isRealme()) 212 else 10)
    }

    /**
     * 获取SignString
     */
    @ReactMethod
    fun getSignString(str: String, apkVer: Int, promise: Promise) {
        // g() is called before e(), and its Boolean result only decides whether a log line is
        // written after the promise is resolved.
        val loadSo = OcsTool.f().g()
        val resolve = OcsTool.f().e(str, apkVer)
        // The promise is resolved with e()'s result whatever g() returned, so a false from g()
        // shows up only as a verbose log, never in JS.
        promise.resolve(resolve)
        if (!loadSo) {
            LogUtils.logVerbose("CommonModule", "load so lib fail")
        }
    }

    /**
     * 删除文件
     */
    @ReactMethod
    fun deleteFile(path: String?) {
        try {
            // A null path is ignored, and a null from parseFileOrUri means nothing is deleted; JS
            // gets no result either way because the method takes no Promise.
            path?.let {
                FileUtil.parseFileOrUri(it)?.delete()
            }
        } catch (e: Exception) {
            // Failures are logged, not rethrown, so a bad path never reaches JS as an error.
            LogUtils.logVerbose(name, "deleteFile error:" + e.message)
        }
    }

    /**
     * 获取COS版本号
     */
    @ReactMethod
    fun getCOSVersionCode(promise: Promise) {
        promise.resolve(CommonUtils.getVersion())
    }

    /**
     * 获取COS版本名称
     */
    @ReactMethod
    fun getCOSVersionName(promise: Promise) {
        promise.resolve(CommonUtils.getVersionName())
    }

    /**
     * 获取App版本号
     */
    @ReactMethod
    fun getAppVersionCode(promise: Promise) {
        // This and the next two methods return fixed literals rather than reading the installed
        // package.
        promise.resolve(201101)
    }

    /**
     * 获取App版本名称
     */
    @ReactMethod
    fun getAppVersionName(promise: Promise) {
        promise.resolve("2.0.1.1")
    }

    /**
     * 获取AppPackageName
     */
    @ReactMethod
    fun getAppPackageName(promise: Promise) {
        promise.resolve("com.oplus.feed")
    }

    /**
     * 获取语言类型
     */
    @ReactMethod
    fun getLocale(promise: Promise) {
        promise.resolve(CommonUtils.getLanguageRegion(reactApplicationContext))
    }

    /**
     * 获取Android版本
     */
    @ReactMethod
    fun getAndroidVersion(promise: Promise) {
        promise.resolve(FeedPropValueUtils.getOtaVersion())
    }

    /**
     * 获取系统SDK版本
     */
    @ReactMethod
    fun getSystemRom(promise: Promise) {
        // Resolves the API level integer, e.g. 33 on Android 13, not a version name.
        promise.resolve(Build.VERSION.SDK_INT)
    }

    /**
     * 获取系统品牌
     */
    @ReactMethod
    fun getSystemBrand(promise: Promise) {
        promise.resolve(Build.BRAND)
    }

    /**
     * 获取mobile rom Version
     */
    @ReactMethod
    fun getMobileRomVersion(promise: Promise) {
        promise.resolve(FeedPropValueUtils.getRomVersion())
    }

    /**
     * 获取设备型号
     */
    @ReactMethod
    fun getSystemModel(promise: Promise) {
        promise.resolve(Build.MODEL)
    }

    /**
     * 获取rom的名字
     */
    @ReactMethod
    fun getRomName(promise: Promise) {
        promise.resolve(FeedPropValueUtils.getDisplayId())
    }

    /**
     * 获取GAID
     */
    @ReactMethod
    fun getGAID(promise: Promise) {
        promise.resolve(IdUtils.getAdvertisingId(reactApplicationContext))
    }

    /**
     * SDK 获取网络类型
     */
    @ReactMethod
    fun getNetworkType(promise: Promise) {
        promise.resolve(NetworkUtil.getNetworkType(reactApplicationContext))
    }

    /**
     * 向缓存存储数据
     */
    @ReactMethod
    fun putStringToCache(key: String?, value: String?, isPersistent: Boolean) {
        // Runs synchronously on the calling thread and returns nothing, so JS cannot tell when, or
        // whether, the write finished.
        CacheUtil.getInstance().putString(key, value)
    }

    /**
     * 从缓存读取数据
     */
    @ReactMethod
    fun getStringFromCache(key: String?, defaultValue: String?, promise: Promise) {
        // The lookup runs inside rnScope instead of on the bridge thread that invoked the method.
        ThreadUtil.rnScope.launch {
            promise.resolve(CacheUtil.getInstance().getStringForKt(key, defaultValue))
        }.invokeOnCompletion {
            it?.let { throwable ->
                LogUtils.logVerbose(name, "error:${throwable.message}")
                promise.resolve(defaultValue)
            }
        }
    }

    /**
     * 清除过程化缓存
     */
    @ReactMethod
    fun clearCache(promise: Promise) {
        ThreadUtil.rnScope.launch {
            promise.resolve(CacheUtil.getInstance().clear())
        }.invokeOnCompletion {
            it?.let { throwable ->
                LogUtils.logVerbose(name, "error:${throwable.message}")
                promise.resolve(false)
            }
        }
    }

    /**
     * 初始化SDK
     */
    @ReactMethod
    fun sdkInit() {
        // Passes the application context, not the React context, to SdkInit.
        SdkInit.init(reactApplicationContext.applicationContext)
    }

    /**
     * 清除过程化目录缓存
     */
    @ReactMethod
    fun clearCacheDir(promise: Promise) {
        ThreadUtil.rnScope.launch {
            promise.resolve(CacheUtil.getInstance().clearDir(reactApplicationContext))
        }.invokeOnCompletion {
            it?.let { throwable ->
                LogUtils.logVerbose(name, "error:${throwable.message}")
                promise.resolve(false)
            }
        }
    }

    /**
     * 获取cache目录的大小
     */
    @ReactMethod
    fun getCacheDirSize(promise: Promise) {
        ThreadUtil.rnScope.launch {
            // The size is divided by 1024 before returning, e.g. 3072 becomes 3.0 (JS numbers are
            // doubles; a Long can't cross the bridge). The failure fallback is 0.0 rather than an error.
            promise.resolve((CacheUtil.getInstance().getCacheDirSize(reactApplicationContext) / 1024).toDouble())
        }.invokeOnCompletion {
            it?.let { throwable ->
                LogUtils.logVerbose(name, "error:${throwable.message}")
                promise.resolve(0.0)
            }
        }
    }

    /**
     * 获取过程化缓存的大小
     */
    @ReactMethod
    fun getCacheSize(promise: Promise) {
        ThreadUtil.rnScope.launch {
            // Same scaling and 0.0 fallback as getCacheDirSize, e.g. 2048 becomes 2.0.
            promise.resolve((CacheUtil.getInstance().getCacheSize() / 1024).toDouble())
        }.invokeOnCompletion {
            it?.let { throwable ->
                LogUtils.logVerbose(name, "error:${throwable.message}")
                promise.resolve(0.0)
            }
        }
    }

    /**
     * 退出应用
     */
    @ReactMethod
    fun exitApp() {
        // Takes no Promise, so JS cannot await the exit.
        AppUtil.exitApp()
    }

    /**
     * 保存首次声明
     */
    @ReactMethod
    fun saveFirstState() {
        // Stores false for the first-statement flag in shared preferences; calling it again writes
        // the same value.
        SharedPrefUtil.setFirstStatement(reactApplicationContext, false)
    }

    /**
     * 是否debug模式
     */
    @ReactMethod
    fun isDebug(promise: Promise) {
        // Always resolves false, whatever the build type.
        promise.resolve(false)
    }

    /**
     * 获取设备id
     */
    @ReactMethod
    fun getDUID(promise: Promise) {
        promise.resolve(IdentityHelperProxy.getIdentity(reactApplicationContext))
    }
}

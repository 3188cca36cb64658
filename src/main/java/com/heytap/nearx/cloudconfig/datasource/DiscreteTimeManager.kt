/*
 * Decides whether a cloud-config update check may run and how long to delay it, using six
 * comma-separated interval parameters. loadIntervalParams or saveParams parse those parameters
 * into an IntervalTimeParams and restore or record the last check time through SPUtils. SPUtils
 * must therefore be initialised first. isRequestAllowed and getRequestDelay then compare
 * wall-clock time with that last check time.
 */
package com.heytap.nearx.cloudconfig.datasource

import android.text.TextUtils

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.basekit.sp.SPUtils

class DiscreteTimeManager(cloudConfigCtrl: CloudConfigCtrl) {
    /**
     * This holds epoch milliseconds and stays zero until it is loaded or set, so any elapsed-time
     * check passes until then.
     */
    private var lastCheckUpdateTime = 0L
    private val logger = cloudConfigCtrl.logger
    private var intervalParams = IntervalTimeParams()


    /**
     * 获取请求延迟时间
     * return 延迟时间
     */
    fun getRequestDelay(): Long {
        // If maxInterval or more has passed since the last check, discreteTime1 is used, otherwise
        // discreteTime2. The delay is then drawn uniformly from 0 up to that bound, inclusive, so
        // all-zero parameters always give 0.
        val isGreaterThanMaxInterval =
            System.currentTimeMillis() - lastCheckUpdateTime >= intervalParams.maxInterval
        var delayEndTime = if (isGreaterThanMaxInterval) {
            logger.log("Delay", "离散时间1: ${intervalParams.discreteTime1 / SECONDS}seconds")
            intervalParams.discreteTime1
        } else {
            logger.log("Delay", "离散时间2: ${intervalParams.discreteTime2 / SECONDS}seconds")
            intervalParams.discreteTime2
        }

        delayEndTime = (0..delayEndTime).random()

        logger.log("Delay", "请求延迟时间: ${delayEndTime / SECONDS}seconds")
        return delayEndTime
    }

    /**
     * 初始化分散参数
     *
     * @param isVerC 本地无参数时，为 true 使用默认分散参数，否则关闭分散
     */
    fun loadIntervalParams(
        isVerC: Boolean,
        intervalParamsKey: String,
        lastCheckUpdateTimeKey: String
    ) {
        val loadParams = SPUtils.getString(intervalParamsKey)
        val lastUpdateTime = SPUtils.getLong(lastCheckUpdateTimeKey)
        setLastCheckUpdateTime(lastUpdateTime)
        // A missing key also lands here, because SPUtils.getString returns an empty string by
        // default. The all-zero set turns the switch off and sets every interval to zero.
        if (TextUtils.isEmpty(loadParams)) {
            if (isVerC) {
                applyParams("1,1440,2880,10080,3,10")
            } else {
                applyParams("0,0,0,0,0,0")
            }
        } else if (loadParams != null) {
            applyParams(loadParams)
        }
        logger.log("Delay", "intervalParameter is $intervalParams")
    }

    /**
     * 应用解析后的参数
     */
    fun applyParams(parts: String) {
        // A fresh object replaces the whole set. List destructuring takes only the first five
        // values, so the six-element default also fits.
        intervalParams = IntervalTimeParams().apply {
            parseIntervals(parts).let { (
                                            decentralizedSwitch,
                                            intervalRandom,
                                            maxInterval,
                                            discreteTime1,
                                            discreteTime2
                                        ) ->
                this.decentralizedSwitch = decentralizedSwitch
                this.intervalRandom = intervalRandom
                this.maxInterval = maxInterval
                this.discreteTime1 = discreteTime1
                this.discreteTime2 = discreteTime2
            }
        }
    }


    /**
     * 保存参数
     */
    fun saveParams(intervalParamsKey: String, params: String) {
        // Only the raw string is persisted, so intervalRandom is drawn again on every later load.
        applyParams(params)
        SPUtils.putString(intervalParamsKey, params)
    }

    /**
     * 设置最后一次检查更新的时间
     */
    fun setLastCheckUpdateTime(time: Long) {
        lastCheckUpdateTime = time
    }

    fun isRequestAllowed(): Boolean {
        // Compares elapsed milliseconds with the drawn minimum interval. With that interval at
        // zero, any time at or after the last check passes.
        val isMinIntervalPassed =
            System.currentTimeMillis() - lastCheckUpdateTime >= intervalParams.intervalRandom
        if (!isMinIntervalPassed) logger.log(
            "Delay",
            "当前时间不满足请求必须间隔时间:${(intervalParams.intervalRandom / SECONDS) / 60}minutes"
        )
        return isMinIntervalPassed
    }

    /**
     * 保存最后一次检查更新的时间
     */
    fun saveLastCheckUpdateTime(lastCheckUpdateTimeKey: String, time: Long) {
        setLastCheckUpdateTime(time)
        SPUtils.putLong(lastCheckUpdateTimeKey, time)
    }

    /**
     * 解析参数
     *
     * @param source 逗号分隔的6个参数
     * 格式 [开关,请求间隔下限(分钟),请求间隔上限(分钟),最大间隔(分钟),离散时间1(分钟),离散时间2(分钟)]
     */
    fun parseIntervals(
        source: String
    ): List<Long> {
        try {
            val parts = source.split(",")
            // Example: "1,10,20,60,3,5" gives [1, a random value in 600000..1200000, 3600000,
            // 180000, 300000], all in milliseconds.
            if (parts.size != 6) {
                logger.log("Delay", "服务端设置未配置离散参数或格式不正确")
                return defaultIntervals
            }
            return listOf(
                parts[0].toLong(),
                (parts[1].toLong() * 60 * 1000..parts[2].toLong() * 60 * 1000).random(),
                parts[3].toLong() * 60 * 1000,
                parts[4].toLong() * 60 * 1000,
                parts[5].toLong() * 60 * 1000
            )
        } catch (e: Exception) {
            // A non-numeric part ends up here with all zeros. So does a lower bound above the
            // upper one, because random() throws on the empty range.
            logger.log("Delay", "服务端设置未配置离散参数或格式不正确")
            return defaultIntervals
        }
    }

    /**
     * 判断是否开启分散策略
     */
    fun isDecentralizedEnabled(): Boolean {
        // Any switch value other than exactly 1, including the default 0, means disabled.
        return intervalParams.decentralizedSwitch == 1L
    }

    companion object {
        // 常量定义
        private val defaultIntervals = listOf(0L, 0L, 0L, 0L, 0L, 0L)
        private const val SECONDS = 1000
    }
}

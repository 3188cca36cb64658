/*
 * Sets up crash reporting for tracking: an adapter turns each recorded exception entity into a
 * preset crash event, the default instance gets a fallback exception process, and the collector
 * for module 30388 gets its own process.
 */
package com.oplus.nearx.track.internal.autoevent

import com.oplus.nearx.track.ExceptionAdapter
import com.oplus.nearx.track.IExceptionProcess
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.TrackExceptionCollector
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.db.ExceptionEntity
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil
import com.oplus.nearx.track.internal.utils.TrackParseUtil
import com.oplus.nearx.track.internal.utils.getLogger
import com.oplus.nearx.track.internal.utils.getStackTraceString
import com.oplus.nearx.visulization_assist.TrackSerializable
import org.json.JSONObject

internal object StatExceptionHandler {

    /**
     * 需要初始化的内容--异常数据录入
     */
    fun init() {
        //异常数据录入
        ExceptionAdapter.setExceptionAdapter(object : ExceptionAdapter() {
            override fun recordException(entity: ExceptionEntity): Boolean {
                val api: TrackApi = TrackApi.getInstance(entity.moduleId)
                val json = JSONObject()
                // The event's properties are whatever fields of the entity carry the annotation
                // that putAnnotatedFields reads.
                TrackParseUtil.putAnnotatedFields(entity, json)
                api.track("\$preset_event", "\$app_crash", json)
                getLogger().d("TrackCrash", "recordException----->" + entity.exception)
                // Returns true after calling track, without checking whether tracking succeeded.
                return true
            }

        })
        //未设置异常处理时设置默认处理
        val api: TrackApi? = TrackApi.getDefaultInstance()
        // When there is no default instance, the safe calls make this block do nothing, and an
        // existing process is never replaced.
        if (api?.getExceptionProcess() == null) {
            api?.setExceptionProcess(object : IExceptionProcess {

                override fun getVersion(): String {
                    return PhoneMsgUtil.getAppVersion().toString()
                }

                override fun getExtraInfo(): TrackSerializable? {
                    return null
                }

                override fun filter(thread: Thread?, e: Throwable?): Boolean {
                    // Accepting every thread and throwable keeps all crashes for the default
                    // instance.
                    return true
                }
            })
        }

        //初始化线上crash收集
        TrackExceptionCollector.getInstance(GlobalConfigHelper.context, 30388).setExceptionProcess(object : IExceptionProcess {
            override fun getVersion(): String {
                return GlobalConfigHelper.sdkVersionName
            }

            override fun getExtraInfo(): TrackSerializable? {
                return null
            }

            override fun filter(t: Thread, e: Throwable): Boolean {
                // Only crashes whose stack trace text mentions the tracking package pass, so
                // crashes from elsewhere in the app are dropped.
                return getStackTraceString(e).contains("com.oplus.nearx.track")

            }
        })
    }
}

/*
 * Records analytics events for one app id. trackEvent stamps each event with a time from NtpHelper
 * and queues it on one of two single-thread executors. track then passes the event through the
 * blacklist and the event rules, and saveEvent encrypts it and stores it in the table chosen by
 * upload type and net type before asking the upload manager whether to upload. Events reported by
 * EventRuleService.isRuleEvent go to ruleExecutor and all others to normalExecutor, so each group
 * keeps its submission order but the two groups can interleave. The callback's execute code is
 * -100 when the event is filtered, -200 when the insert fails and 200 after a save.
 */
package com.oplus.nearx.track.internal.record

import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.balance.BalanceEvent
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.remoteconfig.IRemoteConfig
import com.oplus.nearx.track.internal.storage.db.app.track.dao.TrackEventDao
import com.oplus.nearx.track.internal.storage.db.app.track.entity.ITrackEvent
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import com.oplus.nearx.track.internal.utils.AESUtils
import com.oplus.nearx.track.internal.utils.TrackEventUtils
import com.oplus.nearx.track.internal.utils.TrackParseUtil
import com.oplus.nearx.track.internal.utils.toEventProperties
import com.oplus.nearx.track.internal.utils.trackLogger
import org.json.JSONObject
import java.util.concurrent.Executors

internal class TrackRecordManager(internal val appId: Long, private val trackEventDao: TrackEventDao, private val remoteConfigManager: IRemoteConfig) {

    private val normalExecutor = Executors.newSingleThreadExecutor()
    /**
     * Runs only the events that EventRuleService.isRuleEvent reports for this app id, group and
     * event id.
     */
    private val ruleExecutor = Executors.newSingleThreadExecutor()

    /**
     * Picks one of five entity types. REALTIME upload goes to TrackEventRealTime whatever the net
     * type, HASH goes to the hash all-net or hash wifi table, and any other upload type goes to
     * the plain all-net or wifi table. For example, upload_type HASH with a net type other than
     * ALL_NET yields TrackEventHashWifi. Returns null when AES encryption with the app's secret
     * key yields null.
     */
    private fun buildEvent(event: TrackBean): ITrackEvent? {

        // Compares raw values, so every net type other than NET_TYPE_ALL_NET is stored in a wifi
        // table.
        val isAllNet = event.event_net_type.value == EventNetType.NET_TYPE_ALL_NET.value
        val uploadType = event.upload_type
        val dataType = event.data_type
        // 4.构造事件 JSON 数据
        val data = TrackParseUtil.buildTrackEventJson(event, appId)
        // The logged JSON has its client id removed by TrackEventUtils.stripClientId; the
        // encrypted payload below is built from the full JSON.
        trackLogger().debug(
            "TrackRecord",
            "appId=[$appId] uploadType[$uploadType], track event unencrypted data=[${TrackEventUtils.stripClientId(data)}]"
        )
        // 4.1 对运营事件进行加密
        val encrypt = AESUtils.encrypt(
            data.toString(), ContextManager.getTrackApi(appId).getSecretKey()
        )
        if (encrypt == null) {
            trackLogger().info(
                "TrackRecord",
                "appId=[$appId], result=[success:false, msg:\"event encrypt failed\"], data=[${data}.toString()]"
            )
            return null
        }

        // 4.2 按上报类型和网络类型构造事件实体
        return when {
            uploadType == UploadType.REALTIME.value -> {
                TrackEventRealTime(0L, (encrypt), event.event_time, encryptType = 1, dataType = dataType)
            }
            uploadType == UploadType.HASH.value -> {
                if (isAllNet) {
                    TrackEventHashAllNet(0L, (encrypt), event.event_time, encryptType = 1, dataType = dataType)
                } else {
                    TrackEventHashWifi(0L, (encrypt), event.event_time, encryptType = 1, dataType = dataType)
                }
            }
            else -> {
                if (isAllNet) {
                    TrackEventAllNet(0L, (encrypt), event.event_time, encryptType = 1, dataType = dataType)
                } else {
                    TrackEventWifi(0L, (encrypt), event.event_time, encryptType = 1, dataType = dataType)
                }
            }
        }
    }

    /**
     * A non-null result from checkBlackList lets the event through to
     * EventRuleService.handleEventRule, and that result is returned, so it may be null or a bean
     * other than the input. A null result means the event is blacklisted, so it is logged and
     * dropped.
     */
    private fun filterBlacklist(event: TrackBean): TrackBean? {

        BlackEventRuleService.checkBlackList(event, appId)?.let {
            return EventRuleService.handleEventRule(event, appId)
        }
        trackLogger().info(
            "TrackRecord",
            "appId=[$appId], result=[success:false, msg:\"event is filtered by the blacklist\"], data=[$event]"
        )
        return null
    }

    /**
     * Inserts the built entity as a one-element list. An insert result of -1 counts as failure and
     * is reported as the code together with execute code -200. Otherwise the code comes from the
     * upload manager's checkUpload for this data and upload type.
     */
    private fun saveEvent(event: TrackBean, function: (code: Int, isRealTime: Boolean, isSuccess: Boolean, executeCode: Int) -> Unit) {

        val isRealTime = event.is_realtime()
        val uploadType = event.upload_type
        val dataType = event.data_type
        buildEvent(event)?.let {
            // 5.将数据保存道数据库
            val result = trackEventDao.insertEvents(mutableListOf(it))
            val saveSuccess = (result != -1)
            if (!saveSuccess) {
                trackLogger().info("TrackRecord", "appId=[$appId], result=[success:false, msg:\"event save database failed\"], data=[$event]")
                function(result, isRealTime, saveSuccess, -200)
                return
            }

            // TECH data is still saved and can trigger an upload, but it is never reported to the
            // balance manager.
            val isTech = dataType == DataType.TECH.value
            if (saveSuccess && !isTech){
                sendBalanceEvent(event)
            }

            // 7.判断是否需要立即启动上报处理器
            val code = TrackApi.getInstance(appId).getUploadManager().checkUpload(dataType, uploadType)
            function(code, isRealTime, saveSuccess, 200)

        }
    }

    /**
     * Runs on the caller's thread; trackEvent calls it from an executor. When filtering yields
     * null, the callback gets the original event, code 0, both flags false and execute code -100.
     * Otherwise the callback gets the bean returned by the rules rather than the input.
     */
    fun track(event: TrackBean, function: (trackEvent: TrackBean, code: Int, isRealTime: Boolean, isSuccess: Boolean, executeCode: Int) -> Unit) {

        trackLogger().info("TrackEvent", "appId=[$appId], data=[$event]]")
        filterBlacklist(event)?.let {
            saveEvent(it) { code, isRealTime, saveSuccess, executeCode ->
                function(it, code, isRealTime, saveSuccess, executeCode)
            }
        } ?: function(event, 0, false, false, -100)
    }

    /**
     * Returns at once, and the callback later runs on the chosen executor thread. properties is
     * converted only when the runnable runs, so changes made to it after this call can still end
     * up in the event.
     */
    fun trackEvent(eventGroup: String, eventId: String, properties: JSONObject, callBack: (event: TrackBean, result: Int, isRealTime: Boolean, success: Boolean, executeCode: Int) -> Unit) {

        val runnable = Runnable {
            // These defaults, 0 and 1, are kept unless NtpHelper.getCurrentTime calls its callback
            // before it returns, because the bean is built straight after that call.
            var time = 0L
            var timeType = 1
            NtpHelper.getCurrentTime { timeMs, type ->
                time = timeMs
                timeType = type
            }
            val event = TrackBean(eventGroup, eventId, time, properties.toEventProperties(), timeType)
            track(event, callBack)
        }
        // 命中事件规则的事件使用单独的线程处理
        if (EventRuleService.isRuleEvent(appId, eventGroup, eventId)) {
            ruleExecutor.execute(runnable)
        } else {
            normalExecutor.execute(runnable)
        }
    }

    /**
     * Acts only when the remote config's balance switch is on, and passes a BalanceEvent holding
     * the upload type and a single timestamp, the event time.
     */
    private fun sendBalanceEvent(event: TrackBean) {
        /*负载均衡开关*/
        if (remoteConfigManager.getBalanceSwitch()) {
            val balanceEvent = BalanceEvent.obtain().apply {
                this.uploadType = event.upload_type
                this.timingTimestamps = mutableListOf(event.event_time)
            }
            TrackApi.getInstance(appId).getBalanceManager().handleEvent(balanceEvent)
        }
    }

}

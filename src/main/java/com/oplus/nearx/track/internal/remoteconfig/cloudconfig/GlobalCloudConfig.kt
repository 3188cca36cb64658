/*
 * Holds the global cloud configuration. Every assignment of the app upload settings is clamped to
 * the bounds in Constants.UploadStrategy. The business and technical domains are picked from the
 * area host list by tag. Event rules and the event blacklist are indexed by "eventType_eventId".
 * These maps are replaced whole rather than edited, so a reader holds either the old map or the
 * new one.
 */
package com.oplus.nearx.track.internal.remoteconfig.cloudconfig

import com.oplus.nearx.cloudconfig.AreaHostEntity
import com.oplus.nearx.track.internal.common.Constants
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.utils.getLogger
import java.util.concurrent.ConcurrentHashMap

internal class GlobalCloudConfig {

    var appConfig: AppConfigEntity = AppConfigEntity()
        set(value) {
            // clampToLimits changes the passed entity in place and returns it, so the caller's
            // object is clamped too.
            field = value.clampToLimits()
        }
    var bizDomain: String = ""
        private set
    var techDomain: String = ""
        private set

    /** 全量的区域配置信息 */
    var areaHosts: List<AreaHostEntity> = listOf()
        private set
    var eventRules: Map<String, EventRuleEntity> = mapOf()
        private set
    var eventBlacklist: Map<String, EventBlackEntity> = mapOf()
        private set

    /**
     * If a tag appears more than once, the last host wins. A missing tag leaves the earlier domain
     * unchanged. areaHosts keeps the full list, including entries with unknown tags.
     */
    fun updateGlobalDomains(value: List<AreaHostEntity>) {
        value.forEach {
            when (it.tag) {
                "TECH" -> techDomain = it.host

                "BIZ" -> bizDomain = it.host

                else -> getLogger().error(
                    "AppGlobalCloudConfig",
                    "globalDomain tag not in [BIZ,TECH]"
                )
            }
        }
        areaHosts = value
    }

    /**
     * Each field is checked against its maximum and then its minimum, so the minimum wins if a
     * bound pair is inverted. hashTimeFrom and hashTimeUntil are clamped separately against the
     * same bounds, and their order relative to each other is not checked.
     */
    fun AppConfigEntity.clampToLimits(): AppConfigEntity {
        val uploadStrategy = Constants.UploadStrategy

        // 上传条数配置
        if (uploadIntervalCount > uploadStrategy.maxUploadIntervalCount) {
            uploadIntervalCount = uploadStrategy.maxUploadIntervalCount
        }
        if (uploadIntervalCount < uploadStrategy.minUploadIntervalCount) {
            uploadIntervalCount = uploadStrategy.minUploadIntervalCount
        }

        // 间隔配置
        if (uploadIntervalTime > uploadStrategy.maxUploadIntervalTime) {
            uploadIntervalTime = uploadStrategy.maxUploadIntervalTime
        }
        if (uploadIntervalTime < uploadStrategy.minUploadIntervalTime) {
            uploadIntervalTime = uploadStrategy.minUploadIntervalTime
        }

        if (hashTimeFrom > uploadStrategy.maxHashTime) {
            hashTimeFrom = uploadStrategy.maxHashTime
        }
        if (hashTimeFrom < uploadStrategy.minHashTime) {
            hashTimeFrom = uploadStrategy.minHashTime
        }
        if (hashTimeUntil > uploadStrategy.maxHashTime) {
            hashTimeUntil = uploadStrategy.maxHashTime
        }
        if (hashTimeUntil < uploadStrategy.minHashTime) {
            hashTimeUntil = uploadStrategy.minHashTime
        }

        if (hashUploadIntervalCount > uploadStrategy.maxHashUploadIntervalCount) {
            hashUploadIntervalCount = uploadStrategy.maxHashUploadIntervalCount
        }

        if (hashUploadIntervalCount < uploadStrategy.minHashUploadIntervalCount) {
            hashUploadIntervalCount = uploadStrategy.minHashUploadIntervalCount
        }

        return this
    }


    internal fun setEventBlacklist(blackEventList: List<EventBlackEntity>) {
        // An empty list returns early and keeps the previous blacklist, so an empty list cannot
        // clear it.
        if (blackEventList.isNullOrEmpty()) return

        val tmp = ConcurrentHashMap<String, EventBlackEntity>()

        blackEventList.forEach {
            // Entries with the same type and id collapse to one key, and the later entry wins;
            // type "a" with id "b" gives key "a_b".
            tmp["${it.eventType}_${it.eventId}"] = it
        }

        eventBlacklist = tmp
    }


    internal fun setEventRules(eventRuleList: List<EventRuleEntity>) {
        // As with the blacklist, an empty list leaves the current rules in place.
        if (eventRuleList.isNullOrEmpty()) return

        val eventRuleMap = ConcurrentHashMap<String, EventRuleEntity>()
        eventRuleList.forEach {
            eventRuleMap["${it.eventType}_${it.eventId}"] = it
        }

        // The new map is built fully before this single assignment publishes it.
        eventRules = eventRuleMap
    }

    companion object
}

/*
 * Contract for one app's remotely delivered tracking settings: domains, event rules and
 * blacklists, upload interval and count thresholds, flush and logging switches, and
 * product/version bookkeeping. Callers run init first, then read values, trigger checkUpdate or
 * notifyUpdate, and finally call release.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper

interface IRemoteConfig {

  /**
   * By default a device counts as a test device when the stored isTestDevice flag is true or the
   * global config reports debug mode, so a flag saved earlier applies here.
   */
  fun init(
    isTestDevice: Boolean = (SharePreferenceHelper.getSp()
      .getBoolean("isTestDevice", false) || GlobalConfigHelper.isDebug())
  )

  fun getBizDomain(): String

  fun getEventRules(): Map<String, EventRuleEntity>

  /**
   * @return Pair(productId, productVersion)
   */
  fun getProductVersions(): List<Pair<String, Int>>

  fun getDisableNetConnectedFlush(): Boolean

  fun isEnableHLog(): Boolean

  fun getBalanceSwitch(): Boolean

  fun getHashUploadIntervalTime(): Long

  fun getEnableFlush(): Boolean

  fun getTechDomain(): String

  fun getUploadIntervalCount(): Int

  fun getHashUploadIntervalCount(): Int

  fun getUploadIntervalTime(): Long

  fun getBalanceHeaderSwitch(): Long

  fun getProductVersion(): Pair<String, Int>?

  fun notifyUpdate(productId: String, productVersion: Int)

  fun getBlackEventRules(): Map<String, EventBlackEntity>

  fun checkUpdate()

  fun release()
}

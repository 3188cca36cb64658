/*
 * Internal contract that adds TaskStat creation per update item on top of stat and exception
 * handling.
 */
package com.oplus.nearx.cloudconfig.datasource

import com.oplus.nearx.cloudconfig.api.ExceptionHandler
import com.oplus.nearx.cloudconfig.api.StatHandler
import com.oplus.nearx.cloudconfig.bean.UpdateConfigItem
import com.oplus.nearx.cloudconfig.stat.TaskStat

internal interface ILogic : StatHandler, ExceptionHandler {

    fun createTaskStat(configItem: UpdateConfigItem): TaskStat
}

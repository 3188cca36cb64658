/*
 * Reorders candidate IPs as a weighted shuffle. Each pass draws one IP with a chance proportional
 * to its weight plus a per-IP offset, moves it to the front of the unsorted part and repeats on
 * the rest. The list is changed in place and returned. An empty input instead returns a new empty
 * list, and a single IP is returned unchanged.
 */
package com.heytap.common.util

import okhttp3.httpdns.IpInfo
import java.util.ArrayList
import java.util.Random
import kotlin.math.max

//region 基于权重随机IP

/**
 * 计算带偏移量的有效权重（不少于 0）
 */
private fun IpInfo.effectiveWeight(offsetResolver: (String) -> Int): Int {
    // A negative sum clamps to 0, so such an IP has no chance of being drawn but never lowers the
    // total.
    return max(0, weight.plus(offsetResolver(ip)))
}


/**
 * 权重重排序
 *
 * @param ipInfoList 候选IP列表
 * @param skip 起始跳过下标
 * @param totalWeight IP权重总和
 * @param offsetResolver 权重补偿（按IP）
 *
 * @return 重排序结果
 */
private tailrec fun reorderByWeight(
        ipInfoList: MutableList<IpInfo>,
        skip: Int,
        totalWeight: Int,
        offsetResolver: (String) -> Int
): MutableList<IpInfo> {
    //已完成全部IP重排序
    if (skip >= ipInfoList.size) {
        return ipInfoList
    }
    // 取1～有效权重总和间随机数作为落点
    val target = Random().nextInt(max(1, totalWeight)) + 1
    var sum = 0
    //命中重排序IP标识
    var alreadyPicked = false
    //当前偏移下标
    var currentIndex: Int = skip
    //当前命中的IP
    var pickedIpInfo: IpInfo? = null
    ipInfoList.run {
        //按权重落点将退后的IP命中并执行重排序
        for (index in skip until size) {
            val ipInfo = this[index]
            //累进有效权重
            sum += ipInfo.effectiveWeight(offsetResolver)
            // 判断累进权重是否达到落点
            if (sum >= target) {
                //提前命中标识
                alreadyPicked = true
                //退后IP抽离，并前移至skip下标前
                removeAt(index)
                add(skip, ipInfo)
                //命中IP替换，结果重排
                pickedIpInfo = ipInfo
                currentIndex = skip + 1
                break
            }
        }
        //有命中则继续对剩余IP重排序
        alreadyPicked.takeIf { it }?.let { pickedIpInfo }?.let {
            // The recursion passes the total minus the picked IP's weight, so the next draw covers
            // only the IPs not yet placed.
            return reorderByWeight(
                    ipInfoList,
                    currentIndex, totalWeight - it.effectiveWeight(offsetResolver),
                    offsetResolver)
        }
        // When no running sum reaches the target, as when every remaining weight is 0, the
        // remaining IPs keep their current order.
        return ipInfoList
    }
}

/**
 * 基于权重的随机IP算法
 *
 * @param ipList   候选IP列表
 * @param offsetResolver 针对指定IP返回权重偏移量
 *
 * @return 重排序后的IP列表
 */
fun randomWeight(
        ipList: MutableList<IpInfo>,
        offsetResolver: (String) -> Int = { 0 }
): MutableList<IpInfo> {
    if (ipList.isEmpty()) {
        return ArrayList()
    }
    if (ipList.size == 1) {
        return ipList
    }
    var totalWeight = 0
    ipList.forEach { ipInfo -> totalWeight += ipInfo.effectiveWeight(offsetResolver) }
    return reorderByWeight(ipList, 0, totalWeight, offsetResolver)
}

//endregion

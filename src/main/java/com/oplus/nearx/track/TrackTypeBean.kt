package com.oplus.nearx.track

/**
 * @Description 请类型使用的参数对象
 **/
data class TrackTypeBean(val trackType: Int, val systemProperty: String = "")

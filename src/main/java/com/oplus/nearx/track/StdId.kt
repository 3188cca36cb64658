package com.oplus.nearx.track

/**
 * @Description 用户id
 **/
data class StdId(val duid: String?, val ouid: String?)

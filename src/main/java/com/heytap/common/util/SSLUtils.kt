package com.heytap.common.util

/**
 * @description 已不再使用
 */
@Deprecated("")
object SSLUtils {

}

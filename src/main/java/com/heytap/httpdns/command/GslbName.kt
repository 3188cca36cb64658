/*
 * Reports whether a command code is 5, GslbHandler's CMD_RESET_DN_LIST_5.
 */
package com.heytap.httpdns.command

internal object GslbName {

    fun isResetDnList(cmd: Int): Boolean {
        return cmd == 5
    }

}

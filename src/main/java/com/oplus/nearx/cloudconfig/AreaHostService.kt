/*
 * Declares one call that gives an Observable list of hosts for callers to subscribe to.
 */
package com.oplus.nearx.cloudconfig

import com.oplus.nearx.cloudconfig.observable.Observable

/**
 * Remote-config service of area hosts; the config it reads is given when the proxy is made.
 */
interface AreaHostService {
    fun areaHosts(): Observable<List<AreaHostEntity>>
}

/*
 * Extension on HeyCenter that registers an IUserAgent object under the IUserAgent class.
 */
package com.heytap.common.iinterface

import com.heytap.nearx.taphttp.core.HeyCenter

fun HeyCenter.setDefaultUserAgent(userAgent: String) {
    regComponent(IUserAgent::class.java, object : IUserAgent {

    })
}

interface IUserAgent

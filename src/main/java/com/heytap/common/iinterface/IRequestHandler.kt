package com.heytap.common.iinterface

import com.heytap.nearx.net.IRequest
import com.heytap.nearx.net.IResponse
import java.io.IOException

/**
 * Sends the HTTP-DNS server requests.
 */
interface IRequestHandler {
    @Throws(IOException::class)
    fun doRequest(request: IRequest): IResponse
}

/*
 * Declares a hook that takes a request, a name and the block producing a response, and returns a
 * response.
 */
package com.heytap.trace

import com.heytap.nearx.net.IRequest
import com.heytap.nearx.net.IResponse

interface  IAppTrace{
    fun execute(request: IRequest, name: String, block: (IRequest) -> IResponse): IResponse
}

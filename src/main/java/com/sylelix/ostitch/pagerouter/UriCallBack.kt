/*
 * Result callback for URI requests, adding a failure hook with a code.
 */
package com.sylelix.ostitch.pagerouter

import com.sylelix.ostitch.model.StitchCallback

interface UriCallBack : StitchCallback<UriRequest?> {
    fun onFailure(uriRequest: UriRequest, code: Int)
}

/*
 * Contract that parses a URL string into a nullable UrlInfo.
 */
package com.heytap.common.iinterface

import com.heytap.common.bean.UrlInfo

interface IUrlParse {
    /**
     * @param url 待解析Url
     */
    fun parse(url: String): UrlInfo?
}

package com.heytap.httpdns.serverHost

class DnsServerRequest<RESULT>(
        val path: String,
        val cacheable: Boolean = false,
        val header: MutableMap<String, String> = mutableMapOf(),
        val param: MutableMap<String, String> = mutableMapOf()
){

    /**
     * A repeated name overwrites the earlier value.
     */
    fun addParam(name: String, value: String) {
        param[name] = value
    }

    /**
     * Set only through withResponseMapper; without one, execute returns null.
     */
    var responseMapper: ((ServerHostResponse?) -> RESULT)? = null
        private set

    /**
     * execute keeps a host's result only when this returns true; without one, the first result.
     */
    var resultChecker: ((RESULT?) -> Boolean)? = null

    fun checkResultBy(action: (RESULT?) -> Boolean) {
        resultChecker = action
    }


    /**
     * 设置 responseMapper 并返回，方便链式调用
     */
    fun withResponseMapper(action: ((ServerHostResponse?) -> RESULT)): DnsServerRequest<RESULT> {
        this.responseMapper = action
        return this
    }
}

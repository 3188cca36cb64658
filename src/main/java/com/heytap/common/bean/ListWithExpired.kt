package com.heytap.common.bean

class ListWithExpired<T> {
    var list: List<T>? = null
    var expired: Boolean = false

    override fun toString() = "ListWithExpired(list=$list, expired=$expired)"
}

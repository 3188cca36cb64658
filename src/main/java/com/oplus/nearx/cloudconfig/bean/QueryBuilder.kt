package com.oplus.nearx.cloudconfig.bean

/**
 * Has no members or state; the class and its companion object are both empty.
 */
class QueryBuilder {
    companion object {
    }
}

/*
 * Names a route for lookup; equality and hash depend only on routerName, as the data class would
 * give anyway.
 */
package com.sylelix.ostitch.pagerouter.model

data class PostCard(val routerName: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is PostCard && routerName == other.routerName
    }

    override fun hashCode(): Int {
        return routerName.hashCode()
    }
}

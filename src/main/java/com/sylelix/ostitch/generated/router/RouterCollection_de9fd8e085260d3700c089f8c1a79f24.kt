/*
 * Registers one route with RouterCenter, filed under the Router annotation type, that links the
 * feed route string to MainActivity's class name, which is given as text.
 */
package com.sylelix.ostitch.generated.router

import com.sylelix.ostitch.annotation.pagerouter.Router
import com.sylelix.ostitch.pagerouter.RouterCenter
import com.sylelix.ostitch.pagerouter.model.RouterMeta

object RouterCollection_de9fd8e085260d3700c089f8c1a79f24 {

    @JvmStatic
    fun registerRoutes() {
        RouterCenter.register(Router::class.java, RouterMeta("router://feed", "com.oplus.feed.MainActivity"))
    }
}

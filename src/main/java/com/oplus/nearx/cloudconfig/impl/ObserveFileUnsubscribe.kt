/*
 * Removes the service's Observable for configId, so later file changes are not pushed to it.
 */
package com.oplus.nearx.cloudconfig.impl

class ObserveFileUnsubscribe(
        private val service: FileServiceImpl,
        private val configId: String
) : () -> Unit {

    override fun invoke() {
        service.observers.remove(configId)
    }
}

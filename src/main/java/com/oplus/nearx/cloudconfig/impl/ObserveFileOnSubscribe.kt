/*
 * On subscribe, passes the config's cached file to the subscriber at once. When getFile returns
 * null, nothing is emitted here.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.observable.OnSubscribe
import java.io.File

class ObserveFileOnSubscribe(
        private val service: FileServiceImpl,
        private val configId: String
) : OnSubscribe<File> {

    override fun subscribe(subscriber: (File) -> Unit) {
        service.getFile(configId)?.let(subscriber::invoke)
    }
}

/*
 * Keeps one File per config id and pushes changes to the Observables registered for that id.
 * getFile serves from the cache and, on a miss, registers a type-2 provider and requests an
 * update. watchProvider links the file listener of an EntityFileProvider or
 * EntityPluginFileProvider into the cache, so the cache can fill in later. A notification changes
 * the cache and reaches observers only when the file differs from the cached one.
 */
package com.oplus.nearx.cloudconfig.impl

import com.heytap.common.Logger
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.EntityProvider
import com.oplus.nearx.cloudconfig.api.FileService
import com.oplus.nearx.cloudconfig.observable.Observable
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class FileServiceImpl(private val cloudconfig: CloudConfigCtrl, private val logger: Logger) :
    FileService {
    /**
     * Written only by the provider listeners set in watchProvider.
     */
    private val fileCache = ConcurrentHashMap<String, File>()
    /**
     * Keyed by config id; ObserveFileUnsubscribe removes entries from it.
     */
    internal val observers = ConcurrentHashMap<String, Observable<File>>()
    override fun getFile(configId: String): File? {
        var file = fileCache[configId]
        // A miss registers the config's provider, which fills the cache now when the config is
        // loaded, and starts an update; otherwise the file reaches the cache later through the
        // provider listener and null is returned.
        if (file == null) {
            cloudconfig.newEntityProvider(configId, 2)
            cloudconfig.updateConfig(configId)
            file = fileCache[configId]
            if (file == null) log("config【$configId】 is uncached, check file online .. ")
        }
        return file
    }

    private fun log(message: Any, tag: String = "FileService") {
        logger.debug(tag, message.toString())
    }

    fun watchProvider(provider: EntityProvider<*>) {
        if (provider is EntityFileProvider) {
            provider.setFileListener { configCode, configFile ->
                if (fileCache[configCode] != configFile) {
                    // An equal file returns early, so repeated notifications of the same directory
                    // emit nothing.
                    fileCache[configCode] = configFile
                    // Map keys are unique, so this reaches at most one Observable.
                    observers.filterKeys { it == configCode }.forEach {
                        it.value.emit(configFile)
                    }
                    log("on File configChanged: $configCode -> $configFile ..")
                }
            }
        }
        if (provider is EntityPluginFileProvider) {
            provider.setFileListener { configCode, configFile ->
                if (fileCache[configCode] != configFile) {
                    fileCache[configCode] = configFile
                    observers.filterKeys { it == configCode }.forEach {
                        it.value.emit(configFile)
                    }
                    log("on File configChanged: $configCode -> $configFile ..")
                }
            }
        }
    }
}

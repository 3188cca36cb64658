/*
 * Controller contract: builds service proxies, starts an update check, and keeps services
 * registered per interface class.
 */
package com.oplus.nearx.cloudconfig.api

interface ICloudConfigCtrl {
    fun <T> createProxy(service: Class<T>): T

    fun checkUpdateNow(): Boolean

    fun <T> registerService(clazz: Class<T>, implementation: T)

    fun <T> getService(clazz: Class<T>): T?
}

/*
 * Builds the local path of a config from its id, configTime and sourceType, with an optional
 * suffix.
 */
package com.oplus.nearx.cloudconfig.api

interface IFilePath {
    fun buildFilePath(configId: String, configTime: Int, sourceType: Int, suffix: String = ""): String
}

/*
 * Gives access to the stored file of a config, keyed by config id.
 */
package com.oplus.nearx.cloudconfig.api

import java.io.File

interface FileService {
    /**
     * The file of a file or plugin config, or null while it is not loaded.
     */
    fun getFile(configId: String): File?
}

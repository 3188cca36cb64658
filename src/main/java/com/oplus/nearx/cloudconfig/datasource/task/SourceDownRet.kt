/*
 * The result of fetching a package. A success may carry no file, as when a bundled package is no
 * newer than the stored version.
 */
package com.oplus.nearx.cloudconfig.datasource.task

import com.oplus.nearx.cloudconfig.bean.ConfigData
import java.io.File

/**
 * A config package that was fetched: the config it holds and the package file.
 */
class SourceDownRet(val isSuccess: Boolean, val configData: ConfigData?, val sourceFile: File?) {
    override fun toString(): String = "SourceDownRet(isSuccess=$isSuccess, configData=$configData, sourceFile=$sourceFile)"
}

/*
 * Interface exposing two string getters, the package name and the version name.
 */
package com.heytap.common.iinterface

interface IApkInfo {

    fun getPackageName(): String

    fun getVersionName(): String
}

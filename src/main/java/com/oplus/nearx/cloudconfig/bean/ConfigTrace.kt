package com.oplus.nearx.cloudconfig.bean

import com.oplus.nearx.cloudconfig.datasource.DirConfig
import java.util.concurrent.CopyOnWriteArrayList

fun Int.isSuccessCode() = this in 200..299
fun Int.isInformationalCode() = this in 100..199

/**
 * True for 1, 11 and 21. Negative values never match, because Kotlin's % keeps the sign.
 */
fun Int.isOneModTen() = this % 10 == 1

/** 1, 11, 21 …, 101: loaded from the cache or updated. */
fun isLoaded(state: Int) = state.isOneModTen()

/** 100..199: updated from the server. */
fun isUpdated(state: Int) = state.isInformationalCode()

/** 200..299: failed. */
fun isFailed(state: Int) = state.isSuccessCode()

fun isLoadedState(state: Int) = isLoaded(state)

fun isUpdatedState(state: Int) = isUpdated(state)

/**
 * The state of one config. States: 1 loaded from the cache, 10 checking, 20 new version found,
 * 40 loading, 101 updated, -8 removed, 200 failed (currentStep then holds the error code).
 */
class ConfigTrace(
    val dirConfig: DirConfig,
    val configId: String,
    var configType: Int = 0,
    var configVersion: Int = -1,
    var isHardCode: Boolean = false,
    var preLoad: Boolean = false
) {
    var configPath: String = ""
    var currentStep: Int = 0

    @Volatile
    var state: Int = 0
        private set

    private val observers = CopyOnWriteArrayList<(Int) -> Unit>()

    val errorCode: Int
        get() = if (isFailed(state)) currentStep else 0

    fun updateState(state: Int) {
        this.state = state
        observers.forEach { it(state) }
    }

    fun registerObserver(observer: (Int) -> Unit) {
        observers.addIfAbsent(observer)
    }

    fun unregisterObserver(observer: (Int) -> Unit) {
        observers.remove(observer)
    }

    /** No version has been loaded yet. */
    fun needsUpdate(): Boolean = configVersion <= 0

    /** The data changed other than by an update: the config was removed. */
    fun isStateChanged(state: Int): Boolean = state == -8

    fun describe(withError: Boolean = false): String =
        "ConfigTrace[$configId, type=$configType, version=$configVersion, state=$state" +
                (if (withError) ", error=$errorCode" else "") + ", path=$configPath]"
}

/*
 * Lets tests play JavaScript's side of the bridge. nativeModules finds the app's modules by JS
 * name, and Answer captures what a module resolves or rejects through its Promise. waitFor pumps
 * the main looper so work posted there runs, and Answer.await builds on it. JsEvents records
 * emitted events once listen installs it as ReactEventHandler's emitter.
 */
package com.oplus.feed.testing

import android.os.Looper
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.oplus.feed.react.ComponentPackage
import com.oplus.feed.react.event.ReactEventHandler
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** JavaScript's part: the app's native modules as ComponentPackage makes them, by their JS names. */
fun nativeModules(context: ReactApplicationContext): Map<String, NativeModule> =
    ComponentPackage().createNativeModules(context).associateBy { it.name }

/** A Promise as JavaScript gets it: the resolved value or the rejection's {code, message}. */
class Answer {
    /**
     * The fields are volatile because the Promise callbacks may run on another thread while the
     * test thread polls them.
     */
    @Volatile var value: Any? = null
    @Volatile var error: ReadableMap? = null
    @Volatile var settled = false
    /**
     * Resolve keeps its first argument, or null when it is called with none, and reject keeps the
     * rejection map; settled is written last, so a reader that sees it also sees the value.
     */
    val promise = PromiseImpl(
        Callback { args -> value = args.getOrNull(0); settled = true },
        Callback { args -> error = args[0] as ReadableMap; settled = true })

    fun await(): Answer = apply { waitFor { settled } }
}

/** Runs the main looper until [done] holds (background work may post to it), at most 10 s. */
fun waitFor(done: () -> Boolean) {
    // The deadline is checked only between rounds, and if done still fails at the end, the
    // assertion fails the test.
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        // idle runs every task due on the main looper, and the sleep gives background threads time
        // to post more.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    assertTrue("timed out", done())
}

/** JavaScript's DeviceEventEmitter: keeps what the app emits, as (name, payload). */
class JsEvents : RCTDeviceEventEmitter {
    val events = mutableListOf<Pair<String, ReadableMap>>()

    override fun emit(eventName: String, data: Any?) {
        // The cast throws if the payload isn't a ReadableMap.
        events.add(eventName to data as ReadableMap)
    }

    companion object {
        /**
         * listen replaces the static emitter, so the latest JsEvents receives everything emitted
         * from then on.
         */
        fun listen() = JsEvents().also { ReactEventHandler.eventEmitter = it }
    }
}

/*
 * Provides an initFlipper entry point that takes a context and an instance manager but does
 * nothing.
 */
package com.oplus.feed

import android.content.Context
import com.facebook.react.ReactInstanceManager

class ReactNativeFlipper {
	companion object {
		fun initFlipper(context: Context, reactInstanceManager: ReactInstanceManager) {
			// do nothing
		}
	}
}

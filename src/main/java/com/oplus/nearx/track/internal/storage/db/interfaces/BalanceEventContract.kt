/*
 * Builds the content URI of the balance event provider. Its authority is the host app's package
 * name plus a fixed suffix, so each app gets its own provider.
 */
package com.oplus.nearx.track.internal.storage.db.interfaces

import android.net.Uri

import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper

class BalanceEventContract {
    companion object {

        private val packageName = GlobalConfigHelper.context.packageName

        private val authority: String = packageName + ".Track" + ".BalanceEventProvider"

        @JvmStatic
        val contentUri: Uri = Uri.parse("content://" + authority)
    }

    class Balance {
        companion object
    }
}

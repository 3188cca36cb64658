// Stand-in for the maker's environment constants of the remote-config SDK: the key config packages
// are signed with is not available, so packages are checked by their MD5 alone.
package com.oplus.nearx.env

import com.oplus.nearx.cloudconfig.CloudConfigCtrl

enum class ConstEnv {
    INSTANCE;

    /** The signature key of the controller's packages: none. */
    fun signatureKey(ctrl: CloudConfigCtrl): String = ""
}

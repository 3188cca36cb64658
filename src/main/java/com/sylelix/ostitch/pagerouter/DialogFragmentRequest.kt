/*
 * URI request that also carries a FragmentManager and fragment tag, both taken from its Builder.
 */
package com.sylelix.ostitch.pagerouter

import android.content.Context
import androidx.fragment.app.FragmentManager

class DialogFragmentRequest : UriRequest {
    val fragmentManager: FragmentManager
    var fragmentTag = "DialogFragment"

    class Builder protected constructor(context: Context, uri: String) :
        UriRequest.Builder(context, uri) {
        lateinit var fragmentManager: FragmentManager
        lateinit var fragmentTag: String
        override fun build(): DialogFragmentRequest {
            return DialogFragmentRequest(this)
        }
    }

    /**
     * Both builder fields are lateinit, so build() throws UninitializedPropertyAccessException
     * unless fragmentManager and fragmentTag were set first.
     */
    private constructor(builder: DialogFragmentRequest.Builder) : super(builder) {
        fragmentManager = builder.fragmentManager
        fragmentTag = builder.fragmentTag
    }

    companion object
}

package com.oplus.nearx.cloudconfig.bean

import com.squareup.wire.ProtoReader
import okio.ByteString

fun ProtoReader.forEachTag(tagHandler: (tag: Int) -> Any): ByteString {
    val token = beginMessage()
    // Reads tags until nextTag returns -1, then closes the message; the result is always empty.
    while (true) {
        val tag = nextTag()
        if (tag == -1) break
        tagHandler(tag)
    }
    endMessage(token)
    return ByteString.EMPTY
}

fun ProtoReader.readUnknownField(tag: Int) {
    // An unknown field is skipped, so that the next nextTag() can go on.
    skip()
}

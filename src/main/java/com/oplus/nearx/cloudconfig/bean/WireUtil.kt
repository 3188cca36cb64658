package com.oplus.nearx.cloudconfig.bean

import com.oplus.nearx.protobuff.wire.ProtoReader
import okio.ByteString

fun ProtoReader.forEachTag(tagHandler: (tag: Int) -> Any): ByteString {
    val token = beginMessage()
    var tag: Int
    // Reads tags until nextTag returns -1, then closes the message; the result is always empty.
    while (nextTag().also { tag = it } != -1) {
        tagHandler(tag)
    }
    endMessage(token)
    return ByteString.EMPTY
}

fun ProtoReader.readUnknownField(tag: Int) {
    // 未知字段不做处理
}

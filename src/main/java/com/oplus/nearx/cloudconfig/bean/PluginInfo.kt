/*
 * Models a protobuf message with four optional fields, the plugin name, md5, size and path, under
 * tags 1 to 4, using the Wire runtime. ADAPTER converts it to and from bytes. Tags that the
 * adapter does not recognise are stored in unknownFields and written back out, so they survive a
 * round trip. equals, hashCode and toString are written by hand over the four fields, and equals
 * and hashCode also take unknownFields into account. Changed copies are made with copy(), because
 * newBuilder is not supported.
 */
package com.oplus.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.WireField

import java.io.IOException

import okio.ByteString

class PluginInfo @JvmOverloads constructor(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    val pluginName: String? = null,
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    val md5: String? = null,
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#INT64"
    )
    val size: Long? = null,
    @field:WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    val path: String? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginInfo, Nothing>(ADAPTER, unknownFields) {
    /**
     * Calling this always throws, so copy() is the only way to derive a modified instance.
     */
    override fun newBuilder(): Nothing = throw AssertionError()

    fun copy(
        pluginName: String? = this.pluginName,
        md5: String? = this.md5,
        size: Long? = this.size,
        path: String? = this.path,
        unknownFields: ByteString = this.unknownFields()
    ): PluginInfo {
        return PluginInfo(pluginName, md5, size, path, unknownFields)
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is PluginInfo) {
            return false
        }
        // Two messages that have the same four fields but different unknown bytes are not equal.
        return unknownFields() == other.unknownFields()
                && pluginName == other.pluginName
                && md5 == other.md5
                && size == other.size
                && path == other.path

    }

    override fun hashCode(): Int {
        // The hash is cached in the base Message field, and 0 means it has not been computed yet.
        // A message whose fields are all null hashes to 0, so its hash is recomputed on every
        // call.
        var result = super.hashCode
        if (result == 0) {
            result = result * 37 + (pluginName?.hashCode() ?: 0)
            result = result * 37 + (md5?.hashCode() ?: 0)
            result = result * 37 + (size?.hashCode() ?: 0)
            result = result * 37 + (path?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        // Null fields are left out. With pluginName "a" and size 5 set, the result is
        // PluginInfo{pluginName=a, size=5}.
        val result = mutableListOf<String>()
        pluginName?.let {
            result += """pluginName=$it"""
        }
        md5?.let {
            result += """md5=$it"""
        }
        size?.let {
            result += """size=$it"""
        }
        path?.let {
            result += """path=$it"""
        }
        return result.joinToString(prefix = "PluginInfo{", separator = ", ", postfix = "}")
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PluginInfo> = object : ProtoAdapter<PluginInfo>(
            FieldEncoding.LENGTH_DELIMITED,
            PluginInfo::class.java
        ) {
            @Throws(IOException::class)
            override fun decode(reader: ProtoReader): PluginInfo {
                var pluginName: String? = null
                var md5: String? = null
                var size: Long? = null
                var path: String? = null

                // forEachTag reads the message field by field and returns the bytes of the unknown
                // tags. Fields that are absent from the input stay null.
                val unknownFields = reader.forEachTag(fun(tag: Int) {
                    when (tag) {
                        1 -> pluginName = ProtoAdapter.STRING.decode(reader)
                        2 -> md5 = ProtoAdapter.STRING.decode(reader)
                        3 -> size = ProtoAdapter.INT64.decode(reader)
                        4 -> path = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                })
                return PluginInfo(
                    pluginName = pluginName,
                    md5 = md5,
                    size = size,
                    path = path,
                    unknownFields = unknownFields
                )
            }

            @Throws(IOException::class)
            override fun encode(writer: ProtoWriter, value: PluginInfo) {
                // encodeWithTag writes nothing for a null value, so unset fields take up no bytes.
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginName)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.md5)
                ProtoAdapter.INT64.encodeWithTag(writer, 3, value.size)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.path)
                writer.writeBytes(value.unknownFields())
            }

            // This must add up the same fields that encode writes. The length prefix of the
            // enclosing message depends on it, and a mismatch would corrupt the framing.
            override fun encodedSize(value: PluginInfo): Int {
                return ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginName) +
                        ProtoAdapter.STRING.encodedSizeWithTag(2, value.md5) +
                        ProtoAdapter.INT64.encodedSizeWithTag(3, value.size) +
                        ProtoAdapter.STRING.encodedSizeWithTag(4, value.path) +
                        value.unknownFields().size
            }
        }
    }
}

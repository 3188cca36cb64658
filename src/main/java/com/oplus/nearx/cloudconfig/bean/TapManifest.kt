/*
 * Holds a plugin config's manifest and encodes and decodes it through a hand-written Wire
 * ProtoAdapter. encodedSize, encode and decode must all use the same tag numbers, so changing one
 * field's tag means changing all three. Fields with unknown tags are kept as raw bytes and written
 * back, so a manifest that is decoded and then re-encoded keeps them.
 */
package com.oplus.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

/**
 * The file "TapManifest" of a plugin config package: the plugins it holds. Tags: configCode 1,
 * version 2, plugins 3, remark 4, available 5 (the plugin files were found), errorType 6
 * (0 none, 1 not available, 2 invalid).
 */
class TapManifest(
    val configCode: String? = null,
    val version: Int? = null,
    val plugins: List<PluginInfo> = emptyList(),
    val remark: String? = null,
    val available: Boolean = false,
    val errorType: Int = 0,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<TapManifest, Nothing>(ADAPTER, unknownFields) {

    /**
     * There is no builder; a manifest is made only through the constructor or copy, and asking for
     * a builder throws.
     */
    override fun newBuilder(): Nothing = throw AssertionError()

    /**
     * Replaces only the fields passed, and carries the unknown fields over.
     */
    fun copy(configCode: String? = this.configCode, version: Int? = this.version, plugins: List<PluginInfo> = this.plugins,
             remark: String? = this.remark, available: Boolean = this.available, errorType: Int = this.errorType) =
        TapManifest(configCode, version, plugins, remark, available, errorType, unknownFields())

    override fun toString(): String =
        "TapManifest{configCode=$configCode, version=$version, plugins=$plugins, remark=$remark, available=$available, errorType=$errorType}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<TapManifest> = object : ProtoAdapter<TapManifest>(
            FieldEncoding.LENGTH_DELIMITED, TapManifest::class.java
        ) {
            // Must match what encode writes, byte for byte. A null configCode, version or remark
            // adds nothing, while available and errorType always count because they are never
            // null.
            override fun encodedSize(value: TapManifest): Int =
                STRING.encodedSizeWithTag(1, value.configCode) + INT32.encodedSizeWithTag(2, value.version) +
                        PluginInfo.ADAPTER.asRepeated().encodedSizeWithTag(3, value.plugins) +
                        STRING.encodedSizeWithTag(4, value.remark) + BOOL.encodedSizeWithTag(5, value.available) +
                        INT32.encodedSizeWithTag(6, value.errorType) + value.unknownFields().size

            // Writes the fields in tag order and skips null values; the unknown fields go last,
            // unchanged.
            override fun encode(writer: ProtoWriter, value: TapManifest) {
                STRING.encodeWithTag(writer, 1, value.configCode)
                INT32.encodeWithTag(writer, 2, value.version)
                PluginInfo.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.plugins)
                STRING.encodeWithTag(writer, 4, value.remark)
                BOOL.encodeWithTag(writer, 5, value.available)
                INT32.encodeWithTag(writer, 6, value.errorType)
                writer.writeBytes(value.unknownFields())
            }

            // Any tag that is missing leaves the starting values set below, so an absent available
            // decodes as false, an absent errorType as 0, and absent plugins as an empty list.
            override fun decode(reader: ProtoReader): TapManifest {
                var configCode: String? = null
                var version: Int? = null
                val plugins = mutableListOf<PluginInfo>()
                var remark: String? = null
                var available = false
                var errorType = 0
                // Reads until the message ends, and returns the bytes of every field that was
                // skipped through readUnknownField.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> configCode = STRING.decode(reader)
                        2 -> version = INT32.decode(reader)
                        // A repeated field arrives as one tag per element, so each occurrence
                        // appends one plugin, in the order read.
                        3 -> plugins.add(PluginInfo.ADAPTER.decode(reader))
                        4 -> remark = STRING.decode(reader)
                        5 -> available = BOOL.decode(reader)
                        6 -> errorType = INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return TapManifest(configCode, version, plugins, remark, available, errorType, unknownFields)
            }
        }
    }
}

/*
 * Holds one config of a check-update answer and encodes and decodes it through a hand-written Wire
 * ProtoAdapter. encodedSize, encode and decode must agree on the tags 1 to 6. Unknown tags are
 * kept as raw bytes and written back, so a re-encoded item keeps them.
 */
package com.oplus.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

/**
 * One config in the answer to a check-update request. Tags: config_code 1, type 2 (1 database,
 * 2 file, 3 plugin), version 3 (above 0 a version, -1 deleted, -2 invalid, 0 disabled),
 * url 4 (where the package is downloaded), md5 5 (of the package), network_type 6 (1 Wi-Fi only).
 */
class UpdateConfigItem(
    val configCode: String? = null,
    val configType: Int? = null,
    val version: Int? = null,
    val url: String? = null,
    val md5: String? = null,
    val networkType: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateConfigItem, Nothing>(ADAPTER, unknownFields) {

    /**
     * There is no builder; an item is made only through the constructor, and asking for a builder
     * throws.
     */
    override fun newBuilder(): Nothing = throw AssertionError()

    /**
     * Lists only the fields that are set. For example, an item with code a and version 3 prints
     * UpdateConfigItem{config_code=a, version=3}.
     */
    override fun toString(): String = listOfNotNull(
        configCode?.let { "config_code=$it" }, configType?.let { "type=$it" }, version?.let { "version=$it" },
        url?.let { "url=$it" }, md5?.let { "md5=$it" }, networkType?.let { "network_type=$it" }
    ).joinToString(prefix = "UpdateConfigItem{", separator = ", ", postfix = "}")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<UpdateConfigItem> = object : ProtoAdapter<UpdateConfigItem>(
            FieldEncoding.LENGTH_DELIMITED, UpdateConfigItem::class.java
        ) {
            // Must match what encode writes; every field is nullable, and a null field adds
            // nothing.
            override fun encodedSize(value: UpdateConfigItem): Int =
                STRING.encodedSizeWithTag(1, value.configCode) + INT32.encodedSizeWithTag(2, value.configType) +
                        INT32.encodedSizeWithTag(3, value.version) + STRING.encodedSizeWithTag(4, value.url) +
                        STRING.encodedSizeWithTag(5, value.md5) + INT32.encodedSizeWithTag(6, value.networkType) +
                        value.unknownFields().size

            // Writes the fields in tag order and skips null values; the unknown fields go last.
            override fun encode(writer: ProtoWriter, value: UpdateConfigItem) {
                STRING.encodeWithTag(writer, 1, value.configCode)
                INT32.encodeWithTag(writer, 2, value.configType)
                INT32.encodeWithTag(writer, 3, value.version)
                STRING.encodeWithTag(writer, 4, value.url)
                STRING.encodeWithTag(writer, 5, value.md5)
                INT32.encodeWithTag(writer, 6, value.networkType)
                writer.writeBytes(value.unknownFields())
            }

            // Every field starts as null, so a tag missing from the answer stays null, and users
            // of the item must supply their own fallback.
            override fun decode(reader: ProtoReader): UpdateConfigItem {
                var configCode: String? = null
                var configType: Int? = null
                var version: Int? = null
                var url: String? = null
                var md5: String? = null
                var networkType: Int? = null
                // Reads until the item ends, and returns the bytes of any field with a tag other
                // than 1 to 6.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> configCode = STRING.decode(reader)
                        2 -> configType = INT32.decode(reader)
                        3 -> version = INT32.decode(reader)
                        4 -> url = STRING.decode(reader)
                        5 -> md5 = STRING.decode(reader)
                        6 -> networkType = INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return UpdateConfigItem(configCode, configType, version, url, md5, networkType, unknownFields)
            }
        }
    }
}

/*
 * Models one protobuf message that pairs a config code with a version, serialized through the Wire
 * runtime. The companion ADAPTER sizes, writes and reads field 1 as a string and field 2 as an
 * int32. Tags it does not recognise are kept as unknownFields, so they survive a
 * decode-then-encode round trip.
 */
package com.oplus.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

class CheckUpdateConfigItem(
    public val config_code: String? = null,
    public val version: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigItem, Nothing>(ADAPTER, unknownFields) {
    /**
     * Read-only alias that returns the same value as config_code.
     */
    val configCode: String? get() = config_code

    /**
     * Builders are not supported: the builder type is Nothing, so any call throws AssertionError.
     */
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigItem) return false
        // Unknown fields take part in equality, so two items with the same code and version but
        // different preserved extra bytes are not equal.
        return unknownFields() == other.unknownFields() && config_code == other.config_code && version == other.version
    }

    override fun hashCode(): Int {
        // Cached in hashCode; unknown fields are left out of the hash.
        var result = super.hashCode
        // Zero means the hash has not been computed yet, so a hash that really comes out as 0 is
        // recomputed on every call. Example: config_code null and version 5 gives 0*37 + 5 = 5.
        if (result == 0) {
            result = config_code?.hashCode() ?: 0
            result = result * 37 + (version?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result =
            mutableListOf<String>().apply {
                // Null fields are left out, so an item with only version 3 prints as
                // CheckUpdateConfigItem{version=3}, and one with neither field prints
                // CheckUpdateConfigItem{}.
                if (config_code != null) add("config_code=$config_code")
                if (version != null) add("version=$version")
            }
        return result.joinToString(
            prefix = "CheckUpdateConfigItem{",
            separator = ", ", postfix = "}"
        )
    }

    companion object {
        @field:JvmField
        public val ADAPTER: ProtoAdapter<CheckUpdateConfigItem> =
            object : ProtoAdapter<CheckUpdateConfigItem>(
                FieldEncoding.LENGTH_DELIMITED,
                CheckUpdateConfigItem::class.java
            ) {
                override fun encodedSize(value: CheckUpdateConfigItem): Int {
                    var size = 0
                    // Tag numbers must match those used in encode and decode, or sizing, writing and reading
                    // disagree.
                    size += STRING.encodedSizeWithTag(1, value.config_code)
                    size += INT32.encodedSizeWithTag(2, value.version)
                    // Preserved unknown bytes are counted because encode writes them back
                    // unchanged after the known fields.
                    size += value.unknownFields().size
                    return size
                }

                override fun encode(writer: ProtoWriter, value: CheckUpdateConfigItem) {
                    // Wire skips a null value here, so an absent field writes no bytes and
                    // encodedSize counts it as zero.
                    STRING.encodeWithTag(writer, 1, value.config_code)
                    INT32.encodeWithTag(writer, 2, value.version)
                    writer.writeBytes(value.unknownFields())
                }

                override fun decode(reader: ProtoReader): CheckUpdateConfigItem {
                    var configCode: String? = null
                    var version: Int? = null
                    // forEachTag runs the block once per field read and returns the bytes of the
                    // tags passed to readUnknownField. If tag 1 or 2 appears more than once, the
                    // later value overwrites the earlier one.
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> configCode = STRING.decode(reader)
                            2 -> version = INT32.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return CheckUpdateConfigItem(
                        config_code = configCode,
                        version = version,
                        unknownFields = unknownFields
                    )
                }
            }
    }
}

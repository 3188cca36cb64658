package com.oplus.nearx.cloudconfig.bean

import com.oplus.nearx.protobuff.wire.FieldEncoding
import com.oplus.nearx.protobuff.wire.Message
import com.oplus.nearx.protobuff.wire.ProtoAdapter
import com.oplus.nearx.protobuff.wire.ProtoReader
import com.oplus.nearx.protobuff.wire.ProtoWriter
import com.oplus.nearx.protobuff.wire.WireField
import okio.ByteString

/**
 * Message with two optional fields. config_code is tag 1 and version is tag 2. Both default to
 * null.
 */
class CheckUpdateConfigItem(
    @field:WireField
    public val config_code: String? = null,
    @field:WireField
    public val version: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message(ADAPTER, unknownFields) {
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigItem) return false
        return c() == other.c() && config_code == other.config_code && version == other.version
    }

    override fun hashCode(): Int {
        // Cached in i; unknown fields are left out of the hash.
        var result = i
        // A computed hash of 0 is never remembered, so such an item recomputes it on every call.
        if (result == 0) {
            result = config_code?.hashCode() ?: 0
            // Example: config_code null and version 5 gives 0 * 37 + 5 = 5. Overflow wraps
            // silently.
            result = result * 37 + (version?.hashCode() ?: 0)
            i = result
        }
        return result
    }

    override fun toString(): String {
        val result =
            mutableListOf<String>().apply {
                // Null fields are skipped, so an item with both null prints
                // "CheckUpdateConfigItem{}".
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
                javaClass
            ) {
                override fun l(value: CheckUpdateConfigItem): Int {
                    var size = 0
                    // Tag numbers must match those used in h and e, or sizing, writing and reading
                    // disagree.
                    size += r.m(1, value.config_code)
                    size += f.m(2, value.version)
                    size += value.c().size
                    return size
                }

                override fun h(writer: ProtoWriter, value: CheckUpdateConfigItem) {
                    r.k(writer, 1, value.config_code)
                    f.k(writer, 2, value.version)
                    writer.k(value.c())
                }

                override fun e(reader: ProtoReader): CheckUpdateConfigItem {
                    var configCode: String? = null
                    var version: Int? = null
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            // If a tag repeats, the later value overwrites the earlier one.
                            1 -> configCode = r.e(reader)
                            2 -> version = f.e(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    // Fields absent from the input stay null.
                    return CheckUpdateConfigItem(
                        config_code = configCode,
                        version = version,
                        unknownFields = unknownFields
                    )
                }
            }
    }
}

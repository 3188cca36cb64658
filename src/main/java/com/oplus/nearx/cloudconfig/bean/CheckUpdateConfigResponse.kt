/*
 * Defines a Wire protobuf message for a config update check response, holding an optional error
 * code, a repeated list of config items, a product id and a product max version. Bytes for tags
 * the adapter does not recognise are kept as unknownFields so they survive a decode and re-encode.
 * The companion ADAPTER writes tags 1 to 4 in order, then the unknown bytes. Decoding loops over
 * tags and builds a new instance. errorCode, configs and maxVersion simply return the snake_case
 * fields.
 */
package com.oplus.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.WireField
import okio.ByteString

/**
 * Each WireField tag and adapter here must agree with the tag and adapter that ADAPTER uses for
 * the same field.
 */
class CheckUpdateConfigResponse(@field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT32") val error_code: Int? = null, @field:WireField(tag = 2, adapter = "com.oplus.nearx.cloudconfig.bean.UpdateConfigItem#ADAPTER", label = WireField.Label.REPEATED) val item_list: List<UpdateConfigItem> = emptyList(), @field:WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING") val product_id: String? = null, @field:WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#INT32") val product_max_version: Int? = null, unknownFields: ByteString = ByteString.EMPTY) : Message<CheckUpdateConfigResponse, Nothing>(ADAPTER, unknownFields) {
    val errorCode: Int? get() = error_code
    val configs: List<UpdateConfigItem> get() = item_list
    val maxVersion: Int? get() = product_max_version

    /**
     * The builder type is Nothing, so there is no builder, and any call fails with AssertionError.
     */
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigResponse) return false
        // unknownFields take part in equality, so two responses with the same known fields but
        // different preserved bytes are not equal.
        return unknownFields() == other.unknownFields() && error_code == other.error_code && item_list == other.item_list && product_id == other.product_id && product_max_version == other.product_max_version
    }

    override fun hashCode(): Int {
        // Cached in the message; 0 means not yet computed
        var result = super.hashCode
        // A real hash of 0 cannot be told apart from the not-yet-computed marker, so such a hash
        // is computed again on every call.
        if (result != 0) return result
        // A null field hashes to 0.
        result = error_code.hashCode()
        result = result * 37 + item_list.hashCode()
        result = result * 37 + product_id.hashCode()
        result = result * 37 + product_max_version.hashCode()
        super.hashCode = result
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        error_code?.let { result += """error_code=$it""" }
        // Null fields and an empty list are left out. For example, error_code 0 with nothing else
        // gives "CheckUpdateConfigResponse{error_code=0}".
        if (item_list.isNotEmpty()) result += """item_list=$item_list"""
        product_id?.let { result += """product_id=$it""" }
        product_max_version?.let { result += """product_max_version=$it""" }
        return result.joinToString(prefix = "CheckUpdateConfigResponse{", separator = ", ", postfix = "}")
    }

    companion object {
        @JvmField
        val ADAPTER : ProtoAdapter<CheckUpdateConfigResponse> = object : ProtoAdapter<CheckUpdateConfigResponse>(FieldEncoding.LENGTH_DELIMITED, CheckUpdateConfigResponse::class.java) {
            // The size must equal exactly what encode writes, including the raw unknownFields.
            // encodedSizeWithTag adds nothing for a null value or an empty list.
            override fun encodedSize(value: CheckUpdateConfigResponse): Int = ProtoAdapter.INT32.encodedSizeWithTag(1, value.error_code) + UpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(2, value.item_list) + ProtoAdapter.STRING.encodedSizeWithTag(3, value.product_id) + ProtoAdapter.INT32.encodedSizeWithTag(4, value.product_max_version) + value.unknownFields().size
            override fun encode(writer: ProtoWriter, value: CheckUpdateConfigResponse) {
                ProtoAdapter.INT32.encodeWithTag(writer, 1, value.error_code)
                UpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.item_list)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.product_id)
                ProtoAdapter.INT32.encodeWithTag(writer, 4, value.product_max_version)
                writer.writeBytes(value.unknownFields())
            }

            override fun decode(reader: ProtoReader): CheckUpdateConfigResponse {
                var errorCode: Int? = null
                val itemList = mutableListOf<UpdateConfigItem>()
                var productId: String? = null
                var productMaxVersion: Int? = null
                // forEachTag returns the bytes that readUnknownField gathered for unrecognised
                // tags.
                val unknownFields = reader.forEachTag { tag -> when (tag) {
                    // If a scalar tag appears more than once, the last value wins.
                    1 -> errorCode = ProtoAdapter.INT32.decode(reader)
                    // Each tag-2 record appends one item, so wire order is kept.
                    2 -> itemList.add(UpdateConfigItem.ADAPTER.decode(reader))
                    3 -> productId = ProtoAdapter.STRING.decode(reader)
                    4 -> productMaxVersion = ProtoAdapter.INT32.decode(reader)
                    else -> reader.readUnknownField(tag)
                } }
                return CheckUpdateConfigResponse(error_code = errorCode, item_list = itemList, product_id = productId, product_max_version = productMaxVersion, unknownFields = unknownFields)
            }

        }
    }
}
